/*
 * Checks that a HintDialog given show mode 2 gets Gravity.BOTTOM on its window once it is shown.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import android.view.Gravity;

import androidx.fragment.app.FragmentActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

// A dialog set to show at the bottom opens there.
@RunWith(RobolectricTestRunner.class)
public class BaseDialogTest {

    @Test
    public void setShowModePlacesTheDialog() {
        FragmentActivity screen = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        HintDialog dialog = new HintDialog();
        dialog.setShowMode(2);
        dialog.show(screen.getSupportFragmentManager());
        // show commits a fragment transaction, and idling the main looper runs it so the dialog
        // exists before requireDialog.
        ShadowLooper.idleMainLooper();
        assertEquals(Gravity.BOTTOM, dialog.requireDialog().getWindow().getAttributes().gravity);
    }
}
