/*
 * Callback contract that receives input text to send together with a Message argument.
 */
package messaging;

import chat.Message;

public interface MessageSender {
	void textToBeSent(Message who, CharSequence input);
}
