/*
 * Lets the user enter a tip, kept formatted as UK pounds and capped at the bill subtotal, and
 * optionally a staff code, then returns the choice to the caller through setResult. Each edit to
 * the tip field passes through onTextChanged and afterTextChanged, which rewrite the field in
 * place. CodePresenter handles the code and leaving the screen, calling back through the CodeView
 * methods to show loading, report code errors and finish with either a zero tip or the entered
 * amount and server. onRefresh re-reads the credit balance into the toolbar subtitle.
 */
package com.peltevio.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;

import android.databinding.DataBindingUtil;
import app.callback.RefreshCallback;
import app.databinding.AddTipBinding;
import app.presenter2.CodePresenter;

import app.task.LoadCreditsTask;

import views.CodeView;

import com.apptimize.Apptimize;
import com.peltevio.R;
import com.peltevio.util.AppHelper;
import com.peltevio.util.MoneyFormat;

import java.text.NumberFormat;
import java.util.Locale;

public class AddTip extends BaseActivity implements TextWatcher, RefreshCallback, CodeView {

    private AddTipBinding binding;

    /**
     * The last text the formatter produced. A change equal to it is the watcher's own output and
     * is not reformatted.
     */
    private String lastFormattedTip = "";
    /**
     * The tip cap, read from the "subtotal" extra. Bundle.getDouble gives 0.0 when the key is
     * absent, so then any non-zero tip is over the cap.
     */
    private Double subtotal;

    /**
     * Set in onTextChanged when a tip is over the subtotal, then read and reset in
     * afterTextChanged for the same edit.
     */
    private boolean tipExceedsSubtotal;

    private CodePresenter presenter = new CodePresenter(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        binding = DataBindingUtil.setContentView(this, R.layout.activity_add_tip);
        new LoadCreditsTask(this, this).execute();

        presenter.onViewCreated();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        // Handle presses on the action bar items
        switch (menuItem.getItemId()) {
            case android.R.id.home:
                // Up only notifies the presenter and does not finish here, unlike onBackPressed,
                // which also calls super.
                presenter.onLeave();
                break;
        }
        return true;
    }

    @Override
    public void setupActionBar() {
        setSupportActionBar(binding.toolbar.toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(getString(R.string.add_tip));
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            getSupportActionBar().setSubtitle(
                    AppHelper.formatCreditBalance(this));
        }
    }

