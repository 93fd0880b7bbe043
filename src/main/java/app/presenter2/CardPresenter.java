/*
 * Runs the add-card screen. It fetches a client token so the view can build its Braintree client,
 * and it checks each card field as it is completed. On submit it checks all fields again and then
 * hands them to the view for tokenizing. saveCard stores the card for a nonce on the server in a
 * background task and reports the new card id to the view. continueJourney then branches on the
 * journey type set earlier through setMode. If setMode was never called, the type stays 0, which
 * falls to the default branch and only returns the card id.
 */
package app.presenter2;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.widget.EditText;

import app.api.ApiException;
import app.api.CardApi;
import app.callback.ErrorCallback;
import app.callback.SimpleCallback;
import app.callback.TabCallback;
import app.callback.TextCallback;
import app.presenter.VenueTasks;
import app.repository.TabStore;
import app.repository.UserStore;

import card.CardDetails;
import card.CardType;
import card.CardUtils;

import com.peltevio.pojo.Tab;
import com.peltevio.pojo.User;
import com.peltevio.util.AppHelper;
import com.tordedex.greencard.views.CardEntryField;
import com.tordedex.greencard.views.CvvEntryField;
import com.tordedex.greencard.views.ExpiryEntryField;

import io.card.payment.CardIOActivity;

import java.util.Calendar;

import views.CardView;

/**
 * Checks the card as it is typed and when it is submitted, saves the Braintree nonce on the server
 * and decides where the add-card screen goes next. The journey types are those the callers send:
 * 1 open a tab, 2 join a tab, 3 accept a tab invitation, 5 registration, 6 join a tab from a link,
 * 7 the card lists, and none from the payment summary; those last two get the new card's id back.
 */
