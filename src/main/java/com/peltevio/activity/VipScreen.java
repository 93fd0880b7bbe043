/*
 * Sells a VIP membership or, for users who already have it, shows their member details. onCreate
 * picks the layout from the current user in UserStore, and on the purchase path
 * registerLocationReceiver creates the BillingHelper and starts its setup. onSetupFinished reads
 * price, currency and country for the single SKU, fills descTwo and enables the buy button. A
 * click launches the purchase flow, whose result returns through onActivityResult to billing and
 * then onPurchaseFinished. A matching purchase is consumed and sent to the server by
 * PurchaseVerificationTask, then VipActivationTask runs and, on success, swaps to the member
 * layout.
 */
package com.peltevio.activity;

import app.api.ApiException;
import app.api.PurchaseApi;
import app.api.UserApi;

import app.repository.UserStore;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.style.StyleSpan;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import billing.BillingException;
import billing.BillingHelper;
import billing.BillingResult;
import billing.Purchase;
import billing.SkuDetails;

import com.peltevio.R;
import com.peltevio.pojo.User;
import com.peltevio.util.ScreenTracker;
import com.peltevio.view.FontManager;

import android.support.v4.content.ContextCompat;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class VipScreen extends BaseActivity implements View.OnClickListener, BillingHelper.OnSetupFinishedListener, BillingHelper.OnPurchaseFinishedListener {
    private BillingHelper billing;
    private Button buyButton;
    /**
     * Set only by a successful inventory query in onSetupFinished. If the query threw, they stay
     * null and are still passed to PurchaseVerificationTask.
     */
    private String countryCode, currency;
    private LinearLayout descriptions;
    private ProgressBar progressSpinner;
    private TextView descTwo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Setting the status bar colour needs API 21, so older devices keep the theme default.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            getWindow().setStatusBarColor(ContextCompat.getColor(this, R.color.status_purple));
        }

        UserStore userStore = new UserStore();
        final User user = userStore.findCurrentUser();

        FontManager.applyFonts(this);

        // Only the purchase path creates billing, which is why onDestroy checks it for null.
        if (user.isVip()) {
            setContentView(R.layout.activity_vip_overlay);

            showVipDetails(user);

            new ScreenTracker(this).trackEvent(getClass().getSimpleName(), "Viewing VIP Success screen");
        } else {
            setContentView(R.layout.activity_vip_overlay_purchase);

            new ScreenTracker(this).trackEvent(getClass().getSimpleName(), "Viewing Buy VIP Membership screen");

            registerLocationReceiver();
        }
    }

    private void showVipDetails(User user) {
        String titleText = getString(R.string.your_a_member);
        SpannableStringBuilder messageBuilder = new SpannableStringBuilder(titleText);
        // Bolds characters 10 to 19 of the localized title, so that string must be at least 19
        // characters long or setSpan throws.
        messageBuilder.setSpan(new StyleSpan(android.graphics.Typeface.BOLD), 10, 19, 0);

        TextView titleTextView = (TextView) findViewById(R.id.cake_plus_title);
        titleTextView.setText(messageBuilder, TextView.BufferType.SPANNABLE);

        String creditBack = "10% credit back";

        String descFormat = getString(R.string.cake_plus_member_desc);
        descFormat = String.format(descFormat, creditBack);

        TextView descTextView = (TextView) findViewById(R.id.cake_plus_desc);
        descTextView.setTypeface(FontManager.loadLightTypeface(this));

        SpannableStringBuilder builder = new SpannableStringBuilder(descFormat);
        // creditBack is 15 characters long, so the bold span runs from 25 to 41, and the formatted
        // description must reach that length.
        builder.setSpan(new StyleSpan(android.graphics.Typeface.BOLD), 25, 26 + creditBack.length(), 0);
        descTextView.setText(builder, TextView.BufferType.SPANNABLE);

        ImageView closeView = (ImageView) findViewById(R.id.close_view);
        closeView.setOnClickListener(this);
    }

    /**
     * Creates billing and caches the spinner and descriptions, then starts billing setup. It also
     * styles the two descriptions and wires the buy and close buttons to onClick.
     */
    private void registerLocationReceiver() {
        String base64EncodedPublicKey = "YOUR_BASE64_ENCODED_PUBLIC_KEY";
        billing = new BillingHelper(this, base64EncodedPublicKey);

        progressSpinner = (ProgressBar) findViewById(R.id.progress_spinner);
        descriptions = (LinearLayout) findViewById(R.id.descriptions);
        unregisterLocationReceiver();

        TextView descOneTextView = (TextView) findViewById(R.id.desc_one);
        String descText = getString(R.string.purchase_desc_title);
        SpannableStringBuilder builder = new SpannableStringBuilder(descText);
        // Fixed offsets 4 to 14 into purchase_desc_title, so that string must be at least 14
        // characters long.
        builder.setSpan(new StyleSpan(android.graphics.Typeface.BOLD), 4, 14, 0);
        descOneTextView.setText(builder, TextView.BufferType.SPANNABLE);

        descTwo = (TextView) findViewById(R.id.desc_two);

        // Stays greyed out until billing setup has finished
        buyButton = (Button) findViewById(R.id.buy_membership_button);
        buyButton.setTextColor(ContextCompat.getColor(this, R.color.disabled_button_grey));
        buyButton.setTypeface(FontManager.loadSemiboldTypeface(this));
        buyButton.setOnClickListener(this);

        ImageView closeView = (ImageView) findViewById(R.id.close_view);
        closeView.setOnClickListener(this);
    }

    private void unregisterLocationReceiver() {
        // This activity is the listener, so the setup outcome arrives in onSetupFinished.
        billing.startSetup(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.close_view:
                onBackPressed();
                break;
            case R.id.buy_membership_button:
                String itemArf = "cake.ldv12month";
                int requestCode = 624;

                // The flow's result comes back through onActivityResult and billing, and this
                // activity receives it as onPurchaseFinished.
                billing.launchPurchaseFlow(this, itemArf, requestCode, this);

                new ScreenTracker(this).trackEvent(getClass().getSimpleName(), ((Button) view).getText().toString() + " button pressed");
                break;
        }
    }

    @Override
    public void onSetupFinished(BillingResult result) {
        if (result.isSuccess()) {
            String itemArf = "cake.ldv12month";

            List<String> listItems = new ArrayList<>();
            listItems.add(itemArf);

            try {
                // Queries details for just this SKU. A BillingException skips the price text, but
                // the button is still enabled and the spinner hidden below.
                SkuDetails availableItem = billing.queryInventory(true, listItems).getSkuDetails(itemArf);
                String priceAvailable = availableItem.getPrice();
                currency = availableItem.getCurrencyAmount();
                countryCode = availableItem.getCountryCode();

                String fullPriceFormat = String.format(getString(R.string.purchase_desc_full_price), priceAvailable);

                SpannableStringBuilder builder = new SpannableStringBuilder(fullPriceFormat);
                // The price is bolded from offset 18; for a 5-character price such as "$9.99",
                // that covers characters 18 to 23.
                builder.setSpan(new StyleSpan(android.graphics.Typeface.BOLD), 18, 18 + priceAvailable.length(), 0);

                descTwo.setText(builder, TextView.BufferType.SPANNABLE);
            } catch (BillingException e) {
                e.printStackTrace();
            }

            buyButton.setTextColor(ContextCompat.getColor(this, android.R.color.white));
            buyButton.setEnabled(true);

            descriptions.setVisibility(View.VISIBLE);
            progressSpinner.setVisibility(View.GONE);
        } else if (result.isFailure()) {
            // A result that is neither success nor failure changes nothing, leaving the spinner
            // showing.
            isStartAllowed();
        }
    }

    @Override
    public void onPurchaseFinished(BillingResult result, Purchase info) {
        // Checked in order: failure, then cancel, then a known SKU. Any other SKU gets the error
        // dialog with the result's message.
        if (result.isFailure()) {
            String error = result.getMessage();
            showErrorMessage2(error);
        } else if (result.isCancelled()) {
            new ScreenTracker(this).trackEvent(getClass().getSimpleName(), "In app purchase cancelled");
        } else if (info.getSku().equals("cake.ldv12month") || info.getSku().equals("android.parseBookingArray.purchased")) {
            String token = info.getToken();
            // The token is read before consumption. consumeAsync is given no listener, and
            // verification then starts without waiting for it.
            billing.consumeAsync(info, null);
            // Parameter order, token then country then currency, must match params[0..2] in
            // verifyPurchase.
            new PurchaseVerificationTask().execute(token, countryCode, currency);
        } else {
            String error = result.getMessage();
            showErrorMessage2(error);
        }
    }

    private void isStartAllowed() {
        // The dialog cannot be cancelled, and OK finishes the screen; while the activity is not
        // active, nothing is shown and the screen stays.
        if (isActive) {
            new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.AlertDialogCustom))
                    .setTitle(R.string.error)
                    .setMessage(R.string.iab_unavailable_message)
                    .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            finish();
                        }
                    })
                    .setCancelable(false)
                    .show();
        }
    }

    private void showErrorMessage2(String error) {
        if (isActive) {
            String message = String.format(getString(R.string.error_occurred_because), error);
            new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.AlertDialogCustom))
                    .setTitle(R.string.error)
                    .setMessage(message)
                    .setPositiveButton(R.string.ok, null)
                    .setCancelable(false)
                    .show();
        }
    }

    /**
     * The failure path shared by both server tasks.
     */
    private void runStartupTask() {
        showConnectionError();
    }

    public void termsAndConditionsClicked(View v) {
        new ScreenTracker(this).trackEvent(getClass().getSimpleName(), ((TextView) v).getText().toString() + " button pressed");

        openWebView(10);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Every result is handed over whatever its request code, including the purchase flow's
        // 624.
        billing.handleActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // RESULT_OK is set on every back or close, whether or not a purchase happened.
        setResult(RESULT_OK);

        overridePendingTransition(R.anim.stay, R.anim.slide_down_out);

        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (billing != null) {
            billing.dispose();
        }
    }

    /**
     * Runs on the main thread before the server call, hiding the descriptions and disabling the
     * button so the purchase cannot be sent twice.
     */
    private class PurchaseVerificationTask extends AsyncTask<String, Void, Boolean> {
        @Override
        protected Boolean doInBackground(String... params) {
            return verifyPurchase(params);
        }

        @Override
        protected void onPostExecute(Boolean response) {
            onVerified(response);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            progressSpinner.setVisibility(View.VISIBLE);
            descriptions.setVisibility(View.GONE);
            buyButton.setEnabled(false);
        }

        /**
         * Returns the server's answer from submitPurchase, or false when it throws an
         * ApiException.
         */
        protected Boolean verifyPurchase(String... params) {
            String googlePlayPurchaseToken = params[0];
            String countryCode = params[1];
            String currencyAmount = params[2];

            boolean success;

            try {
                PurchaseApi membershipApi = new PurchaseApi(VipScreen.this);
                HashMap<String, Object> purchaseData = buildParams(googlePlayPurchaseToken, countryCode, currencyAmount);
                success = membershipApi.submitPurchase(purchaseData);
            } catch (ApiException exception) {
                exception.printStackTrace();
                success = false;
            }

            return success;
        }

        /**
         * purchase_type is fixed, so every submission reports the twelve-month membership whatever
         * SKU was bought.
         */
        private HashMap<String, Object> buildParams(String googlePlayPurchaseToken, String countryCode, String currencyAmount) {
            HashMap<String, Object> params = new HashMap<>();
            params.put("google_play_purchase_token", googlePlayPurchaseToken);
            String memberTypeValue = "12_month_ldv_membership";
            params.put("purchase_type", memberTypeValue);
            params.put("country_code", countryCode);
            params.put("currency_amount", currencyAmount);

            return params;
        }

        protected void onVerified(Boolean response) {
            super.onPostExecute(response);
            // Activation only follows a verified purchase; a failure shows the connection error
            // instead.
            if (response) {
                new VipActivationTask().execute();
            } else {
                runStartupTask();
            }
        }
    }

    private class VipActivationTask extends AsyncTask<Void, Void, Boolean> {
        @Override
        protected Boolean doInBackground(Void... params) {
            return activateVip(params);
        }

        @Override
        protected void onPostExecute(Boolean response) {
            onActivated(response);
        }

        /**
         * Counts as success whenever updateMyLocation, called with a null location, throws no
         * ApiException.
         */
        protected Boolean activateVip(Void... params) {
            boolean success;

            try {
                Location location = null;
                UserApi userApi = new UserApi(VipScreen.this);
                userApi.updateMyLocation(location);
                success = true;
            } catch (ApiException exception) {
                exception.printStackTrace();
                success = false;
            }

            return success;
        }

        protected void onActivated(Boolean response) {
            super.onPostExecute(response);
            if (response) {
                UserStore userStore = new UserStore();
                User user = userStore.findCurrentUser();
                // The new layout replaces the purchase views, so showVipDetails must wire the
                // close button again on the new view.
                setContentView(R.layout.activity_vip_overlay);
                showVipDetails(user);
            } else {
                runStartupTask();
            }
        }
    }
}
