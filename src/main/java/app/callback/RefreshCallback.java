/*
 * A single hook called when a refresh should happen; it carries no data.
 */
package app.callback;

public interface RefreshCallback {
    public void onRefresh();
}
