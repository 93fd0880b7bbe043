/*
 * Shows and changes the user's referral code. The current user comes from ReferralPresenter: its
 * referral code is shown on creation, and its balance is shown as the credit subtitle once
 * LoadCreditsTask has refreshed the credits. A new code is first length-checked in
 * onReferralCodeChanged, which asks for confirmation, and then sent by applyReferralCode. Both
 * outcomes show the code the user holds afterwards.
 */
package app.presenter2;

import android.content.Context;

import app.api.ApiException;
import app.callback.MessageCallback;
import app.callback.RefreshCallback;
import app.presenter.ReferralPresenter;
import app.task.LoadCreditsTask;

import com.peltevio.util.MoneyFormat;

import views.InviteFriendsView;

/**
 * The user's referral code: shown, shared, copied and changed through ReferralPresenter.
 */
public class InviteFriendsPresenter {

    private InviteFriendsView view;
    /**
     * Supplies the current user for every step, and sends the referral code change.
     */
    private ReferralPresenter referral = new ReferralPresenter();

    public InviteFriendsPresenter(InviteFriendsView view) {
        this.view = view;
    }

    public void onViewCreated() {
        view.setupActionBar();
        view.initViews();
        view.showReferralCode(referral.getUser().getReferralCode());
        view.showChangeReferralButton();
    }

    public void loadBalance(Context context) {
        new LoadCreditsTask(context, new RefreshCallback() {
            @Override
            public void onRefresh() {
                // The balance is read inside onRefresh, so the subtitle shows the value after the
                // credits have loaded.
                view.setCreditSubtitle(MoneyFormat.formatPounds().format(referral.getUser().getBalance()));
            }
        }).execute();
    }

    public void onStop() {
    }

    /**
     * The share button: the link needs a connection.
     */
    public void onShareClicked(boolean isConnected) {
        if (isConnected) {
            view.shareReferralCode(referral.getUser());
        } else {
            view.onNoConnection();
        }
    }

    /**
     * The code was tapped.
     */
    public void onCodeClicked() {
        view.copyReferralCode();
    }

    /**
     * The change button was tapped.
     */
    public void onChangeCodeClicked() {
        view.editReferralCode();
    }

    /**
     * The field lets through letters and digits only; a code needs at least four of them.
     */
    public void onReferralCodeChanged(String code) {
        // Only the length is checked here, so "AB1" opens the invalid dialog while "AB12" asks for
        // confirmation.
        if (code.length() >= 4) {
            view.showUpdateConfirmDialog(code);
        } else {
            view.showInvalidCodeDialog();
        }
    }

    /**
     * On failure the field goes back to the code the user still has.
     */
    public void applyReferralCode(Context context, String code) {
        view.showLoadingState();
        referral.requestReferral(new MessageCallback() {
            @Override
            public void onSuccess(String code) {
                view.hideLoadingState();
                // The code is read back from the user instead of from what was typed.
                view.showReferralCode(referral.getUser().getReferralCode());
                view.showUpdateSuccess(code);
            }

            @Override
            public void onError(ApiException e) {
                view.hideLoadingState();
                // On failure too, the code is read back from the user.
                view.showReferralCode(referral.getUser().getReferralCode());
                view.showUpdateError(e);
            }
        }, context, code);
    }
}
