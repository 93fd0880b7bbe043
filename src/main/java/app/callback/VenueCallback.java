/*
 * Delivers venue messages as text and changes in a count as integers.
 */
package app.callback;

public interface VenueCallback {
    public void onVenueMessage(String message);
    public void onCountChanged(int count);
}
