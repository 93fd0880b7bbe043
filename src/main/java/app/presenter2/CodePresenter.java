/*
 * Handles the tip screen's staff code. An empty code submits a tip at once with staff id 0 and no
 * name. Any other code shows loading while StaffCodeTask looks it up; on success the view clears
 * the staff session, and on failure it shows an error. onStaffFound submits with the staff member
 * found, and onTipEntered returns the typed tip as the screen's result.
 */
package app.presenter2;

import android.content.Context;

import app.api.ApiException;
import app.callback.TabCallback;
import app.presenter.StaffCodeTask;

import com.peltevio.R;

import views.CodeView;

/**
 * The tip screen: an optional staff code names who gets the tip. StaffCodeTask looks the code
 * up, and the lookup stores the staff member's id and first name in the default preferences.
 */
public class CodePresenter {

    private CodeView view;

    private StaffCodeTask staffCodeTask = new StaffCodeTask();

    public CodePresenter(CodeView view) {
        this.view = view;
    }

    public void onViewCreated() {
        view.setupActionBar();
        view.setupViews();
    }

    /**
     * Leaving the screen gives no tip.
     */
    public void onLeave() {
        view.finishWithZeroTip();
    }

    public void onStop() {
    }

    /**
     * Without a code the tip goes to nobody in particular.
     */
    public void submitCode(final Context context, String code) {
        // With no code, 0 and null stand for no staff member, and returning early means the
        // loading state is never shown.
        if (code.isEmpty()) {
            view.submitWithTip(0, null);
            return;
        }
        view.showLoading();
        staffCodeTask.lookUpCode(context, code, new TabCallback() {
            @Override
            public void onSuccess() {
                // Loading is hidden here only on the error path.
                view.clearStaffSession();
            }

            @Override
            public void onError(ApiException e) {
                view.hideLoading();
                // A null exception means the lookup failed without a message, so a fallback string
                // is shown.
                view.showStaffCodeError(e != null ? e.getMessage() : context.getString(R.string.staff_code_not_found));
            }
        });
    }

    /**
     * The staff member the code named.
     */
    public void onStaffFound(int staffId, String firstName) {
        view.submitWithTip(staffId, firstName);
    }

    public void onTipEntered(int serverId, String serverName, String tipAmount) {
        view.finishWithResult(serverId, serverName, tipAmount);
    }
}
