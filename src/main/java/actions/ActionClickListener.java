/*
 * Forwards every click on the view it is attached to into the controller's callback, whichever
 * view was clicked.
 */
package actions;

import android.view.View;

public class ActionClickListener implements View.OnClickListener {

    private ActionController controller;

    public ActionClickListener(ActionController controller) {
        this.controller = controller;
    }

    @Override
    public void onClick(View v) {
        controller.notifyCallback();
    }
}
