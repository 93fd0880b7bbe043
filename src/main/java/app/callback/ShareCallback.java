package app.callback;

/**
 * Receives the command string after it has been copied for sharing.
 */
public interface ShareCallback {
    public void onCopied(String command);
}