public class CardPresenter implements CardEntryField.CardListener, ExpiryEntryField.ExpiryListener,
        CvvEntryField.CvvListener {

    private CardView view;
    /**
     * One VenueTasks serves the token fetch, the invitation redemption, the user tab confirmation
     * and the join request.
     */
    private VenueTasks tasks = new VenueTasks();
    /**
     * Stays 0 until setMode sets it, and continueJourney reads it only after the card is saved.
     */
    private int journeyType;

    public CardPresenter(CardView view) {
        this.view = view;
    }

    public void initScreen() {
        view.setupActionBar();
        view.setupViews();
    }

    public void setMode(int journeyType) {
        this.journeyType = journeyType;
    }

    /**
     * Fetches the client token the card is tokenized with; without one the screen cannot add a
     * card and closes.
     */
    public void fetchClientToken(Context context) {
        tasks.fetchClientToken(context, new TextCallback() {
            @Override
            public void onRejected(String message) {
                view.showErrorAndFinish(message);
            }

            @Override
            public void onAccepted(String clientToken) {
                view.createBraintreeClient(clientToken);
            }
        });
    }

    public boolean isCardScanningEnabled() {
        // Asks card.io whether this device can read cards with its camera.
        return CardIOActivity.canReadCardWithCamera();
    }

    /**
     * The skip link of the registration journey: on to the venues without a card.
     */
    public void skipCard(Activity activity) {
        continueRegistration(activity);
    }

    public void handleScanAvailability(Activity activity) {
        // The scanner opens only once camera permission is held; otherwise the view is asked to
        // request it.
        if (AppHelper.hasCameraPermission(activity)) {
            view.openCardScanner();
        } else {
            view.requestCameraPermission();
        }
    }

    /**
     * The expiry arrives as MM/YY, so its text is five characters long. The first failing check
     * shows its error and nothing is sent.
     */
    public void submitCard(String cardNumber, String cvv, int expiryLength, String expiryMonth,
                              String expiryYear, String postcode) {
        view.clearErrors();
        CardType cardType = CardUtils.detectCardType(cardNumber);
        // Amex needs 15 digits and every other detected type needs 16, so a 16-digit number
        // detected as Amex fails here and the error shows 15.
        int numberLength = cardType == CardType.AMEX ? 15 : 16;

        if (cardNumber.length() != numberLength) {
            view.showCardNumberLengthError(numberLength);
        } else if (!CardUtils.isValidNumber(cardNumber)) {
            view.showInvalidCardError();
        } else if (expiryLength != 5 || !isExpiryValid(expiryMonth + expiryYear)) {
            view.showExpiryError();
        } else if (cvv.length() != CardUtils.getCvvLength(cardType)) {
            view.showCvvLengthError(CardUtils.getCvvLength(cardType));
        } else if (TextUtils.isEmpty(postcode.trim())) {
            view.showPostcodeError();
        } else {
            // The loading state set here is hidden in this class only when saving fails, in
            // SaveCardTask.
            view.showLoading();
            view.submitCardToBraintree(cardNumber, cvv, expiryMonth, expiryYear, postcode);
        }
    }

    public boolean isAmex(String cardNumber) {
        return CardUtils.detectCardType(cardNumber) == CardType.AMEX;
    }

    /**
     * Called once the saved card has been shown as added.
     */
    public void continueJourney(Context context, int creditCardId, int venueId, int tabId) {
        // Any type without a case, such as the 7 of the card lists or the 0 of the payment
        // summary, returns the card id. tabId is read only by case 2.
        switch (journeyType) {
            case 1:
                view.openViewTab();
                view.closeScreen();
                break;
            case 2:
                joinTab(context, tabId);
                break;
            case 3:
                view.openViewTabFromExtras();
                view.closeScreen();
                break;
            case 5:
                // This cast needs the registration journey's caller to pass an Activity; any other
                // Context throws ClassCastException.
                continueRegistration((Activity) context);
                break;
            case 6:
                // The join waiting from the link is redeemed now that there is a card.
                tasks.redeemInvitation(context, new SimpleCallback() {
                    @Override
                    public void onDone() {
                        view.closeScreen();
                    }
                });
                break;
            default:
                view.returnCardId(creditCardId);
                break;
        }
    }

    /**
     * Saves the card the nonce stands for on the server.
     */
    public void saveCard(Context context, String nonce) {
        // A new task is built on every call, because an AsyncTask instance can execute only once.
        new SaveCardTask(context).execute(nonce);
    }

    /**
     * Accepts the invitation to the user tab with this id; 0 (every journey but the invitation)
     * sends nothing.
     */
    public void acceptInvitation(Context context, int userTabId) {
        // Only a failure reaches the view; a successful confirmation leaves the screen as it is.
        tasks.confirmUserTab(context, userTabId, new ErrorCallback() {
            @Override
            public void onError(String error) {
                view.onErrorOccurred();
            }
        });
    }

    @Override
    public void onCardTypeChanged(CardType cardType) {
        view.onCardTypeChanged(cardType);
        // The banner follows every type change, so it hides again if the number stops looking like
        // Amex.
        if (cardType == CardType.AMEX) {
            view.showAmexBanner();
        } else {
            view.hideAmexBanner();
        }
    }

    @Override
    public void onFieldInvalid(EditText editText) {
        view.showInvalidCardError();
    }

    @Override
    public void onCardComplete(CardDetails cardDetails) {
        view.onCardNumberAccepted();
    }

    @Override
    public void onExpiryComplete(String expiry) {
        // The same check as on submit; the slash in "MM/YY" is stripped inside isExpiryValid.
        if (isExpiryValid(expiry)) {
            view.focusCvv();
        } else {
            view.showExpiryError();
        }
    }

    @Override
    public void onCvvComplete() {
        view.focusPostcode();
    }

    private void continueRegistration(Activity activity) {
        // The venue list needs both the location permission and location switched on; if either is
        // missing, the permission screen opens instead.
        if (AppHelper.hasLocationPermission(activity) && AppHelper.isLocationEnabled(activity)) {
            view.openVenueList();
        } else {
            view.openRequestPermissions();
        }
    }

    private void joinTab(Context context, final int tabId) {
        tasks.requestJoinTab(context, tabId, new TabCallback() {
            @Override
            public void onSuccess() {
                view.openPendingJoinTab();
            }

            @Override
            public void onError(ApiException e) {
                // The owner's name for the error is taken from the locally stored tab and user,
                // found through the tab id given to joinTab.
                Tab tab = new TabStore().findById(tabId);
                User owner = new UserStore().findById(tab.getOwnerId());
                view.onJoinTabError(owner.getShortName());
            }
        });
    }

    /**
     * The month and two-digit year, with or without the slash between them: a real month of this
     * month or later.
     */
    private boolean isExpiryValid(String expiry) {
        // Removing every non-digit lets "08/27" and "0827" both become "0827".
        String digits = expiry.replaceAll("\\D", "");
        if (digits.length() != 4) {
            return false;
        }
        int month = Integer.parseInt(digits.substring(0, 2));
        // The two-digit year is read as a year of the 2000s, so "27" becomes 2027.
        int year = 2000 + Integer.parseInt(digits.substring(2, 4));
        Calendar now = Calendar.getInstance();
        int thisYear = now.get(Calendar.YEAR);
        // Calendar.MONTH counts from 0, so 1 is added to compare it with the typed month.
        int thisMonth = now.get(Calendar.MONTH) + 1;
        // In June 2027, "06/27" passes because a card is good through its own month, "05/27" fails
        // as past, and "13/30" fails the month range.
        return month >= 1 && month <= 12
                && (year > thisYear || (year == thisYear && month >= thisMonth));
    }

    /**
     * Saves the card off the main thread. The error set in doInBackground is read in
     * onPostExecute, which runs afterwards on the main thread.
     */
    private class SaveCardTask extends AsyncTask<String, Void, Integer> {

        private Context context;
        private String error;

        SaveCardTask(Context context) {
            this.context = context;
        }

        @Override
        protected Integer doInBackground(String... params) {
            try {
                return new CardApi(context).addCard(params[0]);
            } catch (ApiException e) {
                // The exception's message is kept as the failure flag, and the id returned is
                // null.
                error = e.getMessage();
                return null;
            }
        }

        @Override
        protected void onPostExecute(Integer creditCardId) {
            // The branch is chosen by whether an error message was kept, not by whether an id came
            // back.
            if (error == null) {
                view.onCardAdded(creditCardId);
            } else {
                view.hideLoading();
                view.onSaveFailed(error);
            }
        }
    }
}
