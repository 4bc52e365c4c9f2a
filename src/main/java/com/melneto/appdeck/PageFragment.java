package com.melneto.appdeck;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * A page of the host activity. The transitions move its view and hide, show or remove it through
 * the activity it is attached to.
 */
public class PageFragment extends Fragment {

    FragmentActivity activity;
    boolean active;

    @Override
    public void onAttach(Activity _activity)
    {
        super.onAttach(_activity);
        activity = (FragmentActivity) _activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Opaque, so a page slid over another covers it.
        View view = new FrameLayout(inflater.getContext());
        view.setBackgroundColor(Color.WHITE);
        return (view);
    }

    public void setActive(boolean _active)
    {
        active = _active;
    }
}
