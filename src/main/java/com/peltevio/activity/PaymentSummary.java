/*
 * Shows the price breakdown for paying all or part of a tab, lets the user change the tip, card
 * and credit to apply, then submits the payment. onCreate reads the launch extras and starts
 * FetchSummaryTask, which posts the payment choices to the server and stores the returned amounts
 * in fields. FetchSummaryTask then starts LoadTabTask, which loads the tab, venue and card from
 * local stores and renders everything through updateSummary. Changing the tip, adding a card or
 * confirming a credit amount runs the fetch again. PaymentTask builds its request from the same
 * fields and ends in either a confirmation bottom sheet or an error dialog. While the screen is
 * started, a local "tab-update" broadcast can interrupt with a dialog that leaves the screen.
 */
package com.peltevio.activity;

import app.api.ApiException;
import app.api.ItemListCodec;
import app.api.TabApi;
import app.api.UserApi;

import app.databinding.ActivityPaymentSummaryBinding;

import android.databinding.DataBindingUtil;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.design.widget.BottomSheetBehavior;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.ContextThemeWrapper;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.TextView;

import app.callback.RefreshCallback;

import app.repository.PaymentStore;
import app.repository.TabStore;
import app.repository.UserStore;
import app.repository.CreditCardStore;
import app.repository.VenueRepository;

import app.task.LoadCreditsTask;

import app.logging.ErrorLogger;

import com.peltevio.R;
import com.peltevio.pojo.CreditCard;
import com.peltevio.pojo.Payment;
import com.peltevio.pojo.Tab;
import com.peltevio.pojo.Venue;
import com.peltevio.util.AppHelper;
import com.peltevio.util.MoneyFormat;
import com.peltevio.util.ScreenTracker;
import com.peltevio.view.FontManager;

import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;

import java.math.BigDecimal;
import java.math.MathContext;
import java.math.RoundingMode;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

/**
 * Listens to its own credit input as TextWatcher and OnEditorActionListener. As RefreshCallback,
 * onRefresh rewrites the toolbar subtitle with the credit balance. Its fields are written both by
 * background tasks and on the main thread, and each task reads whatever values they hold when it
 * runs.
 */
public class PaymentSummary extends BaseActivity implements TextWatcher, TextView.OnEditorActionListener, RefreshCallback {
    private ActivityPaymentSummaryBinding binding;
    private SharedPreferences prefs;
    private BottomSheetBehavior bottomSheet;

    private int tabId;
    private int partySize;
    /**
     * Starts at 0, so the first summary request leaves out bill_id. After each successful fetch it
     * holds the server's bill id, which later fetches and the payment send back.
     */
    private int billId;
    /**
     * Taken from the launch extras and used only when opening RateVenue.
     */
    private int venueId;

    private String staffFirstName;
    /**
     * Non-null switches the subtotal title to the item wording. The payment request also sends it
     * when partySize is not positive.
     */
    private String selectedItems;
    /**
     * Chooses which extra field the summary request sends ("item", "split" or "amount"). The
     * receiver and payment code call equals on it, so it must not be null.
     */
    private String condition;
    /**
     * The last text onTextChanged wrote into the credit input. When the incoming text matches it,
     * the change came from that write and is not parsed again.
     */
    private String lastAmountText = "";
    /**
     * Set by onTextChanged when a typed amount is too large. afterTextChanged reads it and clears
     * it.
     */
    private boolean overLimit;

    /**
     * Written by PaymentTask on its background thread and read in its onPostExecute.
     */
    private int paymentId;
    private Tab tab;
    private Venue venue;
    private CreditCard creditCard;

