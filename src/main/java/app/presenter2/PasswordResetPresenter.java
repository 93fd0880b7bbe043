/*
 * Requests a password reset for a typed email address. The view's loading state doubles as a guard
 * against sending twice. The address is checked against Android's Patterns.EMAIL_ADDRESS before
 * anything is sent. A success hands the address back through returnEmail, and a failure shows the
 * server's message.
 */
package app.presenter2;

import android.content.Context;
import android.util.Patterns;

import app.api.ApiException;
import app.callback.TabCallback;
import app.presenter.PasswordResetTask;

import views.PasswordView;

/**
 * Presenter of ForgottenPassword: asks the server to send a password reset to an email address,
 * through PasswordResetTask.
 */
public class PasswordResetPresenter {
    private final PasswordView view;
    private final PasswordResetTask resetTask = new PasswordResetTask();

    public PasswordResetPresenter(PasswordView view) {
        this.view = view;
    }

    public void onViewCreated() {
        view.setupToolbar();
        view.initViews();
    }

    public void onStop() {
    }

    /**
     * Ignored while a request runs. An address that is not an email address is refused before
     * anything is sent.
     */
    public void requestReset(Context context, final String email) {
        // The guard works only as far as isLoading reports the state that showLoading sets.
        if (view.isLoading()) {
            return;
        }
        if (!Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
            view.showEmailError();
            return;
        }

        view.showLoading();
        // The email is final so the callback can return the same address it sent.
        resetTask.requestReset(context, email, new TabCallback() {
            @Override
            public void onSuccess() {
                view.hideLoading();
                view.returnEmail(email);
            }

            @Override
            public void onError(ApiException e) {
                view.hideLoading();
                // The error path reads the exception's message and does not handle a null
                // exception.
                view.showError(e.getMessage());
            }
        });
    }
}
