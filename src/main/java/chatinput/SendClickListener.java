/*
 * Hands the input field's current text to a submit listener when the view is clicked, then empties
 * the field.
 */
package chatinput;

import android.view.View;
import android.widget.EditText;

public class SendClickListener implements View.OnClickListener {

    private final TextSubmitListener listener;
    private final EditText inputField;

    public SendClickListener(TextSubmitListener listener,
                             EditText inputField) {
        super();
        this.listener = listener;
        this.inputField = inputField;
    }

    @Override
    public void onClick(View v) {
        // The field's editable is passed itself, not a string copy, so a listener that keeps the
        // reference without converting it sees it emptied by clearInput right after.
        listener.onTextSubmitted(inputField.getText());
        clearInput();
    }

    void clearInput() {
        inputField.getText().clear();
    }

}