    /**
     * subtotal through cakeCredit are copied from the server's summary list in
     * FetchSummaryTask.onPostExecute. additionalTip can also come from AddTip or from the venue's
     * default tip.
     */
    private double subtotal;
    private double discount;
    private double gratuity;
    private double totalDue;
    private double cashbackEarned;
    private double serviceCharge;
    private double amountDue;
    private double amountToPay;
    private double additionalTip;
    private double cakeCredit;
    /**
     * 0 means no tip recipient. Only a positive id is shown beside the tip or sent with the
     * payment.
     */
    private int    staffId;
    /**
     * Stays true until the first successful fetch. While true, FetchSummaryTask skips its loading
     * toggle.
     */
    private boolean firstLoad = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // All views are reached through this binding, so it must be set before any other method
        // here reads a view.
        binding = DataBindingUtil.setContentView(this, R.layout.activity_payment_summary);
        setSupportActionBar(binding.toolbar.toolbar);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(getString(R.string.payment_summary));
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            getSupportActionBar().setSubtitle(AppHelper.formatCreditBalance(this));
            // Kept hidden until toggleSummaryLoading shows the bar, once the summary is rendered.
            getSupportActionBar().hide();
        }

        binding.submitButton.setTypeface(FontManager.loadSemiboldTypeface(this));

        // Calls getExtras() without a null check, so the launching intent must carry extras.
        tabId          = getIntent().getExtras().getInt("tab_id");
        partySize      = getIntent().getIntExtra("party_size", 0);
        selectedItems  = getIntent().getExtras().getString("selected_items");
        venueId        = getIntent().getExtras().getInt("venue_id");
        condition      = getIntent().getExtras().getString("condition");
        // The caller's amount due. The tab-update receiver compares the stored tab against it to
        // notice a changed bill.
        amountDue      = getIntent().getExtras().getDouble("amount_due");
        amountToPay    = getIntent().getExtras().getDouble("amount_to_pay", 0);


        // The first fetch sends billId and additionalTip as 0. Its credit value comes from
        // whatever the input holds, and empty counts as 0.0. The eight strings must follow the
        // order read in doInBackground.
        new FetchSummaryTask().execute(String.valueOf(tabId),
            selectedItems != null ? selectedItems : null,
            String.valueOf(partySize),
            condition,
            String.valueOf(billId),
            String.valueOf(amountToPay),
            String.valueOf(additionalTip),
            String.valueOf(getCakeCreditToApply()) );

        prefs       = PreferenceManager.getDefaultSharedPreferences(this);
        bottomSheet = BottomSheetBehavior.from(binding.paymentConfirmationSheet);

        // Snaps the sheet back to expanded whenever the user drags it, so swiping cannot dismiss
        // it. The sheet is left only through its buttons.
        bottomSheet.setBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
            @Override
            public void onStateChanged(View view, int newState) {
                switch (newState) {
                    case BottomSheetBehavior.STATE_DRAGGING:
                        bottomSheet.setState(BottomSheetBehavior.STATE_EXPANDED);
                }
            }

            @Override
            public void onSlide(View view, float slideOffset) {

            }
        });
    }

    private void loadTab() {
        new LoadTabTask().execute();
    }

    /**
     * Skips broadcasts that carry "error-message", and any broadcast that arrives after a
     * successful payment has shown the confirmation sheet. It reads the tab from TabStore on the
     * main thread.
     */
    private BroadcastReceiver tabUpdateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getStringExtra("error-message") == null &&
                binding.paymentConfirmationSheet.getVisibility() != View.VISIBLE) {
                Tab t = new TabStore().findById(tabId);
                // Exact double comparison. Any change in amount due, even a rounding difference,
                // raises the dialog.
                if (t.getAmountDue().doubleValue() != amountDue) {
                    showTabUpdatedDialog(t.isLocked(), t.isClosed());
                } else if (condition.equals("item") && t.isLocked()) {
                    showTabUpdatedDialog(t.isLocked(), t.isClosed());
                } else if (t.isClosed()) {
                    showTabUpdatedDialog(t.isLocked(), t.isClosed());
                }
            }
        }
    };

    @Override
    protected void onStart() {
        super.onStart();

        // Registered in onStart and removed in onStop, so tab updates are handled only while the
        // screen is visible.
        registerTabUpdateReceiver();
    }

    @Override
    protected void onStop() {
        super.onStop();

        unregisterTabUpdateReceiver();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // Home finishes the screen only under the same rule as the back key. Returning
                // true marks every menu item as handled.
                if (canGoBack()) finish();
                break;
        }

        return true;
    }

    @Override
    public void onRefresh() {
        if (getSupportActionBar() != null) {
            getSupportActionBar().setSubtitle(AppHelper.formatCreditBalance(this));
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results from request 2 are ignored here. Request 5 carries the chosen card id under "s",
        // and request 4 the tip and its recipient. Requests 4 and 200, a card added under "ccid", both
        // re-price the payment.
        if (resultCode == RESULT_OK && requestCode != 2) {

            if (requestCode == 5) {
                // The card is loaded by LoadCardTask off the main thread, and only the card row is
                // redrawn. The amounts are not fetched again.
                int creditCardId = data.getExtras().getInt("s");
                new LoadCardTask().execute(creditCardId);
            } else if (requestCode == 4) {
                // The tip and recipient are stored before the fetch, so the new summary and any
                // later PaymentTask both use them.
                additionalTip = data.getExtras().getDouble("selected_tip");
                staffId       =  data.getExtras().getInt("id");
                staffFirstName = data.getExtras().getString("staff_first_name");

                new FetchSummaryTask().execute(String.valueOf(tabId),
                    selectedItems != null ? selectedItems : null,
                    String.valueOf(partySize),
                    condition,
                    String.valueOf(billId),
                    String.valueOf(amountToPay),
                    String.valueOf(additionalTip),
                    String.valueOf(getCakeCreditToApply()) );
            } else if (requestCode == 200) {
                // The new card is read from CreditCardStore on the main thread, with 0 when "ccid"
                // is missing, and then the summary is fetched again.
                creditCard = new CreditCardStore().findById(data.getIntExtra("ccid", 0));
                new FetchSummaryTask().execute(String.valueOf(tabId),
                    selectedItems != null ? selectedItems : null,
                    String.valueOf(partySize),
                    condition,
                    String.valueOf(billId),
                    String.valueOf(amountToPay),
                    String.valueOf(additionalTip),
                    String.valueOf(getCakeCreditToApply()) );
            }
        }
    }

    private void registerTabUpdateReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("tab-update");

        LocalBroadcastManager.getInstance(this).registerReceiver(tabUpdateReceiver, intentFilter);
    }

    private void unregisterTabUpdateReceiver() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(tabUpdateReceiver);
    }

    /**
     * Passes the current subtotal and tip to AddTip. Its result comes back as request 4.
     */
    public void addTipClicked(View view) {
        new ScreenTracker(this).trackEvent(getClass().getSimpleName(), "Add Tip button pressed");

        Intent intent = new Intent(this, AddTip.class);
        intent.putExtra("subtotal", subtotal);
        intent.putExtra("selected_tip", additionalTip);
        startActivityForResult(intent, 4);
    }

    /**
     * The button stays disabled while PaymentTask runs, so a second tap cannot start another
     * payment. Only a failed payment enables it again.
     */
    public void payButtonClicked(View view) {
        if (creditCard == null) {
            showNoCreditCardDialog();
        } else {
            binding.submitButton.setEnabled(false);
            new PaymentTask().execute();
        }
    }

    /**
     * The view must be a TextView, because its label goes into the tracked event. The current card
     * id goes out under "s", the same key request 5 reads back.
     */
    public void selectCardPressed(View view) {
        String message = ((TextView) view).getText().toString();
        new ScreenTracker(this).trackEvent(getClass().getSimpleName(), message + " button pressed");

        Intent i = new Intent(this, SelectPaymentMethod.class);
        if (creditCard != null) i.putExtra("s", creditCard.getId());
        startActivityForResult(i, 5);
    }

    /**
     * tab and venue must already be loaded, because showGratuity reads tab and showTip reads
     * venue.
     */
    private void updateSummary(Double subtotal, Double discount, Double gratuity, Double total, Double serviceCharge, Double additionalTip, Double cashbackEarned) {
        // showCakeCredit runs before showAmountDue because it can write the server's credit into
        // the input. showAmountDue then reads the credit back from the input through
        // getCakeCreditToApply, not from its parameters.
        showSubtotal(subtotal);
        showDiscount(discount);
        showGratuity(gratuity);
        showTip(staffFirstName);
        showServiceCharge(serviceCharge);
        showCakeCredit(cakeCredit);
        showAmountDue(getCakeCreditToApply(), total);
        showCashback(cashbackEarned);
    }

    private void showSubtotal(Double subtotal) {
        binding.yourShare.setTypeface(FontManager.loadSemiboldTypeface(this));

        if (selectedItems != null) {
            binding.yourShareTitle.setText(getResources().getString(R.string.your_items));
        }

        // selectedItems changes only the title. The amount is always the server's subtotal,
        // formatted as pounds.
        binding.yourShare.setText(MoneyFormat.formatPounds().format(subtotal));
    }

    private void showTip(String staffFirstName) {
        // When the venue hides the tip, this method leaves the tip row's visibility unchanged.
        if (!venue.shouldHideAdditionalTip()) {
            binding.overTipLayout.setVisibility(View.VISIBLE);

            if (additionalTip > 0) {
                binding.tipButton.setText(MoneyFormat.formatPounds().format(additionalTip));

                // The recipient's name appears only when there is both a name and a positive staff
                // id. A tip with no recipient hides the name.
                if (staffFirstName != null && staffId > 0) {
                    binding.staffName.setVisibility(View.VISIBLE);
                    binding.staffName.setText("(" + staffFirstName + ")");
                } else {
                    binding.staffName.setVisibility(View.GONE);
                }
            } else {
                binding.tipButton.setText(R.string.give);
            }

            binding.tipButton.setTypeface(FontManager.loadSemiboldTypeface(this));
        }
    }

    private void showGratuity(Double gratuity) {
        // A positive gratuity shows its rows with the tab's gratuity rate in brackets, so tab must
        // already be loaded. Zero or less hides the serviceChargeViews group.
        if (gratuity > 0) {
            binding.gratuity.setTypeface(FontManager.loadSemiboldTypeface(this));
            binding.gratuityBrackets.setText("("+ MoneyFormat.formatPercent(tab.getGratuityRate().doubleValue()) +")");
            binding.gratuityLabel.setVisibility(View.VISIBLE);
            binding.gratuityBrackets.setVisibility(View.VISIBLE);
            binding.gratuity.setVisibility(View.VISIBLE);
            binding.gratuity.setText(MoneyFormat.formatPounds().format(gratuity));
        } else {
            binding.serviceChargeViews.setVisibility(View.GONE);
        }
    }

    private void showServiceCharge(Double serviceCharge) {
        // The total rows appear when the tab has a discount or a service charge. The figure shown
        // is the server's service-charge value, index 6 of the summary list.
        boolean showDiscount = tab.hasDiscount() || tab.hasServiceCharge();

        binding.total.setTypeface(FontManager.loadSemiboldTypeface(this));

        binding.totalLabel.setVisibility(   showDiscount ? View.VISIBLE : View.GONE);
        binding.total.setVisibility(        showDiscount ? View.VISIBLE : View.GONE);
        binding.totalsViews.setVisibility(  showDiscount ? View.VISIBLE : View.GONE);
        binding.totalDivider.setVisibility( showDiscount ? View.VISIBLE : View.GONE);

        binding.total.setText(MoneyFormat.formatPounds().format(serviceCharge));
    }

    private void showDiscount(Double discount) {
        // All discount views follow one flag. Text is set only for a positive discount, shown as a
        // negative amount with the tab's discount rate.
        boolean hasDiscount = discount > 0;

        binding.discount.setTypeface(FontManager.loadSemiboldTypeface(this));
        binding.discountLabel.setVisibility(hasDiscount ? View.VISIBLE : View.GONE);
        binding.discountBrackets.setVisibility(hasDiscount ? View.VISIBLE : View.GONE);
        binding.discount.setVisibility(hasDiscount ? View.VISIBLE : View.GONE);
        binding.discountViews.setVisibility(hasDiscount ? View.VISIBLE : View.GONE);

        if (hasDiscount) {
            binding.discountBrackets.setText("("+ MoneyFormat.formatPercent(tab.getDiscountRate().doubleValue()) +")");
            binding.discount.setText(MoneyFormat.formatNegativePounds().format(discount));
        }
    }

    private void showCakeCredit(double cakeCredit) {
        // The balance is read from UserStore on the main thread each time the summary is drawn.
        double balance   = new UserStore().findCurrentUser().getBalance();
        boolean hasCredit = AppHelper.isPositive(balance);
        binding.cakeCreditInput.addTextChangedListener(this);
        binding.cakeCreditInput.setOnEditorActionListener(this);

        String formattedCredit = MoneyFormat.formatPounds().format(balance);
        String simpleText    = String.format(getString(R.string.cake_credit_desc), formattedCredit);
        SpannableStringBuilder str = new SpannableStringBuilder(simpleText);
        // The orange span assumes the formatted balance starts at character 9 of the resource text
        // and covers its length.
        str.setSpan(new ForegroundColorSpan(ContextCompat.getColor(this, R.color.pastel_orange)), 9, formattedCredit.length() + 9, 0);

        binding.howMuchTitle.setTypeface(FontManager.loadSemiboldTypeface(this));
        binding.cakeCreditAmountLabel.setTypeface(FontManager.loadSemiboldTypeface(this));
        binding.cakeCreditAmountLabel.setText(str, TextView.BufferType.SPANNABLE);

        // Only a positive server credit is written into the input. That write goes through
        // onTextChanged, which reformats it.
        if (cakeCredit > 0) {
            binding.cakeCreditInput.setText(MoneyFormat.formatPounds().format(cakeCredit));
        }

        // The credit row is shown only when the user's balance is positive.
        binding.cakeCreditRow.setVisibility(hasCredit ? View.VISIBLE : View.GONE);
    }

    @Override
    public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
        if (actionId == EditorInfo.IME_ACTION_DONE &&
            !(binding.cakeCreditInput.getText().toString().isEmpty())) {
            new FetchSummaryTask().execute(String.valueOf(tabId),
                selectedItems != null ? selectedItems : null,
                String.valueOf(partySize),
                condition,
                String.valueOf(billId),
                String.valueOf(amountToPay),
                String.valueOf(additionalTip),
                String.valueOf(getCakeCreditToApply()));
        }

        return false;
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
    }

    @Override
    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        // An emptied input is refilled with the zero-pounds text. That setText re-enters this
        // method while the listener is still attached.
        if (binding.cakeCreditInput.length() == 0) {
            binding.cakeCreditInput.setText(R.string.zero_pounds);
        }

        // The listener is removed while this method writes formatted text, so its own write does
        // not call it again. It is added back at the end.
        if (!charSequence.toString().equals(lastAmountText)) {
            binding.cakeCreditInput.removeTextChangedListener(this);
            // Stripping the pound sign, commas and point turns the digits into pence. For example,
            // typing 5 after "£12.34" gives "£12.345", then "12345", then 123.45, which shows as
            // "£123.45".
            String cleanString = charSequence.toString().replaceAll("[£,.]", "");
            double parsed = Double.parseDouble(cleanString);
            String formatted = NumberFormat.getCurrencyInstance(Locale.UK).format(parsed / 100);
            lastAmountText = formatted;

            // We don't want the user entering a number bigger than the amount on the tab
            if (parsed / 100 > serviceCharge + additionalTip ||
                parsed / 100 > new UserStore().findCurrentUser().getBalance()) {
                overLimit = true;
            } else {
                binding.cakeCreditInput.setText(formatted);
                binding.cakeCreditInput.setSelection(formatted.length());
            }

            binding.cakeCreditInput.addTextChangedListener(this);
        }
    }

    @Override
    public void afterTextChanged(Editable editable) {
        // Deletes the keystroke that went over the limit. With "£22.001", removing the last
        // character gives "£22.00". That differs from lastAmountText "£220.01", so onTextChanged
        // parses 2200 and writes "£22.00" again.
        if (overLimit) {
            overLimit = false;

            int length = binding.cakeCreditInput.length();
            int deleteTo = length - 1;
            binding.cakeCreditInput.getText().delete(deleteTo, length);
        }
    }

    /**
     * creditCard must be non-null. Callers check it first, or set it from a card lookup just
     * before.
     */
    private void showCreditCard() {
        binding.changeCardButton.setTypeface(FontManager.loadSemiboldTypeface(this));
        binding.creditCardImage.setImageResource(creditCard.getCardTypeImageResource());
        binding.creditCardName.setText(creditCard.getCardType());
        binding.creditCardSuffix.setText("("+ creditCard.getSuffix() +")");
    }

    private void showAmountDue(Double cakeCredit, Double amountDue) {
        binding.amountDue.setTypeface(FontManager.loadSemiboldTypeface(this));

        // When the applied credit covers the total, the card row is hidden. A credit of 10.00
        // against a total of 10.00 counts as covered.
        if (isAmountCovered(cakeCredit, amountDue)){
            binding.cardRow.setVisibility(View.GONE);
        } else {
            binding.cardRow.setVisibility(View.VISIBLE);
        }

        binding.amountDue.setText(MoneyFormat.formatPounds().format(amountDue));
    }

    private boolean isAmountCovered(double cakeCredit, double amountDue) {
        return cakeCredit >= amountDue;
    }

    private void showCashback(Double cashbackEarned) {
        boolean showCashback = (cashbackEarned > 0);

        if (showCashback) {
            String formattedAmount = MoneyFormat.formatPounds().format(cashbackEarned);
            String unformatted     = String.format(getString(R.string.cashback_earn_message), formattedAmount);
            SpannableStringBuilder str = new SpannableStringBuilder(unformatted);
            // The bold span assumes the amount starts at character 14 of the cashback message.
            str.setSpan(new StyleSpan(Typeface.BOLD), 14, formattedAmount.length() + 14, 0);

            binding.cashbackEarningView.setText(str, TextView.BufferType.SPANNABLE);
            binding.cashbackEarningView.setVisibility(View.VISIBLE);
        } else {
            binding.cashbackEarningView.setVisibility(View.GONE);
        }
    }

    /**
     * Removes the pound sign and commas but keeps the point, so "£1,234.50" becomes 1234.5. An
     * empty input gives 0.0.
     */
    private Double getCakeCreditToApply() {
        if (binding.cakeCreditInput != null && !(binding.cakeCreditInput.getText().toString().isEmpty())) {
            String sanitized = binding.cakeCreditInput.getText().toString().replace("£", "").replace(",", "");

            return Double.valueOf(sanitized);
        } else {
            return 0.0;
        }
    }

    /**
     * A null exception, meaning the payment id was not positive, shows the declined text with code
     * -1. Only code 40 closes the screen, returning RESULT_OK with the code under "errorMessage".
     * Any other code just closes the dialog.
     */
    private void showPaymentError(ApiException exception) {
        String message = exception == null ? getString(R.string.declined) : exception.getMessage();
        int errorCode = exception == null ? -1 : exception.code;
        String formatted = String.format(getResources().getString(R.string.payment_failed), message);

        new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.AlertDialogCustom))
            .setTitle(R.string.payment_error)
            .setMessage(formatted)
            .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    if (errorCode == 40) {
                        Intent resultIntent = new Intent();
                        resultIntent.putExtra("errorMessage", errorCode);
                        setResult(RESULT_OK, resultIntent);

                        finish();
                    }
                }
            })
            .show();
    }

    private void showGenericError(ApiException exception) {
        // isActive comes from BaseActivity. The dialog appears only while the screen is active,
        // and its one button closes the screen.
        if (isActive) {
            String message = exception.getMessage();
            String formatted = String.format(getResources().getString(R.string.error_message), message);

            new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.AlertDialogCustom))
                .setTitle(R.string.error)
                .setMessage(formatted)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        finish();
                    }
                })
                .show();
        }
    }

    /**
     * The dialog has a single button, so after any tab change the only way forward is
     * finishWithOk.
     */
    private void showTabUpdatedDialog(boolean locked, boolean closed) {
        if (isActive) {
            new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.AlertDialogCustom))
                .setTitle(R.string.tab_updated)
                .setMessage(R.string.tab_has_been_updated)
                .setPositiveButton(R.string.view_update, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        finishWithOk();
                    }
                })
                .show();
        }
    }

    /**
     * OK opens AddPaymentMethod under request 200. When that returns, the card is loaded from
     * "ccid" and the summary is fetched again.
     */
    private void showNoCreditCardDialog() {
        new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.AlertDialogCustom))
            .setTitle(R.string.no_credit_card_title)
            .setMessage(R.string.no_credit_card)
            .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    Intent intent = new Intent(PaymentSummary.this, AddPaymentMethod.class);
                    startActivityForResult(intent, 200);
                }
            })
            .show();
    }

    /**
     * Each call flips between the summary and its loading views, chosen by whether mainLayout is
     * visible. Every hide must therefore be matched by one show. On return, the cashback line is
     * restored from the cashbackEarned field.
     */
    private void toggleSummaryLoading() {
        Animation fadeOut = AnimationUtils.loadAnimation(this, R.anim.fade_out);
        if (binding.mainLayout.getVisibility() == View.VISIBLE) {
            binding.mainLayout.startAnimation(fadeOut);
            binding.mainLayout.setVisibility(View.GONE);
            binding.prepayLoadingViews.setVisibility(View.VISIBLE);
            binding.submitButton.setVisibility(View.GONE);
            if (getSupportActionBar() != null) getSupportActionBar().hide();
            binding.cashbackEarningView.setVisibility(View.GONE);
        } else {
            binding.prepayLoadingViews.startAnimation(fadeOut);
            binding.prepayLoadingViews.setVisibility(View.GONE);
            binding.mainLayout.setVisibility(View.VISIBLE);
            binding.submitButton.setVisibility(View.VISIBLE);
            if (getSupportActionBar() != null) getSupportActionBar().show();
            binding.cashbackEarningView.setVisibility(cashbackEarned > 0 ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Works like toggleSummaryLoading but with the payment loading layout. PaymentTask hides the
     * summary in onPreExecute, and either the confirmation or the failure path flips it back.
     */
    private void togglePaymentLoading() {
        Animation fadeOut = AnimationUtils.loadAnimation(this, R.anim.fade_out);
        if (binding.mainLayout.getVisibility() == View.VISIBLE) {
            binding.mainLayout.startAnimation(fadeOut);
            binding.mainLayout.setVisibility(View.GONE);
            if (getSupportActionBar() != null) getSupportActionBar().hide();
            binding.paymentLoadingLayout.setVisibility(View.VISIBLE);
            binding.submitButton.setVisibility(View.GONE);
            binding.submitButton.setVisibility(View.GONE);
            binding.cashbackEarningView.setVisibility(View.GONE);
        } else {
            binding.paymentLoadingLayout.startAnimation(fadeOut);
            binding.paymentLoadingLayout.setVisibility(View.GONE);
            if (getSupportActionBar() != null) getSupportActionBar().show();
            binding.mainLayout.setVisibility(View.VISIBLE);
            binding.submitButton.setVisibility(View.VISIBLE);
            binding.cashbackEarningView.setVisibility(cashbackEarned > 0 ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void onBackPressed() {
        if (canGoBack()) super.onBackPressed();
    }

    /**
     * Back works only while the summary is showing and the confirmation sheet is not. It is
     * blocked during loading and after a successful payment.
     */
    private boolean canGoBack() {
        return binding.mainLayout.getVisibility() == View.VISIBLE &&
            binding.paymentConfirmationSheet.getVisibility() != View.VISIBLE;
    }


    /**
     * Expects the payment with this id to be in PaymentStore, and reads it on the main thread.
     */
    private void showPaymentConfirmation(int paymentId) {
        Payment payment = new PaymentStore().findById(paymentId);

        if (payment.getTotalCashbackEarned() > 0) {
            String formattedAmount = MoneyFormat.formatPounds().format(payment.getTotalCashbackEarned());
            String unformatted     = String.format(getString(R.string.pc_cashback_title), formattedAmount);
            SpannableStringBuilder str = new SpannableStringBuilder(unformatted);

            str.setSpan(new ForegroundColorSpan(ContextCompat.getColor(this, R.color.pastel_orange)), 14, formattedAmount.length() + 14, 0);
            binding.paymentConfirmTitle.setText(str, TextView.BufferType.SPANNABLE);
        } else {
            binding.heroImage.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_payment_history));
            binding.heroImage.setBackground(ContextCompat.getDrawable(this, R.drawable.payment_confirm_circle));
            binding.paymentConfirmTitle.setText(getString(R.string.payment_made));
        }

        // This label is also the signal giveFeedbackClicked checks to choose returning over
        // rating.
        if (isReviewed()) {
            binding.rateAppButton.setText(getString(R.string.return_to_tab));
        }

        // mainLayout is hidden during payment loading, so this toggle takes its else branch and
        // removes the loading layout before the sheet expands.
        togglePaymentLoading();
        binding.backgroundFadeView.setVisibility(View.VISIBLE);
        binding.paymentConfirmationSheet.setVisibility(View.VISIBLE);

        bottomSheet.setState(BottomSheetBehavior.STATE_EXPANDED);

        // setStatusBarColor exists only from Lollipop, so older devices keep their status bar
        // colour.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();

            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(ContextCompat.getColor(this, R.color.black_80));
        }
    }

    private boolean isReviewed() {
        // A null review flag counts as not reviewed.
        return tab.isReviewed() != null ? tab.isReviewed() : false;
    }

    /**
     * Reads the tab, venue and card from local stores on a background thread and writes them into
     * the activity's fields. onPostExecute then renders the summary from those fields.
     */
    private class LoadTabTask extends AsyncTask<Void, Void, Boolean> {
        @Override
        protected Boolean doInBackground(Void... params) {
            ErrorLogger.log("TAB_ID", tabId);

            tab = new TabStore().findById(tabId);
            loadVenue(tab.getVenueId());
            loadCreditCard();

            return true;
        }

        private void loadVenue(int venueId) {
            venue = new VenueRepository().findById(venueId);

            BigDecimal amountDueToSet = new BigDecimal(totalDue, MathContext.DECIMAL64);
            // The venue's default tip is applied only when the tip is zero. A tip from the server
            // or chosen in AddTip is kept.
            if (additionalTip == 0) {
                additionalTip = calculateTip(amountDueToSet, venue.getDefaultOverTip());
            }
        }

        /**
         * Multiplies the total by the percentage, divides by 100 and rounds up to pence. For
         * example, 23.45 at 10 gives 2.345, which becomes 2.35. Dividing by 100 always ends, so
         * divide with no rounding mode cannot throw here.
         */
        private double calculateTip(BigDecimal amountDueToSet, double default_over_tip) {
            return amountDueToSet
                .multiply(new BigDecimal(default_over_tip))
                .divide(new BigDecimal(100))
                .setScale(2, RoundingMode.CEILING)
                .doubleValue();
        }

        /**
         * A card chosen or added on this screen stays. Otherwise, if no card is marked default,
         * one is marked first. getDefaultCard can still return null, and onPostExecute answers
         * that with the no-card dialog.
         */
        private void loadCreditCard() {
            if (creditCard != null) return;

            if (!new CreditCardStore().hasDefaultCard()) {
                new CreditCardStore().markDefaultCard();
            }
            creditCard = new CreditCardStore().getDefaultCard();
        }

        @Override
        protected void onPostExecute(Boolean success) {
            // Starts LoadCreditsTask with this activity for both arguments. The summary is
            // rendered next.
            new LoadCreditsTask(PaymentSummary.this, PaymentSummary.this).execute();

            // Renders before toggling, so the summary is filled in by the time it becomes visible.
            updateSummary(subtotal, discount, gratuity, totalDue, serviceCharge, additionalTip, cashbackEarned);
            toggleSummaryLoading();

            if (creditCard == null) {
                showNoCreditCardDialog();
            } else {
                showCreditCard();
            }
        }
    }

    private class LoadCardTask extends AsyncTask<Integer, Void, Boolean> {
        @Override
        protected Boolean doInBackground(Integer... creditCardId) {
            // Runs the card lookup off the main thread. onPostExecute then draws the card with
            // showCreditCard.
            creditCard = new CreditCardStore().findById(creditCardId[0]);

            return true;
        }

        @Override
        protected void onPostExecute(Boolean success) {
            showCreditCard();
        }
    }

    private class FetchSummaryTask extends AsyncTask<String, Void, ArrayList<Number>>  {
        /**
         * Set on the background thread. onPostExecute checks it to tell an API failure from a
         * result.
         */
        ApiException ex;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The first fetch does not toggle. Later fetches hide the summary here, and
            // LoadTabTask's onPostExecute shows it again.
            if(!firstLoad) {
                toggleSummaryLoading();
            }
        }

        @Override
        protected ArrayList<Number> doInBackground(String... params) {
            // Params - 0: tabId, 1: selectedItems, 2:partySize, 3:condition, 4:billId, 5:amountToPay, 6:Additional Tip, 7:Cake Credit to apply
            int tabId                = Integer.parseInt(params[0]);
            // Zero or negative values for party size, bill id, amount and tip become 0. The credit
            // to apply is passed on unchanged.
            String selectedItems     = params[1] != null ? params[1] : null;
            int partySize            = Integer.parseInt(params[2]) > 0 ? Integer.parseInt(params[2]) : 0;
            String condition         = params[3];
            int billId               = Integer.parseInt(params[4]) > 0 ? Integer.parseInt(params[4]) : 0;
            double amountToPay       = Double.valueOf(params[5]) > 0 ? Double.valueOf(params[5]) : 0;
            double additionalTip     = Double.valueOf(params[6]) > 0 ? Double.valueOf(params[6]) : 0;
            double cakeCreditToApply = Double.valueOf(params[7]);
            ArrayList<Number> summaryValues = new ArrayList<>();

            try {
                ItemListCodec codec = new ItemListCodec(PaymentSummary.this);
                // When the API fails, the list stays empty and ex is kept, so onPostExecute takes
                // its error path.
                summaryValues = codec.fetchSummary(buildSummaryParams(tabId, selectedItems, partySize, condition, billId, amountToPay, additionalTip, cakeCreditToApply));
            }  catch (ApiException ex) {
                this.ex = ex;
                ex.printStackTrace();
            }

            return summaryValues;
        }

        /**
         * Always sends the tab, tip and credit. condition adds one field: item ids, party size or
         * amount. Any other condition adds none. A null condition would make the switch throw.
         */
        private HashMap<String, Object> buildSummaryParams(int tabId, String selectedItems, int partySize, String condition, int billId, double amountToPay, double additionalTip, double cakeCreditToApply) {
            HashMap<String, Object> params = new HashMap<>();
            params.put("payment[tab_id]", tabId);
            params.put("payment[additional_tip]", additionalTip);
            params.put("payment[cake_credit]", cakeCreditToApply);

            switch (condition) {
                case "item":
                    params.put("payment[item_ids]", selectedItems);
                    break;
                case "split":
                    params.put("payment[party_size]", partySize);
                    break;
                case "amount":
                    params.put("payment[pay_an_amount]", amountToPay);
                    break;
            }

            if ( billId > 0 ) params.put("payment[bill_id]", billId);

            return params;
        }

        @Override
        protected void onPostExecute(ArrayList<Number> summaryValues) {
            super.onPostExecute(summaryValues);

            // Success needs a non-empty list and no exception. The list must hold at least ten
            // entries, since index 9 is read. Index 2 is skipped.
            if (summaryValues.size() > 0 && ex == null) {
                // Value list
                // 0 - subtotal
                // 1 - discount
                // 3 - grat amount
                // 4 - total
                // 5 - cashback
                // 6 - service charge
                // 7 - bill ID
                // 8 - cake credit
                // 9 - additional tip
                firstLoad = false;
                // A null entry is stored as 0.
                subtotal = summaryValues.get(0) != null ? summaryValues.get(0).doubleValue() : 0;
                discount = summaryValues.get(1) != null ? summaryValues.get(1).doubleValue() : 0;
                gratuity = summaryValues.get(3) != null ? summaryValues.get(3).doubleValue() : 0;
                totalDue = summaryValues.get(4) != null ? summaryValues.get(4).doubleValue() : 0;
                cashbackEarned = summaryValues.get(5) != null ? summaryValues.get(5).doubleValue() : 0;
                serviceCharge = summaryValues.get(6) != null ? summaryValues.get(6).doubleValue() : 0;
                // The server's bill id is kept here and goes into every later fetch and into the
                // payment.
                billId = summaryValues.get(7) != null ? summaryValues.get(7).intValue() : 0;
                cakeCredit = summaryValues.get(8) != null ? summaryValues.get(8).doubleValue() : 0;
                // The server's tip replaces the local one. Only when it is zero can LoadTabTask
                // put the venue's default tip in its place.
                additionalTip = summaryValues.get(9) != null ? summaryValues.get(9).doubleValue() : 0;
                // LoadTabTask reads totalDue and additionalTip on its own thread, so it starts only
                // once they are assigned.
                loadTab();
            } else {
                showGenericError(ex);
            }

        }

    }

    private class PaymentTask extends AsyncTask<Void, Void, Boolean> {
        /**
         * Filled when the payment call fails. It stays null when the server returns a non-positive
         * id.
         */
        ApiException ex;

        @Override
        protected void onPreExecute() {
            togglePaymentLoading();
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            try {
                ItemListCodec codec = new ItemListCodec(PaymentSummary.this);
                // A positive id means the payment was made. The user is then fetched again before
                // the task reports success.
                if ((paymentId = codec.createPayment(buildPaymentParams())) > 0) {
                    new UserApi(PaymentSummary.this).fetchUser();
                    return paymentId > 0;
                }
            } catch (ApiException ex) {
                // After a rejected split payment, the tab is reloaded and partySize taken from it,
                // so a retry sends the tab's current party size.
                refreshTabAfterPayment();
                this.ex = ex;
            }

            // Reached either after an exception or when the id is 0 or less. In the second case ex
            // is null and the error shows the declined text.
            return false;
        }

        private HashMap<String, Object> buildPaymentParams() {
            // The tip sent is gratuity plus additional tip, so 3.00 and 1.50 send 4.50. The
            // additional tip is also sent on its own.
            double toptalTip = gratuity + additionalTip;
            BigDecimal decimalTip = new BigDecimal(toptalTip, MathContext.DECIMAL64);

            HashMap<String, Object> params = new HashMap<>();

            params.put("payment[tab_id]", tabId);
            params.put("payment[credit_card_id]", creditCard.getId());
            params.put("payment[tip]", decimalTip);
            params.put("payment[additional_tip]", additionalTip);

            // The credit is read from the input text at submit time, not from the cakeCredit
            // field.
            params.put("payment[cake_credit]", getCakeCreditToApply());

            // Chosen by party size first, then selected items, then condition. This order differs
            // from buildSummaryParams, which switches on condition and sends items as "item_ids".
            // For "amount", the request sends true rather than an amount.
            if (partySize > 0) {
                params.put("payment[party_size]", partySize);
            } else if (selectedItems != null) {
                params.put("payment[items]", selectedItems);
            } else if (condition.equals("pay_all")) {
                params.put("payment[pay_all]", true);
            } else if (condition.equals("amount")) {
                params.put("payment[pay_an_amount]", true);
            }

            if ( billId > 0 ) params.put("payment[bill_id]", billId);

            if ( staffId > 0  ) params.put("payment[additional_tip_user_recipient_id]", staffId);

            return params;
        }

        private void refreshTabAfterPayment() {
            try {
                // Reads the tab back from TabStore after TabApi.getTab. A failure here is only
                // printed, so the original payment error is still reported.
                new TabApi(PaymentSummary.this).getTab(tabId);
                Tab t = new TabStore().findById(tabId);

                if (condition.equals("split") && AppHelper.isPositiveInt(t.getPartySize())) {
                    partySize = t.getPartySize();
                }
            } catch (ApiException e) {
                e.printStackTrace();
            }
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            // On failure, the summary is shown and redrawn from the current fields without a new
            // fetch. Then the error appears and the submit button is enabled again.
            if (aBoolean) {
                showPaymentConfirmation(paymentId);
            } else {
                togglePaymentLoading();
                updateSummary(subtotal, discount, gratuity, totalDue, serviceCharge, additionalTip, cashbackEarned);
                showPaymentError(ex);
                binding.submitButton.setEnabled(true);
            }
        }
    }


    /**
     * An empty handler, so a view wired to it consumes its clicks.
     */
    public void preventClicks(View view) { /* consume click */ }

    public void paymentConfirmCrossClicked(View view) {
        new ScreenTracker(this).trackEvent(getClass().getSimpleName(), "Close payment confirmation cross clicked");
        finishWithOk();
    }

    public void giveFeedbackClicked(View view) {
        new ScreenTracker(this).trackEvent(getClass().getSimpleName(), "Give your feedback button clicked");

        Button button = (Button) view;
        // The text comparison depends on showPaymentConfirmation having set return_to_tab for a
        // tab that is already reviewed.
        if (button.getText().equals(getString(R.string.return_to_tab))) {
            finishWithOk();
        } else {
            openRateVenue();
        }
    }

    private void openRateVenue() {
        Intent rateVenue = new Intent(this, RateVenue.class);
        // FLAG_ACTIVITY_FORWARD_RESULT works with startActivity, not startActivityForResult. It
        // passes this screen's result target to RateVenue, which is why this screen finishes right
        // after.
        rateVenue.setFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
        rateVenue.putExtra("tab_id", tabId);
        rateVenue.putExtra("venue_id", venueId);
        startActivity(rateVenue);

        finish();
    }
}
