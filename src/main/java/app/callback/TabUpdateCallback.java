package app.callback;

/**
 * Signals that the tab has been reloaded; TabPresenter.refreshTab calls it straight after the
 * reload.
 */
public interface TabUpdateCallback {
    public void onUpdated();
}
