/*
 * A single no-argument hook that an implementer runs when its action fires.
 */
package actions;

public interface ActionCallback {
    void onAction();
}
