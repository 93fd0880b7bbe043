/*
 * Collects a card's number, expiry, CVV and postcode, typed or filled from a card.io scan, and
 * turns them into a Braintree nonce. onCreate reads the launch extras into fields and then starts
 * the presenter. From then on the presenter drives the screen through the CardView callbacks
 * below: it sets up views, reports field errors, switches the loading state and picks the next
 * screen. A submission runs submitCardDetails, then presenter.submitCard, then
 * submitCardToBraintree, then onPaymentMethodNonceCreated, so a Braintree client must already
 * exist. The add item in the options menu is re-evaluated through supportInvalidateOptionsMenu
 * whenever input, focus or loading state changes.
 */
package com.peltevio.activity;

import com.braintreepayments.api.exceptions.InvalidArgumentException;

import com.braintreepayments.api.interfaces.PaymentMethodNonceCreatedListener;

import com.braintreepayments.api.models.CardBuilder;
import com.braintreepayments.api.models.PaymentMethodNonce;

import android.databinding.DataBindingUtil;

import app.databinding.AddCreditCardBinding;
import app.presenter2.CardPresenter;
import app.repository.TabStore;

import views.CardView;

import card.CardType;

import com.braintreepayments.api.BraintreeFragment;
import com.braintreepayments.api.Card;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;
import android.widget.Toast;

import com.peltevio.R;
import com.peltevio.util.AppHelper;
import com.peltevio.util.ScreenTracker;
import com.peltevio.view.FontManager;

import android.support.v4.content.ContextCompat;

import io.card.payment.CardIOActivity;
import io.card.payment.CreditCard;

/**
 * Screen for typing in a card, or scanning it with card.io, and tokenizing it through Braintree.
 * CardPresenter makes the validation and navigation decisions and calls back through the CardView
 * methods below; Braintree hands the nonce to onPaymentMethodNonceCreated.
 */
