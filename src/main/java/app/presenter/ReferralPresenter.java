/*
 * Sends a referral code to the server in the background and passes the outcome to a
 * MessageCallback. requestReferral starts an AsyncTask with the code. The task keeps the code in a
 * field and calls UserApi with a single referral_code parameter. On the main thread it then
 * returns the code through onSuccess, or hands the caught ApiException to onError. getUser reads
 * the current user from local storage.
 */
package app.presenter;

import android.content.Context;
import android.os.AsyncTask;

import app.api.ApiException;
import app.api.UserApi;
import app.callback.MessageCallback;
import app.repository.UserStore;

import com.peltevio.pojo.User;

import java.util.HashMap;

public class ReferralPresenter {
    private MessageCallback listener;

    public User getUser() {
        return new UserStore().findCurrentUser();
    }

    public void requestReferral(MessageCallback listener, Context context, String code) {
        new ReferralTask(context).execute(code);
        this.listener = listener;
    }

    private class ReferralTask extends AsyncTask<String, Void, Boolean> {
        ApiException error;
        Context context;
        String referralCode;

        public ReferralTask(Context context) {
            this.context = context;
        }

        @Override
        protected Boolean doInBackground(String... params) {
            return submitReferral(params);
        }

        protected Boolean submitReferral(String... params) {
            Boolean successful;
            // Kept in a field so that handleResult can return the submitted code on success.
            referralCode = params[0];
            try {
                new UserApi(context).updateReferralCode(buildParams(referralCode));
                successful = true;
            } catch (ApiException e) {
                // Stored for the main-thread step, which reads it only when the result is false.
                error = e;
                successful = false;
            }
            return successful;
        }

        private HashMap<String, Object> buildParams(String referralCode) {
            HashMap<String, Object> params = new HashMap<String, Object>();
            params.put("referral_code", referralCode);
            return params;
        }

        @Override
        protected void onPostExecute(Boolean successful) {
            handleResult(successful);
        }

        protected void handleResult(Boolean successful) {
            super.onPostExecute(successful);
            if (successful) {
                listener.onSuccess(referralCode);
            } else {
                listener.onError(error);
            }
        }
    }
}
