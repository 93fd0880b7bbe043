/*
 * Callback contract for receiving text that SendClickListener submits from an input field.
 */
package chatinput;

public interface TextSubmitListener {
	void onTextSubmitted(CharSequence input);
}
