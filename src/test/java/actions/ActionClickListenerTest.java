/*
 * Robolectric test: a click on a real Button must reach the controller's callback exactly once and
 * leave the controller at the position it was built with.
 */
package actions;

import static org.junit.Assert.assertEquals;

import android.widget.Button;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ActionClickListenerTest {

    @Test
    public void clickReachesTheCallback() {
        // A one-element array lets the lambda count calls, since a local int can't be changed from
        // inside it.
        int[] calls = {0};
        ActionController controller = new ActionController(3, () -> calls[0]++);
        Button button = new Button(RuntimeEnvironment.getApplication());
        button.setOnClickListener(new ActionClickListener(controller));

        button.performClick();

        assertEquals(1, calls[0]);
        assertEquals(3, controller.getPosition());
    }
}
