package app.presenter;

import app.api.ApiException;
import app.api.PromotionApi;
import app.api.UserApi;
import app.callback.CodeCallback;
import app.repository.UserStore;

import android.content.Context;
import android.os.AsyncTask;

/**
 * Presenter for referral code validation.
 * Validates and applies a referral code.
 */
public class ReferralCheckTask {

    /**
     * Validates and applies the referral code.
     *
     * @param ctx      the context
     * @param value    the referral code
     * @param callback callback with the result
     */
    public void submitReferral(Context ctx, String value, CodeCallback callback) {
        referralCallback = callback;
        new ReferralSubmitTask(ctx).execute(value);
    }

    /**
     * Checks whether a code is other than the user's own.
     * Returns true if the code does not match the current user's own referral code.
     *
     * @param value the referral code to check
     * @return true if the code is not the user's own
     */
    public boolean isNotOwnCode(String value) {
        // Case-insensitive comparison with the current user's own code. A null value never
        // matches, so it counts as invalid.
        return !(new UserStore().findCurrentUser().getReferralCode().equalsIgnoreCase(value));
    }

    /**
     * AsyncTask that submits a referral code.
     */
    private class ReferralSubmitTask extends AsyncTask<String, Void, String> {

        private Context context;
        private String code;

        ReferralSubmitTask(Context context) {
            this.context = context;
        }

        @Override
        protected String doInBackground(String... params) {
            return submit(params);
        }

        protected String submit(String[] params) {
            String value;

            try {
                code = params[0];
                value = new PromotionApi(context).applyPromoCode(code);
                // Runs only if applyPromoCode returned. An exception from either call replaces the
                // result with its message.
                new UserApi(context).updateMyLocation(null);
            } catch (ApiException e) {
                value = e.getMessage();
            }

            return value;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            // Exact, case-sensitive match: only "true" and "false" map to onReferralApplied and
            // onPromotionApplied.
            // Every other string, error messages included, goes to onMessage.
            switch (result) {
                case "true":
                    referralCallback.onReferralApplied();
                    break;
                case "false":
                    referralCallback.onPromotionApplied();
                    break;
                default:
                    referralCallback.onMessage(result);
                    break;
            }
        }
    }

    private CodeCallback referralCallback;
}
