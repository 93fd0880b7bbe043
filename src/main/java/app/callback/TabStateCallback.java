/*
 * onStateChanged reports whether a removal worked and whether it removed the current user.
 * TabPresenter.reloadTab calls onFinished.
 */
package app.callback;

public interface TabStateCallback {
    public void onStateChanged(boolean success, boolean isSelf);
    public void onFinished();
}