public class AddPaymentMethod extends BaseActivity implements PaymentMethodNonceCreatedListener, View.OnClickListener,
        TextView.OnEditorActionListener, CardView {

    /**
     * Null until createBraintreeClient succeeds. submitCardToBraintree calls into it, so a
     * submission needs the token fetch started in onCreate to have finished.
     */
    private BraintreeFragment braintreeClient;
    /**
     * Launch extras, kept so openPendingJoinTab can read tab and owner details from them later.
     */
    private Bundle extras;
    /**
     * Taken from the "at" extra and 0 when the key is absent. It is passed to acceptInvitation
     * after every nonce.
     */
    private int userTabId;

    /**
     * True only for journey type 5. It hides the up button, makes back do nothing, and shows the
     * skip link at setup and again after loading.
     */
    private boolean isLocked = false;
    private AddCreditCardBinding binding;

    /**
     * Journey type from the extras, handed to presenter.setMode. The value 5 also sets isLocked.
     */
    private int journeyType;
    /**
     * Tab and venue ids, 0 when missing. Both are passed to continueJourney once a card is added,
     * and venueId also goes to openViewTab.
     */
    private int tabId;
    private int venueId;

    /**
     * Built at field initialisation with this activity as its CardView, so it exists before
     * onCreate runs.
     */
    private CardPresenter presenter = new CardPresenter(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // FLAG_SECURE keeps the window, which shows card details, out of screenshots and off
        // non-secure displays.
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_SECURE,
                WindowManager.LayoutParams.FLAG_SECURE);

        binding = DataBindingUtil.setContentView(this, R.layout.activity_add_credit_card);
        extras = getIntent().getExtras();

        // Each key is read only when present, so a missing one leaves its field at the default: 0,
        // or false for isLocked.
        if (extras != null) {
            if (extras.containsKey("at")) {
                userTabId = extras.getInt("at");
            }
        }

        if (extras != null) {
            if (extras.containsKey("journey_type")) {
                journeyType = extras.getInt("journey_type");
                if (journeyType == 5) {
                    isLocked = true;
                }
            }
        }

        if (extras != null) {
            if (extras.containsKey("vi")) {
                venueId = extras.getInt("vi");
            }
        }

        if (extras != null) {
            if (extras.containsKey("tab_id")) {
                tabId = extras.getInt("tab_id");
            }
        }

        // All extras are read before this, so any view callback the presenter triggers already
        // sees isLocked, journeyType and the ids.
        presenter.initScreen();
        presenter.setMode(journeyType);
        // Until this fetch leads to a Braintree client in createBraintreeClient, there is nothing
        // to tokenize with.
        presenter.fetchClientToken(this);
    }

    @Override
    public void setupActionBar() {
        setSupportActionBar(binding.toolbar.toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(getString(R.string.add_credit_card));
            // A locked screen offers no up navigation, which matches onBackPressed ignoring back.
            if (!isLocked) {
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                getSupportActionBar().setDisplayShowHomeEnabled(true);
            }
        }
    }

    @Override
    public void setupViews() {

        // The OR keeps the existing paint flags and only adds the underline.
        binding.skipStep.setPaintFlags(binding.skipStep.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        binding.skipStep.setOnClickListener(this);

        if (isLocked) {
            binding.skipStep.setVisibility(View.VISIBLE);
        }

        // One Animation instance is shared by all four rows, so they slide in together.
        Animation anim = AnimationUtils.loadAnimation(this, R.anim.slide_up_in_long);
        binding.cardNumberRow.startAnimation(anim);
        binding.expiryAndCvv.startAnimation(anim);
        binding.postalCodeLayout.startAnimation(anim);
        binding.redTapeViews.startAnimation(anim);

        binding.cardNumberRow.setVisibility(View.VISIBLE);
        binding.expiryAndCvv.setVisibility(View.VISIBLE);
        binding.postalCodeLayout.setVisibility(View.VISIBLE);
        binding.redTapeViews.setVisibility(View.VISIBLE);

        binding.ccNumber.setTypeface(FontManager.loadSemiboldTypeface(this));
        // The presenter listens on the number, expiry and CVV fields. The postcode gets this
        // activity's editor-action listener and text watcher instead.
        binding.ccNumber.setCardListener(presenter);

        binding.expiryDate.setTypeface(FontManager.loadSemiboldTypeface(this));
        binding.expiryDate.setExpiryListener(presenter);

        binding.cvv.setTypeface(FontManager.loadSemiboldTypeface(this));
        binding.cvv.setCvvListener(presenter);

        binding.postcode.setTypeface(FontManager.loadSemiboldTypeface(this));

        binding.scanCard.setTypeface(FontManager.loadSemiboldTypeface(this));

        binding.postcode.setOnEditorActionListener(this);
        // Every postcode edit re-runs onPrepareOptionsMenu, so the add item enables as soon as the
        // last field gets text.
        binding.postcode.addTextChangedListener(textWatcher);

        // hideLoading repeats this check when it brings the form back.
        if (!presenter.isCardScanningEnabled()) {
            binding.scanCardLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void createBraintreeClient(String clientToken) {
        // A token the client refuses leaves no client to tokenize with, so the screen closes as it
        // does when no token comes back.
        try {
            braintreeClient = BraintreeFragment.newInstance(this, clientToken);
        } catch (InvalidArgumentException pe) {
            pe.printStackTrace();
            showErrorAndFinish(pe.getMessage());
        }
    }

    @Override
    public void showErrorAndFinish(String message) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
        AddPaymentMethod.this.finish();
    }

    @Override
    public void onCardNumberAccepted() {
        // Refreshes the menu, then clears the number error and moves focus on to the expiry field.
        supportInvalidateOptionsMenu();
        binding.ccNumberWrapper.setError(null);
        binding.expiryDate.requestFocus();
    }

    @Override
    public void onCardTypeChanged(CardType card) {
        // Shows the drawable that the card type carries in imageResource.
        binding.cardTypeImage.setImageResource(card.imageResource);
    }

    @Override
    public void showAmexBanner() {
        Animation anim = AnimationUtils.loadAnimation(this, R.anim.slide_down_in);
        binding.amexBanner.startAnimation(anim);
        binding.amexBanner.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideAmexBanner() {
        binding.amexBanner.setVisibility(View.GONE);
    }

    @Override
    public void showInvalidCardError() {
        binding.ccNumberWrapper.setError(getString(R.string.credit_card_invalid));
    }

    @Override
    public void showCardNumberLengthError(int length) {
        binding.ccNumberWrapper.setError(String.format(
                getString(R.string.please_enter_the_x_digit_credit_card_number), length));
    }

    @Override
    public void focusCvv() {
        supportInvalidateOptionsMenu();
        binding.cvv.requestFocus();
    }

    @Override
    public void showCvvLengthError(int length) {
        binding.cvvWrapper.setError(String.format(
                getString(R.string.please_enter_the_x_digit_cvv_number), length));
    }

    @Override
    public void focusPostcode() {
        supportInvalidateOptionsMenu();
        binding.postcode.requestFocus();
    }

    @Override
    public void showPostcodeError() {
        binding.postcodeWrapper.setError(getString(R.string.please_enter_billing_address_postcode));
    }

    @Override
    public void onClick(View view) {
        // The skip link is the only view that registers this listener.
        switch (view.getId()) {

            case R.id.skip_step:
                new ScreenTracker(AddPaymentMethod.this).trackEvent(
                        this.getClass().getSimpleName(),
                        ((TextView) view).getText().toString() + " button pressed");

                presenter.skipCard(AddPaymentMethod.this);
                break;
        }
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Done on the postcode submits only when all four fields have text; otherwise nothing is
        // sent.
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            if (!isAnyFieldEmpty()) {
                AppHelper.hideKeyboard(this);

                submitCardDetails();
                supportInvalidateOptionsMenu();
            }
        }
        // Returning false leaves the action unconsumed, so TextView still applies its default
        // handling for Done.
        return false;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem item = menu.findItem(R.id.action_add_credit_card);

        // The item is disabled while the loading views show or while any field is empty. For
        // example, a number and expiry with an empty CVV keep it disabled.
        if (binding.ccLoadingViews.getVisibility() == View.VISIBLE) {
            item.setEnabled(false);
        } else {
            if (isAnyFieldEmpty()) {
                item.setEnabled(false);
            } else {
                item.setEnabled(true);
            }
        }

        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Checks emptiness only. Whether the values are valid is left to presenter.submitCard.
     */
    private boolean isAnyFieldEmpty() {
        return TextUtils.isEmpty(binding.ccNumber.getText().toString())
                || TextUtils.isEmpty(binding.expiryDate.getText().toString())
                || TextUtils.isEmpty(binding.cvv.getText().toString())
                || TextUtils.isEmpty(binding.postcode.getText().toString());
    }

    /**
     * Refreshes the menu after each postcode change.
     */
    private TextWatcher textWatcher = new TextWatcher() {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            supportInvalidateOptionsMenu();
        }
    };

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater menuInflater = getMenuInflater();
        menuInflater.inflate(R.menu.credit_cards_menu_items, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Home only shows when the screen is not locked (see setupActionBar), so this finish
            // never bypasses the lock.
            case android.R.id.home:
                finish();
                break;
            case R.id.action_add_credit_card:
                new ScreenTracker(AddPaymentMethod.this)
                        .trackEvent(this.getClass().getSimpleName(),
                                item.getTitle() + " button pressed");

                submitCardDetails();
                supportInvalidateOptionsMenu();
                break;
            default:
                break;
        }
        // Returns true for every item, including those no case matches.
        return true;
    }

    public void scanCreditCardClicked(View v) {
        new ScreenTracker(AddPaymentMethod.this).trackEvent(
                this.getClass().getSimpleName(),
                "Scan card button pressed");

        // A granted camera permission comes back through this same presenter call in
        // onRequestPermissionsResult.
        presenter.handleScanAvailability(AddPaymentMethod.this);
    }

    @Override
    public void requestCameraPermission() {
        // Request code 1 must match the case in onRequestPermissionsResult.
        ActivityCompat.requestPermissions(this, cameraPermissions, 1);
    }

    private static String[] cameraPermissions =
            {Manifest.permission.CAMERA};

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        switch (requestCode) {
            case 1:
                // An empty grantResults array, as from an interrupted request, is treated as a
                // denial and shows the toast.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    presenter.handleScanAvailability(this);
                } else {
                    Toast.makeText(this,
                            R.string.camera_permission_denied,
                            Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }

    @Override
    public void onBackPressed() {
        if (!isLocked) {
            super.onBackPressed();
        }
    }

    @Override
    public void openCardScanner() {
        Intent scanIntent = new Intent(this, CardIOActivity.class);
        // card.io keeps the app theme, hides its logo and manual-entry option, and tints its guide
        // purple. It requires expiry, CVV and postcode, so a scan result carries values for all
        // four fields.
        scanIntent.putExtra(CardIOActivity.EXTRA_KEEP_APPLICATION_THEME, true);
        scanIntent.putExtra(CardIOActivity.EXTRA_SUPPRESS_MANUAL_ENTRY, true);
        scanIntent.putExtra(CardIOActivity.EXTRA_HIDE_CARDIO_LOGO, true);
        scanIntent.putExtra(CardIOActivity.EXTRA_GUIDE_COLOR,
                ContextCompat.getColor(this, R.color.warm_purple));
        scanIntent.putExtra(CardIOActivity.EXTRA_REQUIRE_EXPIRY, true);
        scanIntent.putExtra(CardIOActivity.EXTRA_REQUIRE_CVV, true);
        scanIntent.putExtra(CardIOActivity.EXTRA_REQUIRE_POSTAL_CODE, true);

        // Request code 2 must match the check in onActivityResult.
        startActivityForResult(scanIntent, 2);
    }

    /**
     * The expiry text is expected as MM/YY. For example, "07/26" gives month "07" from chars 0-2
     * and year "26" from chars 3-5; a shorter one is passed on empty, for the presenter to refuse.
     * Spaces are stripped from the card number, so "4111 1111 1111 1111" becomes
     * "4111111111111111".
     */
    private void submitCardDetails() {

        String cvv = binding.cvv.getText().toString();
        String postcode = binding.postcode.getText().toString();
        String cardNumber = binding.ccNumber.getText()
                .toString().replace(" ", "");
        String expiry = binding.expiryDate.getText().toString();
        String expiryYear = expiry.length() == 5 ? expiry.substring(3, 5) : "";
        String expiryMonth = expiry.length() == 5 ? expiry.substring(0, 2) : "";
        int expiryLength = expiry.length();

        presenter.submitCard(cardNumber, cvv, expiryLength, expiryMonth,
                expiryYear, postcode);
    }

    @Override
    public void showExpiryError() {
        binding.expiryDateWrapper.setError(getString(R.string.expiry_date_invalid));
    }

    @Override
    public void clearErrors() {
        binding.expiryDateWrapper.setError(null);
        binding.ccNumberWrapper.setError(null);
        binding.cvvWrapper.setError(null);
    }

    @Override
    public void showLoading() {
        // Swaps the form, scan button, skip link, Amex banner, keyboard and action bar for the
        // loading views. While ccLoadingViews is visible, onPrepareOptionsMenu keeps the add item
        // disabled.
        supportInvalidateOptionsMenu();

        Animation anim = AnimationUtils.loadAnimation(this, R.anim.fade_out);
        AppHelper.hideKeyboard(this);

        binding.cardNumberRow.startAnimation(anim);
        binding.expiryAndCvv.startAnimation(anim);
        binding.postalCodeLayout.startAnimation(anim);
        binding.redTapeViews.startAnimation(anim);
        binding.cardNumberRow.startAnimation(anim);

        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }

        binding.cardNumberRow.setVisibility(View.GONE);
        binding.expiryAndCvv.setVisibility(View.GONE);
        binding.postalCodeLayout.setVisibility(View.GONE);
        binding.redTapeViews.setVisibility(View.GONE);
        binding.scanCard.setVisibility(View.GONE);
        binding.scanCardLayout.setVisibility(View.GONE);
        binding.ccLoadingViews.setVisibility(View.VISIBLE);
        binding.skipStep.setVisibility(View.GONE);

        binding.amexBanner.setVisibility(View.GONE);
    }

    @Override
    public void hideLoading() {
        // Restores what showLoading hid. The scan button and skip link come back only under the
        // same conditions that setupViews uses.
        supportInvalidateOptionsMenu();

        Animation anim = AnimationUtils.loadAnimation(this, R.anim.fade_out);
        binding.ccLoadingViews.startAnimation(anim);
        binding.ccLoadingViews.setVisibility(View.GONE);

        if (getSupportActionBar() != null) {
            getSupportActionBar().show();
        }

        binding.cardNumberRow.setVisibility(View.VISIBLE);
        binding.expiryAndCvv.setVisibility(View.VISIBLE);
        binding.postalCodeLayout.setVisibility(View.VISIBLE);
        binding.redTapeViews.setVisibility(View.VISIBLE);
        binding.cardNumberRow.setVisibility(View.VISIBLE);

        if (presenter.isCardScanningEnabled()) {
            binding.scanCard.setVisibility(View.VISIBLE);
            binding.scanCardLayout.setVisibility(View.VISIBLE);
        }

        if (isLocked) {
            binding.skipStep.setVisibility(View.VISIBLE);
        }

        // showLoading hid the Amex banner, so it is shown again when the presenter reports the
        // current number as Amex.
        String currentCardNumber = binding.ccNumber.getText().toString().trim();
        if (presenter.isAmex(currentCardNumber)) {
            binding.amexBanner.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        AppHelper.hideKeyboard(this);

        // Only a result for request code 2 that carries a scan result fills the fields. Any other
        // result leaves them as they were.
        if ((requestCode == 2)
                && intent != null && intent.hasExtra(CardIOActivity.EXTRA_SCAN_RESULT)) {
            CreditCard scanResult =
                    intent.getParcelableExtra(CardIOActivity.EXTRA_SCAN_RESULT);

            binding.ccNumber.setText(scanResult.cardNumber);

            // Brings the year to two digits and pads the month to match the MM/YY that
            // submitCardDetails expects. For example, month 7 of 2026 gives "07/26" and month 11
            // gives "11/26".
            int scanYear = scanResult.expiryYear % 100;
            if (scanResult.expiryMonth < 10) {
                binding.expiryDate.setText("0" + scanResult.expiryMonth + "/" + scanYear);
            } else {
                binding.expiryDate.setText(scanResult.expiryMonth + "/" + scanYear);
            }

            binding.cvv.setText(scanResult.cvv);
            binding.postcode.setText(scanResult.postalCode);

            //Ensures add button is active for the journey
            supportInvalidateOptionsMenu();
        }
    }

    @Override
    public void openPendingJoinTab() {
        // This local re-reads the same "tab_id" extra and shadows the field of the same name.
        int tabId = extras.getInt("tab_id");
        Intent intent = new Intent(this, PendingJoinTab.class);
        // The venue name is looked up through TabStore using that tab id.
        intent.putExtra(
                "venue_name", new TabStore().findById(tabId).getVenue().getName());
        intent.putExtra(
                "tab_owner_name", extras.getString("on"));
        intent.putExtra(
                "tab_owner_imageurl", extras.getString("owner_image"));
        intent.putExtra(
                "tab_id", tabId);

        startActivity(intent);
        finish();
    }

    @Override
    public void onJoinTabError(String tabOwnerName) {
        showMessageDialog(R.string.join_tab, String.format(
                getResources().getString(R.string.unable_to_join_tab), tabOwnerName
        ));
    }

    @Override
    public void onErrorOccurred() {
        showErrorDialog(R.string.error, getString(
                R.string.error_occurred_message));
    }

    @Override
    public void openViewTabFromExtras() {
        // Reads the intent's extras directly rather than the fields. Bundle.getInt gives 0 for a
        // missing key.
        Bundle extras = getIntent().getExtras();
        Intent viewTab = new Intent(this, ViewTab.class);
        viewTab.putExtra(
                "venue_id", extras.getInt("vi"));
        viewTab.putExtra(
                "tab_id", extras.getInt("tab_id"));

        // Does not finish, so this screen stays beneath the new one.
        startActivity(viewTab);
    }

    @Override
    public void openViewTab() {
        // Passes only the venue id, unlike openViewTabFromExtras, which also passes the tab id.
        Intent viewTab = new Intent(this, ViewTab.class);
        viewTab.putExtra("venue_id", venueId);
        startActivity(viewTab);
    }

    @Override
    public void onCardAdded(final int creditCardId) {
        supportInvalidateOptionsMenu();

        // Replaces the spinner in the loading area with the "card added" confirmation.
        binding.loadingCopy.setText(getString(R.string.card_added));
        binding.cardAddedView.setVisibility(View.VISIBLE);
        binding.spinner.setVisibility(View.GONE);

        // Waits 1000 ms on the main thread so the confirmation can be seen before the presenter
        // moves on with the card id and the venue and tab ids.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                presenter.continueJourney(AddPaymentMethod.this, creditCardId, venueId, tabId);
            }
        }, 1000L);
    }

    @Override
    public void onSaveFailed(String errorMessage) {
        supportInvalidateOptionsMenu();
        showErrorDialog(R.string.cannot_save_credit_card,
                String.format(getResources().getString(R.string.card_save_failed), errorMessage));

        // Up is re-enabled only when the screen is not locked, keeping the lock's rule after a
        // failure.
        if (getSupportActionBar() != null && !isLocked) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        binding.scanCard.setEnabled(true);
    }

    @Override
    public void returnCardId(int creditCardId) {
        // Hands the new card id back to the caller under "ccid" with RESULT_OK.
        Intent returnIntent = new Intent();
        returnIntent.putExtra("ccid", creditCardId);
        setResult(RESULT_OK, returnIntent);
        finish();
    }

    @Override
    public void openRequestPermissions() {
        final Intent intent = new Intent(this, RequestPermissions.class);
        // Carries journey type 5 on to the next screen.
        intent.putExtra("journey_type", 5);
        // CLEAR_TASK with NEW_TASK empties the current task, so the new screen becomes its root
        // and back cannot return here.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);

        // Applies a slide transition to the activity just started.
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
        finish();
    }

    @Override
    public void openVenueList() {
        final Intent intent = new Intent(this, VenueListLoading.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);

        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
        finish();
    }

    @Override
    public void submitCardToBraintree(String cardNumber, String cvv, String expiryMonth, String expiryYear, String postalCode) {
        // Fields go in as strings, just as submitCardDetails produced them: the number has its
        // spaces removed, and the month and year are two digits or empty.
        CardBuilder cardBuilder = new CardBuilder()
                .cardNumber(cardNumber)
                .cvv(cvv)
                .expirationMonth(expiryMonth)
                .expirationYear(expiryYear)
                .postalCode(postalCode);

        // The tokenize result comes back through onPaymentMethodNonceCreated.
        Card.tokenize(braintreeClient, cardBuilder);
        braintreeClient.addListener(this);
    }

    @Override
    public void onPaymentMethodNonceCreated(PaymentMethodNonce paymentMethodNonce) {
        // The nonce goes to be saved first, then the invitation to the user tab taken from the "at"
        // extra is accepted (nothing is sent when there is none).
        presenter.saveCard(this, paymentMethodNonce.getNonce());
        presenter.acceptInvitation(this, userTabId);
    }

    @Override
    public void closeScreen() {
        finish();
    }
}
