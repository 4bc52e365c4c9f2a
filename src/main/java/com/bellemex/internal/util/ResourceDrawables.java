package com.bellemex.internal.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;

import java.io.IOException;
import java.io.InputStream;

/**
 * The SDK's images, looked up by name. They ship on the class path beside this class as
 * drawables/&lt;name&gt;.png, so no Context is needed to read them.
 */
public final class ResourceDrawables {

	private ResourceDrawables() {
	}

	/**
	 * Returns the image of that name, or null when there is none.
	 */
	public static Bitmap getBitmap(String name) {
		InputStream in = ResourceDrawables.class.getResourceAsStream("drawables/" + name + ".png");
		if (in == null) {
			return null;
		}
		try {
			return BitmapFactory.decodeStream(in);
		} finally {
			try {
				in.close();
			} catch (IOException e) {
			}
		}
	}

	/**
	 * A button background showing the pressed image while pressed, the disabled image while not
	 * enabled, and the normal image otherwise.
	 */
	public static Drawable getStateDrawable(Context context, String normal, String pressed, String disabled) {
		StateListDrawable states = new StateListDrawable();
		states.addState(new int[] { android.R.attr.state_pressed }, new BitmapDrawable(context.getResources(), getBitmap(pressed)));
		states.addState(new int[] { -android.R.attr.state_enabled }, new BitmapDrawable(context.getResources(), getBitmap(disabled)));
		states.addState(new int[0], new BitmapDrawable(context.getResources(), getBitmap(normal)));
		return states;
	}
}
