/*
 * Applies a promotion or referral code. A code the user owns is refused locally, before progress
 * is shown. Otherwise ReferralCheckTask sends it and answers one of three ways: a message, which
 * is shown as an error, a referral applied, or a promotion applied. Each answer hides progress
 * first. After a success message, onSuccessShown leaves the screen; in registration,
 * continueRegistration opens add-payment-method instead.
 */
package app.presenter2;

import android.content.Context;

import app.callback.CodeCallback;
import app.presenter.ReferralCheckTask;

import contract.EnterCodeView;

/**
 * Presenter of EnterCode, through ReferralCheckTask: applies a promotion or referral code, and
 * refuses the user's own referral code without asking the server.
 */
public class PromoCodePresenter {
    private final EnterCodeView view;
    private final ReferralCheckTask referralTask = new ReferralCheckTask();

    public PromoCodePresenter(EnterCodeView view) {
        this.view = view;
    }

    public void onViewCreated() {
        view.setupToolbar();
        view.setupViews();
    }

    public void onStop() {
    }

    public void submitCode(Context context, String code) {
        // isNotOwnCode returning false means the code is the user's own, so the request is stopped
        // before any progress is shown.
        if (!referralTask.isNotOwnCode(code)) {
            view.showOwnReferralError();
            return;
        }

        view.showProgress();
        referralTask.submitReferral(context, code, new CodeCallback() {
            @Override
            public void onMessage(String message) {
                view.hideProgress();
                // Every message the task reports is shown as an error.
                view.showError(message);
            }

            @Override
            public void onReferralApplied() {
                // A referral code: the referrer is named in the message.
                view.hideProgress();
                view.showReferralSuccess();
            }

            @Override
            public void onPromotionApplied() {
                // A promotion code.
                view.hideProgress();
                view.showCodeAccepted();
            }
        });
    }

    /**
     * The success message has been shown: leave the screen.
     */
    public void onSuccessShown() {
        view.leaveAfterSuccess();
    }

    /**
     * Skipped, or done, in the registration journey: go on to add a card.
     */
    public void continueRegistration() {
        view.openAddPaymentMethod();
    }
}
