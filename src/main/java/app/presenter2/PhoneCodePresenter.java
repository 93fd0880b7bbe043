/*
 * Drives three registration calls: checking the texted code, texting it again, and signing up. The
 * first two show the progress view while they run and hide it on either outcome. Sign-up uses the
 * registering views instead, and shows its failure in a dialog. Every error message goes through
 * messageOf, which falls back to a fixed string when the exception is null.
 */
package app.presenter2;

import android.content.Context;
import android.os.Bundle;

import app.api.ApiException;
import app.callback.SendCallback;
import app.callback.ResultCallback;
import app.callback.TabCallback;
import app.presenter.RegistrationTasks;

import com.peltevio.R;

import contract.EnterPhoneCodeView;

/**
 * Presenter of EnterPhoneCode, through RegistrationTasks: checks the texted code, texts it again,
 * and signs the user up once the number is verified.
 */
public class PhoneCodePresenter {
    private final EnterPhoneCodeView view;
    private final RegistrationTasks tasks = new RegistrationTasks();

    public PhoneCodePresenter(EnterPhoneCodeView view) {
        this.view = view;
    }

    public void onViewCreated() {
        view.setupToolbar();
        view.setupViews();
    }

    public void onStop() {
    }

    /**
     * Checks the code the user typed for the number.
     */
    public void verifyCode(final Context context, String code, String number, String dialCode) {
        view.showProgress();
        tasks.verifyCode(context, code, number, dialCode, new TabCallback() {
            @Override
            public void onSuccess() {
                view.hideProgress();
                // The view decides what follows a verified code.
                view.onCodeVerified();
            }

            @Override
            public void onError(ApiException e) {
                view.hideProgress();
                view.showError(messageOf(context, e));
            }
        });
    }

    /**
     * Texts the code to the number again.
     */
    public void resendCode(final Context context, String number, String dialCode) {
        view.showProgress();
        tasks.sendPhoneNumber(context, number, dialCode, new SendCallback() {
            @Override
            public void onSent() {
                // A resend has nothing to show on success except removing the progress view.
                view.hideProgress();
            }

            @Override
            public void onSendError(ApiException e) {
                view.hideProgress();
                view.showError(messageOf(context, e));
            }
        });
    }

    /**
     * Signs up with the details the journey collected (email sign-up, or a Facebook or Google
     * token) and the verified number.
     */
    public void signUp(final Context context, Bundle extras) {
        view.showRegisteringViews();
        // The extras are passed to RegistrationTasks as they are; this class reads nothing from
        // them.
        tasks.signUp(context, extras, new ResultCallback() {
            @Override
            public void onSuccess() {
                // The registering views are not hidden on success, because the journey finishes.
                view.finishJourney();
            }

            @Override
            public void onError(ApiException e) {
                view.hideRegisteringViews();
                view.showErrorDialog(messageOf(context, e));
            }
        });
    }

    // The tasks report a refusal that came without a message as a null error.
    private String messageOf(Context context, ApiException e) {
        // A null exception yields the fixed phone_number_not_accepted string.
        return e != null ? e.getMessage() : context.getString(R.string.phone_number_not_accepted);
    }
}
