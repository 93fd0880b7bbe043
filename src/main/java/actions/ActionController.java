package actions;

public class ActionController {

    private int position;
    private ActionCallback callback;

    public int getPosition() {
        return position;
    }

    public void notifyCallback() {
        callback.onAction();
    }
}
