/*
 * Collects a phone number and a country dial code and asks PhoneNumberPresenter to submit them.
 * onPhoneNumberSubmitted then opens EnterPhoneCode with the extras that screen reads. The
 * spinner's adapter holds two parallel lists from the presenter, country names and dial codes, and
 * the selected position picks the dial code. Submission comes either from the keyboard's Next
 * action or from submitPhoneNumberClicked, and both first pass the text through
 * normalizePhoneNumber. The extras forwarded depend on journey_type and on whether a token extra
 * is present.
 */
package com.peltevio.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.BaseAdapter;
import android.widget.TextView;

import android.databinding.DataBindingUtil;

import app.databinding.EnterPhoneNumberBinding;
import app.presenter2.PhoneNumberPresenter;

import contract.EnterPhoneNumberView;

import com.peltevio.R;
import com.peltevio.util.ScreenTracker;
import com.peltevio.view.FontManager;

import java.util.ArrayList;

public class EnterPhoneNumber extends BaseActivity implements TextWatcher, TextView.OnEditorActionListener, EnterPhoneNumberView {

    private PhoneNumberPresenter presenter = new PhoneNumberPresenter(this);

    private EnterPhoneNumberBinding binding;

    /**
     * Holds the lists shown by the spinner; submission reads the dial code from it by the
     * spinner's selected position.
     */
    private CountryDialCodeAdapter countryAdapter;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        binding = DataBindingUtil.setContentView(this, R.layout.activity_enter_phone_number);

