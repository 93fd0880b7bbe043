/*
 * Checks that SendClickListener hands the field's text to its callback once per click and then
 * empties the field.
 */
package chatinput;

import static org.junit.Assert.assertEquals;

import android.widget.Button;
import android.widget.EditText;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SendClickListenerTest {

    @Test
    public void sendHandsOnTheTextAndClearsTheField() {
        EditText input = new EditText(RuntimeEnvironment.getApplication());
        Button send = new Button(RuntimeEnvironment.getApplication());
        List<String> sent = new ArrayList<>();
        // The callback copies the text into a String at the moment it is called, so clearing the
        // field afterwards cannot change what was recorded.
        send.setOnClickListener(new SendClickListener(text -> sent.add(text.toString()), input));
        input.setText("Two more pints");

        send.performClick();

        assertEquals(List.of("Two more pints"), sent);
        // The field ends up empty, not null.
        assertEquals("", input.getText().toString());
    }
}
