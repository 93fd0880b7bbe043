/*
 * Pairs a list position with a callback. notifyCallback fires the callback without passing the
 * position, so a caller that needs the position reads it separately through getPosition.
 */
package actions;

public class ActionController {

    private int position;
    private ActionCallback callback;

    public ActionController(int position, ActionCallback callback) {
        this.position = position;
        this.callback = callback;
    }

    public int getPosition() {
        return position;
    }

    public void notifyCallback() {
        callback.onAction();
    }
}
