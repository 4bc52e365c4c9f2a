/*
 * Checks the animations AnimationManager builds by sampling their transformation matrix. offsetAt
 * places a 100 x 50 view in a 320 x 480 parent, starts the animation at 0 and reads the x and y
 * translation at a given time. Each test compares those offsets at the start and at 1000 ms.
 */
package com.bellemex.internal.animation;

import static org.junit.Assert.assertEquals;

import android.graphics.Matrix;
import android.view.animation.Animation;
import android.view.animation.Transformation;

import com.bellemex.adspace.state.Position;
import com.bellemex.internal.model.AnimationPair;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class AnimationManagerTest {

    private final AnimationManager manager = new AnimationManager();

    /** Where the animation has moved a 100 x 50 view at the given ms from its start: {x, y}. */
    private static float[] offsetAt(Animation animation, long time) {
        // Sizes relative to the view or its parent become pixels here, so a full view width is 100
        // and a full height is 50. This must run before getTransformation.
        animation.initialize(100, 50, 320, 480);
        // With the start at 0, the time passed in is the milliseconds since the start.
        animation.setStartTime(0);
        Transformation transformation = new Transformation();
        animation.getTransformation(time, transformation);
        float[] values = new float[9];
        transformation.getMatrix().getValues(values);
        // MTRANS_X and MTRANS_Y index the translation in the matrix's nine values.
        return new float[] { values[Matrix.MTRANS_X], values[Matrix.MTRANS_Y] };
    }

    @Test
    public void slideInRightComesFromTheRightIntoPlace() {
        Animation right = manager.createAnimation(AnimationManager.ANIMATION_RIGHT, Collections.emptyMap());
        assertEquals(100f, offsetAt(right, 0)[0], 0.01f);
        // One view width (100) to the right at the start, and in place by 1000 ms.
        assertEquals(0f, offsetAt(right, 1000)[0], 0.01f);
    }

    @Test
    public void slideDownOutMovesTheViewItsHeightDown() {
        Animation downOut = manager.createAnimation(AnimationManager.ANIMATION_DOWN_OUT, Collections.emptyMap());
        assertEquals(0f, offsetAt(downOut, 0)[1], 0.01f);
        // Ends the view's height (50) below where it started.
        assertEquals(50f, offsetAt(downOut, 1000)[1], 0.01f);
    }

    @Test
    public void targetWithoutAnimationGetsTheNamedOne() {
        manager.setAnimationName(Position.UP);
        manager.putParam("deltaY", "40");
        AnimationPair pair = manager.applyAnimations(new AnimationPair(), null);
        // With no animation in the pair, applyAnimations supplies the UP one, which starts 40
        // pixels down as given by deltaY.
        assertEquals(40f, offsetAt(pair.getAnimation(), 0)[1], 0.01f);
    }
}
