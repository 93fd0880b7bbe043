/*
 * Declares a Message type in the chat package with no fields or methods.
 */
package chat;

public class Message {
}
