/*
 * Lets the user type an amount to pay towards a tab, capped at the tab balance, and sends it on to
 * the payment summary. Tab and venue ids, the amount due and the balance come from the launching
 * intent's extras. The field is driven as a till-style entry: each keystroke is rebuilt by
 * onTextChanged into a UK currency string, and entries above the balance are undone in
 * afterTextChanged. Submitting, from the keyboard's Next action or the button handler, passes the
 * trimmed text and the balance to the presenter, which calls back openPaymentSummary with the
 * amount. A confirmed payment closes this screen with RESULT_OK.
 */
package com.peltevio.activity;

import app.databinding.PayAmountBinding;

import android.databinding.DataBindingUtil;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.ActionMode;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import app.presenter2.PaymentAmountPresenter;

import contract.PayAmountView;

import com.peltevio.R;
import com.peltevio.util.AppHelper;
import com.peltevio.util.MoneyFormat;
import com.peltevio.view.FontManager;

import android.support.v4.content.ContextCompat;

import java.text.NumberFormat;
import java.util.Locale;

public class PayAnAmount extends BaseActivity implements TextWatcher, TextView.OnEditorActionListener, PayAmountView {
    /**
     * Read from the intent and only forwarded to the payment summary.
     */
    private double amountDue;
    private int tabId;
    private int venueId;

    /**
     * Upper limit for the entered amount, also shown in the balance line and given to the
     * presenter on submit.
     */
    private double tabBalance;

    private PayAmountBinding binding;

    private PaymentAmountPresenter presenter = new PaymentAmountPresenter(this);

    /**
     * Last string built by onTextChanged; text equal to it is skipped, so the watcher does not
     * reprocess its own output.
     */
    private String lastAmountText = "";
    /**
     * Set by onTextChanged when the amount is above the balance and cleared by afterTextChanged
     * once it has removed the extra digit.
     */
    private boolean overLimit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        binding = DataBindingUtil.setContentView(this, R.layout.activity_pay_amount);

        // The launching intent must carry extras, or getExtras() is null; missing keys read as 0
        // or 0.0.
        tabId = getIntent().getExtras().getInt("tab_id");
        venueId = getIntent().getExtras().getInt("venue_id");
        amountDue = getIntent().getExtras().getDouble("amount_due");
        tabBalance = getIntent().getExtras().getDouble("tab_balance");

