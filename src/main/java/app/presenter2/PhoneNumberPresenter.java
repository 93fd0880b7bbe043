/*
 * Backs the phone number screen. CountryCodeLoader supplies the country and dial code lists and
 * strips the typed number. submitPhoneNumber shows progress while the loader checks the number
 * with the server. On success the view receives the phone and dial code the loader passes back,
 * and on failure it shows an error message.
 */
package app.presenter2;

import android.content.Context;

import app.api.ApiException;
import app.callback.PairCallback;
import app.presenter.CountryCodeLoader;

import com.peltevio.R;

import contract.EnterPhoneNumberView;

import java.util.ArrayList;

/**
 * Presenter of EnterPhoneNumber: the countries and their dial codes, through CountryCodeLoader,
 * and the request that texts a verification code to the number.
 */
public class PhoneNumberPresenter {
    private final EnterPhoneNumberView view;
    private final CountryCodeLoader loader = new CountryCodeLoader();

    public PhoneNumberPresenter(EnterPhoneNumberView view) {
        this.view = view;
    }

    public void onViewCreated() {
        view.setupToolbar();
        view.setupViews();
    }

    public void onStop() {
    }

    /**
     * The country names, in the same order as getDialCodes.
     */
    public ArrayList<String> getCountryNames(Context context) {
        return loader.loadCountryNames(context);
    }

    /**
     * A dial code is found at the same position as the country picked from getCountryNames.
     */
    public ArrayList<String> getDialCodes(Context context) {
        return loader.loadDialCodes(context);
    }

    /**
     * The typed phone number without plus signs or surrounding spaces.
     */
    public String normalizePhoneNumber(String number) {
        return loader.stripPlus(number);
    }

    /**
     * Asks the server to text a code to the number; the view moves on once it has.
     */
    public void submitPhoneNumber(final Context context, String number, String dialCode) {
        view.showProgress();
        loader.checkPhone(context, number, dialCode, new PairCallback() {
            @Override
            public void onSuccess(String phone, String dial) {
                view.hideProgress();
                // The view gets the values the callback hands back, not the strings that were
                // passed in.
                view.onPhoneNumberSubmitted(phone, dial);
            }

            @Override
            public void onError(ApiException e) {
                view.hideProgress();
                // The loader reports a refusal that came without a message as a null error.
                view.showPhoneError(e != null ? e.getMessage() : context.getString(R.string.phone_number_not_accepted));
            }
        });
    }
}