        presenter.onViewCreated();
    }

    @Override
    public void setupToolbar() {
        setSupportActionBar(binding.toolbar.toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(getString(R.string.phone_number_title));
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
            default:
                break;
        }
        return true;
    }

    @Override
    public void setupViews() {
        binding.title.setTypeface(FontManager.loadLightTypeface(this));
        binding.phoneDesc.setTypeface(FontManager.loadLightTypeface(this));

        // getCountryNames and getDialCodes must return lists of equal length in matching order.
        // The adapter indexes both with one position but sizes itself by the country list.
        countryAdapter = new CountryDialCodeAdapter(this, presenter.getCountryNames(this), presenter.getDialCodes(this));
        binding.dialCodeSpinner.setAdapter(countryAdapter);
        binding.phoneNumberEntry.addTextChangedListener(this);
        binding.phoneNumberEntry.setOnEditorActionListener(this);

        // Preselects United Kingdom by its index in a freshly fetched country list, which must
        // have the same order as the list given to the adapter.
        int index = presenter.getCountryNames(this).indexOf("United Kingdom");
        binding.dialCodeSpinner.setSelection(index);
    }

    @Override
    protected void onStop() {
        super.onStop();
        presenter.onStop();
    }

    @Override
    protected boolean isAccessAllowed() {
        return false;
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Only the Next action submits, and only while the progress spinner is gone, so pressing
        // again during a request does nothing. Returning false leaves the editor's default
        // handling to run as well.
        if(actionId == EditorInfo.IME_ACTION_NEXT) {
            if (binding.progressSpinner.getVisibility() == View.GONE) {
                new ScreenTracker(this).trackEvent(getClass().getSimpleName(), "Next on keyboard button pressed");
                // The number goes through normalizePhoneNumber. The dial code comes from the
                // spinner's selected position.
                presenter.submitPhoneNumber(this, presenter.normalizePhoneNumber(binding.phoneNumberEntry.getText().toString()), countryAdapter.getDialCodeAt(binding.dialCodeSpinner.getSelectedItemPosition()));
            }
        }
        return false;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Any edit clears the field error. Submit is enabled for 7 to 15 raw characters: 6 keeps
        // it off, 7 turns it on and 16 turns it off. The Next action in onEditorAction does not
        // apply this length rule.
        binding.phoneNumberEntry.setError(null);
        boolean enabled = s.length() > 6 && s.length() <= 15;
        binding.submitButton.setEnabled(enabled);
    }

    @Override
    public void afterTextChanged(Editable s) {
    }

    /**
     * Caches the two text views of a drop-down row on its tag, so recycled rows skip the
     * findViewById lookups.
     */
    static class DropDownViewHolder {
        TextView countryView;
        TextView dialCodeView;
    }

    /**
     * The closed spinner shows only the dial code, using one row layout, while the open drop-down
     * shows country and dial code together using another.
     */
    private class CountryDialCodeAdapter extends BaseAdapter {
        private ArrayList<String> dialCodes;
        private ArrayList<String> countries;
        private Context context;
        LayoutInflater inflater;

        CountryDialCodeAdapter(Context context, ArrayList<String> countries, ArrayList<String> codes) {
            this.context = context;
            this.inflater = LayoutInflater.from(context);
            this.countries = countries;
            this.dialCodes = codes;
        }

        @Override
        public int getCount() {
            return countries.size();
        }

        @Override
        public Object getItem(int position) {
            return getCountryNameAt(position);
        }

        public String getCountryNameAt(int position) {
            return countries.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Every row reports id 0; dial codes are looked up by position, not by id.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Unlike getDropDownView, this has no holder: it looks up the view and reloads the
            // light typeface on every call.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.dial_code_closed_row, parent, false);
            }
            TextView dialCode = (TextView) convertView.findViewById(R.id.dial_code);
            dialCode.setTypeface(FontManager.loadLightTypeface(context));
            dialCode.setText(dialCodes.get(position));

            return convertView;
        }

        @Override
        public View getDropDownView(int position, View convertView, ViewGroup parent) {
            DropDownViewHolder holder;
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.country_dial_code_row, parent, false);
                holder = new DropDownViewHolder();
                holder.dialCodeView = (TextView) convertView.findViewById(R.id.dial_code);
                holder.countryView = (TextView) convertView.findViewById(R.id.country);
                convertView.setTag(holder);
            } else {
                holder = (DropDownViewHolder) convertView.getTag();
            }

            holder.countryView.setText(countries.get(position));
            holder.dialCodeView.setText(dialCodes.get(position));

            return convertView;
        }

        String getDialCodeAt(int position) {
            return dialCodes.get(position);
        }
    }

    public void submitPhoneNumberClicked(View sender) {
        // Same submission as the Next action but without the progress check; showProgress disables
        // this button for the length of a request.
        new ScreenTracker(this).trackEvent(getClass().getSimpleName(), "Submit phone number clicked");

        presenter.submitPhoneNumber(this, presenter.normalizePhoneNumber(binding.phoneNumberEntry.getText().toString()), countryAdapter.getDialCodeAt(binding.dialCodeSpinner.getSelectedItemPosition()));
    }

    @Override
    public void showProgress() {
        binding.progressSpinner.setVisibility(View.VISIBLE);
        binding.submitButton.setEnabled(false);
    }

    @Override
    public void hideProgress() {
        binding.progressSpinner.setVisibility(View.GONE);
        binding.submitButton.setEnabled(true);
    }

    @Override
    public void onPhoneNumberSubmitted(String number, String dialCode) {
        // Journey 9 passes only the number, the dial code and the journey type. It sets
        // FLAG_ACTIVITY_FORWARD_RESULT so EnterPhoneCode's result goes to this screen's caller,
        // then finishes this screen. Other journeys keep this screen on the stack. They forward
        // either the token, its two boolean flags and the marketing choice, or the first and last
        // name, email, password and marketing choice, in each case with the number and dial code.
        Bundle params = getIntent().getExtras();
        Intent intent = new Intent(this, EnterPhoneCode.class);
        switch (params.getInt("journey_type", 0)) {
            case 9:
                intent.putExtra("dial_code", dialCode);
                intent.putExtra("phone_number", number);
                intent.setFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
                intent.putExtra("journey_type", 9);
                startActivity(intent);
                finish();
                break;
            default:
                if (params.containsKey("token")) {
                    intent.putExtra("is_facebook", params.getBoolean("is_facebook"));
                    intent.putExtra("google", params.getBoolean("google"));
                    intent.putExtra("token", params.getString("token"));
                    intent.putExtra("dial_code", dialCode);
                    intent.putExtra("phone_number", number);
                    intent.putExtra("accepts_marketing", params.getBoolean("accepts_marketing"));
                } else {
                    intent.putExtra("first", params.getString("first"));
                    intent.putExtra("last", params.getString("last"));
                    intent.putExtra("email", params.getString("email"));
                    intent.putExtra("password", params.getString("password"));
                    intent.putExtra("accepts_marketing", params.getBoolean("accepts_marketing"));
                    intent.putExtra("dial_code", dialCode);
                    intent.putExtra("phone_number", number);
                }
                startActivity(intent);
                break;
        }
        // The slide transition runs for both branches.
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    @Override
    public void showPhoneError(String errorMessage) {
        binding.phoneNumberEntry.setError(errorMessage);
    }
}
