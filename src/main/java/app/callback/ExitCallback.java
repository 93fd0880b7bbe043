package app.callback;

import app.api.ApiException;

/**
 * Exit completed, or an ApiException describing why the exit failed.
 */
public interface ExitCallback {
    public void onExit();
    public void onExitError(ApiException e);
}
