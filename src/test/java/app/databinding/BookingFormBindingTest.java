/*
 * Checks that the generated binding for the booking form holds the very views found in the
 * activity's tree, including those of the included toolbar layout. It also checks that the rebind
 * queued during binding is carried out once the main looper runs.
 */
package app.databinding;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.databinding.DataBindingUtil;
import android.os.Looper;
import android.support.v7.app.AppCompatActivity;

import com.peltevio.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BookingFormBindingTest {

    @Test
    public void setContentViewBindsTheViewsAndTheIncludedToolbar() {
        // setup() takes the activity through create, start and resume, so it has a window ready
        // for setContentView.
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();

        BookingFormBinding binding = DataBindingUtil.setContentView(activity, R.layout.booking_form);

        // assertSame checks identity, so each binding field must be the exact view found by id.
        assertSame(activity.findViewById(R.id.main_action_btn), binding.mainActionButton);
        assertSame(activity.findViewById(R.id.time_scroller), binding.timeScroller);
        assertSame(activity.findViewById(R.id.toolbar), binding.toolbar.toolbar);
        // The included toolbar must sit directly inside the content layout.
        assertSame(binding.contentLayout, binding.toolbar.toolbar.getParent());

        // The rebind posted while binding runs the pending bindings of both, the toolbar's
        // through its containing binding.
        assertTrue(binding.hasPendingBindings());
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(binding.hasPendingBindings());
    }
}
