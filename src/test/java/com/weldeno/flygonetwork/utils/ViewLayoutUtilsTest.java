/*
 * Checks the ViewLayoutUtils helpers on a bare View given ConstraintLayout params, which needs no
 * parent layout. The size helper writes width and height into the params. The side helpers set the
 * left and right constraints to the parent id, and the centre helper sets both. The params are
 * read back after each call, and the earlier reference is reused for the side checks.
 */
package com.weldeno.flygonetwork.utils;

import static org.junit.Assert.assertEquals;

import android.view.View;

import androidx.constraintlayout.widget.ConstraintLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

// The layout helpers size a view as asked and pin it to its ConstraintLayout parent's sides.
@RunWith(RobolectricTestRunner.class)
public class ViewLayoutUtilsTest {

    @Test
    public void sizeAndSidesFollowTheCall() {
        View view = new View(RuntimeEnvironment.getApplication());
        view.setLayoutParams(new ConstraintLayout.LayoutParams(0, 0));
        ViewLayoutUtils.setLayoutWidhtAndHeight(view, 300, 100);
        ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) view.getLayoutParams();
        assertEquals(300, params.width);
        assertEquals(100, params.height);

        // The checks reuse the params object fetched earlier, so the side helpers must change the
        // existing params in place.
        ViewLayoutUtils.setLeftGravity(view);
        assertEquals(ConstraintLayout.LayoutParams.PARENT_ID, params.leftToLeft);
        ViewLayoutUtils.setRightGravity(view);
        assertEquals(ConstraintLayout.LayoutParams.PARENT_ID, params.rightToRight);
        // Fresh params start with no sides set, so both sides seen below come from the centre
        // helper alone.
        view.setLayoutParams(new ConstraintLayout.LayoutParams(0, 0));
        ViewLayoutUtils.setCenterGravity(view);
        params = (ConstraintLayout.LayoutParams) view.getLayoutParams();
        assertEquals(ConstraintLayout.LayoutParams.PARENT_ID, params.leftToLeft);
        assertEquals(ConstraintLayout.LayoutParams.PARENT_ID, params.rightToRight);
    }
}