        // Extras are read first, so they are already set when the presenter starts working with
        // this view.
        presenter.onViewCreated();
        presenter.loadBalance(this);

    }

    @Override
    public void setupToolbar() {
        setSupportActionBar(binding.toolbar.toolbar);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(getString(R.string.pay_an_amount));
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setSubtitle(AppHelper.formatCreditBalance(this));
        }
    }

    @Override
    public void setupViews() {
        TextView desc = (TextView) findViewById(R.id.pay_amount_desc);
        desc.setTypeface(FontManager.loadLightTypeface(this));

        TextView balance = (TextView) findViewById(R.id.balance_remaining_view);
        String balanceText = String.format(getString(R.string.total_bill_is),
                MoneyFormat.formatPounds().format(tabBalance));
        SpannableStringBuilder str = new SpannableStringBuilder(balanceText);

        // Colours from character offset 19 to the end, so the formatted text must be at least that
        // long for setSpan to accept the range.
        str.setSpan(new ForegroundColorSpan(
                        ContextCompat.getColor(this, R.color.very_dark_grey)),
                19,
                str.length(), 0);
        balance.setText(str, TextView.BufferType.SPANNABLE);
        balance.setTypeface(FontManager.loadLightTypeface(this));

        // The watcher is attached before the initial text is set, so the zero amount passes
        // through onTextChanged like typed input.
        binding.amountEntry.addTextChangedListener(this);
        // The cursor is hidden because the text is always rebuilt with the caret forced to the
        // end.
        binding.amountEntry.setCursorVisible(false);
        binding.amountEntry.setOnEditorActionListener(this);
        binding.amountEntry.setText(getString(R.string.zero_pounds));

        // Returning false from onCreateActionMode stops the copy and paste menu from opening, so
        // the field changes only through typing.
        binding.amountEntry.setCustomSelectionActionModeCallback(new ActionMode.Callback() {
            @Override
            public boolean onCreateActionMode(ActionMode actionMode, Menu menu) {
                return false;
            }

            @Override
            public boolean onPrepareActionMode(ActionMode actionMode, Menu menu) {
                return false;
            }

            @Override
            public boolean onActionItemClicked(ActionMode actionMode, MenuItem menuItem) {
                return false;
            }

            @Override
            public void onDestroyActionMode(ActionMode actionMode) {
            }
        });
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void refreshTitle(String title) {
        if (getSupportActionBar() != null) {
            getSupportActionBar().setSubtitle(AppHelper.formatCreditBalance(this));
        }
    }

    @Override
    public void onSelectionReset() {

    }

    @Override
    public void onSelectionCleared() {

    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Returning false afterwards leaves the keyboard's default handling of the action in
        // place.
        if (actionId == EditorInfo.IME_ACTION_NEXT) {
            presenter.nextButtonClicked(this, binding.amountEntry.getText().toString().trim(), tabBalance);
        }
        return false;
    }

    public void nextButtonClicked(View view) {
        presenter.nextButtonClicked(this, binding.amountEntry.getText().toString().trim(), tabBalance);
    }


    @Override
    public void openPaymentSummary(double amount) {
        // The keyboard is closed before leaving so it does not stay open over the summary screen.
        AppHelper.hideKeyboard(this);
        Intent intent = new Intent(this, PaymentSummary.class);
        intent.putExtra("tab_id", tabId);
        intent.putExtra("venue_id", venueId);
        intent.putExtra("condition", "amount");
        intent.putExtra("amount_to_pay", amount);
        intent.putExtra("amount_due", amountDue);
        startActivityForResult(intent, 8);
    }

    /* Helper methods for the text watcher used for formatting currency */
    @Override
    public void beforeTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

        // An emptied field is put back to zero pounds rather than left blank.
        if (binding.amountEntry.length() == 0) {
            binding.amountEntry.setText(getString(R.string.zero_pounds));
        }

        if (!s.toString().equals(lastAmountText)) {
            // The listener is removed while the text is rewritten so setText does not call back
            // into this method.
            binding.amountEntry.removeTextChangedListener(this);

            // Strips the pound sign, commas and dots, leaving every typed digit as pence: after
            // typing 5 into £0.00 the text £0.005 becomes 0005, parsed as 5, formatted as £0.05.
            String cleanString = s.toString().replaceAll("[\u00a3,.]", "");
            double parsed = Double.parseDouble(cleanString);
            String formatted = NumberFormat.getCurrencyInstance(Locale.UK).format((parsed / 100));
            lastAmountText = formatted;

            // With a balance of 20.00, typing 5 after £12.34 gives 12345 pence, 123.45 pounds, so
            // the text is left unformatted and the flag is set.
            if (parsed/100 > tabBalance) {

                overLimit = true;
            } else {
                binding.amountEntry.setText(formatted);
                binding.amountEntry.setSelection(formatted.length());
            }

            binding.amountEntry.addTextChangedListener(this);
        }
    }

    @Override
    public void afterTextChanged(Editable s) {

        // Deletes the last character, the digit just typed; that edit runs through onTextChanged
        // again, which reformats the shorter text.
        if (overLimit) {
            overLimit = false;
            int selection = binding.amountEntry.length();
            binding.amountEntry.getText().delete(selection-1, selection);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A confirmed payment from the summary closes this screen too and passes RESULT_OK back to
        // its caller.
        if (requestCode == 8 && resultCode == Activity.RESULT_OK) {

            setResult(Activity.RESULT_OK);
            finish();
        }
    }
}