    @Override
    public void setupViews() {
        subtotal = getIntent().getExtras().getDouble("subtotal");
        double selectedTip = getIntent().getExtras().getDouble("selected_tip");

        // The watcher is attached before the preset tip is written, so that tip goes through the
        // same formatting and cap.
        binding.tipEntry.addTextChangedListener(this);
        if (selectedTip > 0) {
            binding.tipEntry.setText(MoneyFormat.formatPounds().format(selectedTip));
        }

        InputFilter[] filterArray = new InputFilter[1];
        // AllCaps turns the staff code into upper case as it is typed.
        filterArray[0] = new InputFilter.AllCaps();
        binding.staffCodeEntry.setFilters(filterArray);

        LinearLayout serverTipCardLayout = (LinearLayout) findViewById(R.id.server_tip_layout);
        // The server-tip section shows only when the SERVER_TIP feature flag is on.
        if (Apptimize.isFeatureFlagOn("SERVER_TIP")) {
            serverTipCardLayout.setVisibility(View.VISIBLE);
        } else {
            serverTipCardLayout.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onStop() {
        // The presenter is told before the activity stops.
        presenter.onStop();
        super.onStop();
    }


    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        // Do nothing here
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

        // If the field is cleared, the zero-pounds text is put back, so the field is never left
        // empty. That setText has already formatted the new text, so this call ends here.
        if (binding.tipEntry.length() == 0) {
            binding.tipEntry.setText(R.string.zero_pounds);
            return;
        }


        if (!s.toString().equals(lastFormattedTip)) {
            // Detached so the setText below does not call this method again.
            binding.tipEntry.removeTextChangedListener(this);

            String tipText = s.toString();

            // Strips the pound sign, commas and the point, then reads the rest as pence. For
            // example, "£1.234" becomes "1234", which formats as "£12.34". What remains must parse
            // as a number.
            tipText = tipText.replaceAll("[£,.]", "");
            Double parsed = Double.parseDouble(tipText);
            // The UK locale adds the pound sign and comma grouping, so 123456 pence gives
            // "£1,234.56". This is why commas are stripped above.
            String formatted = NumberFormat.getCurrencyInstance(
                    Locale.UK).format((parsed / 100));

            lastFormattedTip = formatted;

            // Tips above the subtotal are not applied; afterTextChanged trims the last digit
            double tip = parsed / 100;
            // A tip equal to the subtotal is allowed. Otherwise the raw text stays as typed, and
            // the flag set below makes afterTextChanged remove the extra digit.
            if (tip <= subtotal) {
                binding.tipEntry.setText(formatted);
                binding.tipEntry.setSelection(formatted.length());
            } else {
                tipExceedsSubtotal = true;
            }

            // Re-attached in both branches, so later edits are watched again.
            binding.tipEntry.addTextChangedListener(this);

        }
    }

    @Override
    public void afterTextChanged(Editable s) {
        if (tipExceedsSubtotal) {
            tipExceedsSubtotal = false;

            // Removes the last character, for example "£1.234" back to "£1.23". This edit fires
            // the watcher again, and since it differs from lastFormattedTip it is parsed and
            // formatted anew.
            int cursorPosition = binding.tipEntry.length();
            binding.tipEntry.getText().delete(cursorPosition - 1, cursorPosition);
        }
    }

    public void applyButtonClicked(View v) {
        AppHelper.hideKeyboard(this);
        // The staff code is trimmed before the presenter checks it.
        presenter.submitCode(this, binding.staffCodeEntry.getText().toString().trim());
    }

    @Override
    public void clearStaffSession() {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // Defaults to 0 and null when no staff member was saved.
        int staffId = sharedPref.getInt("id", 0);
        String firstName = sharedPref.getString("staff_first_name", null);

        presenter.onStaffFound(staffId, firstName);
        SharedPreferences.Editor editor = sharedPref.edit();
        // After the values are handed to the presenter, this clears every key in the default
        // preferences file, not just the two read above.
        editor.clear();
        editor.apply();
    }

    @Override
    public void showStaffCodeError(String errorMessage) {
        binding.staffCodeEntry.setError(errorMessage);
    }

    @Override
    public void submitWithTip(int serverId, String serverName) {
        // Removes the pound sign and commas so the amount parses as a plain number, for example
        // "£1,234.56" becomes "1234.56". An empty field sends "0.00".
        String tipAmount = (!binding.tipEntry.getText().toString().isEmpty()) ?
                binding.tipEntry.getText().toString().replace("£", "").replace(",", "") :
                "0.00";

        presenter.onTipEntered(serverId, serverName, tipAmount);
    }

    @Override
    public void showLoading() {
        Animation anim;
        anim = AnimationUtils.loadAnimation(this, R.anim.fade_out);
        binding.mainLayout.startAnimation(anim);
        binding.mainLayout.setVisibility(View.GONE);

        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }

        binding.loadingView.setVisibility(View.VISIBLE);
        binding.submitButton.setVisibility(View.GONE);
    }

    @Override
    public void hideLoading() {
        Animation anim;
        anim = AnimationUtils.loadAnimation(this, R.anim.fade_out);
        binding.loadingView.startAnimation(anim);
        binding.loadingView.setVisibility(View.GONE);

        if (getSupportActionBar() != null) {
            getSupportActionBar().show();
        }

        binding.mainLayout.setVisibility(View.VISIBLE);
        binding.submitButton.setVisibility(View.VISIBLE);
    }

    @Override
    public void onRefresh() {
        if (getSupportActionBar() != null) {
            getSupportActionBar().setSubtitle(
                    AppHelper.formatCreditBalance(this));
        }
    }

    @Override
    public void finishWithZeroTip() {
        Intent returnIntent = new Intent();
        // Returns a tip of 0.0 with no server details.
        returnIntent.putExtra("selected_tip", Double.valueOf("0.00"));
        setResult(Activity.RESULT_OK, returnIntent);
        finish();
    }

    @Override
    public void finishWithResult(int serverId, String serverName, String tipAmount) {
        Intent returnIntent = new Intent();

        // Server id and name are added only for a positive id, so a caller finds no "id" extra
        // when no server was chosen.
        if (serverId > 0) {
            returnIntent.putExtra("id", serverId);
            returnIntent.putExtra("staff_first_name", serverName);
        }

        // Parses the plain amount built by submitWithTip, for example "1234.56".
        returnIntent.putExtra("selected_tip", Double.valueOf(tipAmount));
        setResult(Activity.RESULT_OK, returnIntent);
        finish();
    }

    @Override
    public void onBackPressed() {
        // Notifies the presenter, then lets the default back handling finish the screen.
        presenter.onLeave();
        super.onBackPressed();
    }
}
