package app.callback;

/**
 * Payment flow: a message to show, completion, or user cancellation.
 */
public interface PaymentCallback {
    public void onMessage(String message);
    public void onDone();
    public void onCancel();
}
