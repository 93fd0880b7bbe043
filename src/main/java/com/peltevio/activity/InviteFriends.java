/*
 * Shows the signed-in user's referral code and lets them copy it, share it with a generated short
 * link, or replace it with a code of their own, acting as the view that InviteFriendsPresenter
 * drives. User actions such as taps, the keyboard's Done key and dialog buttons are forwarded to
 * the presenter, which answers by calling this activity's InviteFriendsView methods
 * (showReferralCode, shareReferralCode, copyReferralCode, editReferralCode, the dialogs and the
 * loading state). Those callbacks rely on the views that initViews looks up, and the dialog
 * callbacks do nothing while the inherited isActive flag is false.
 */
package com.peltevio.activity;

import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.ContextThemeWrapper;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.api.ApiException;

import app.presenter2.InviteFriendsPresenter;

import views.InviteFriendsView;

import com.peltevio.R;
import com.peltevio.app.CakeSettings;
import com.peltevio.pojo.User;
import com.peltevio.util.AppHelper;
import com.peltevio.util.BranchPrefs;
import com.peltevio.util.ScreenTracker;
import com.peltevio.view.FontManager;
import com.venmo.view.TooltipView;

import io.branch.referral.Branch;
import io.branch.referral.BranchError;
import io.branch.referral.util.LinkProperties;

public class InviteFriends extends BaseActivity implements
        View.OnClickListener, View.OnFocusChangeListener, TextView.OnEditorActionListener
        , InviteFriendsView {

    private TextView descriptionView;
    private EditText refCodeInput;
    private Button shareButton;
    private CakeSettings userSession;
    private LinearLayout refCodeView;
    private LinearLayout loadingViews;
    /**
     * Created when the field initialisers run, with this activity as its view, so the presenter
     * exists before onCreate forwards anything to it.
     */
    InviteFriendsPresenter presenter = new InviteFriendsPresenter(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_invite_friends);

        // Runs after setContentView, so any view lookups the presenter triggers can find the
        // layout's views.
        presenter.onViewCreated();
        presenter.loadBalance(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Called after super.onStop, unlike Launch, which calls its presenter before super.onStop.
        presenter.onStop();
    }

    @Override
    public void setupActionBar() {
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));

        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(getString(R.string.my_referral_code));
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            // This starting subtitle comes from AppHelper; setCreditSubtitle later replaces it
            // with the credit label, a colon and the presenter's value.
            getSupportActionBar().setSubtitle(AppHelper.formatCreditBalance(this));
        }
    }

    @Override
    public void initViews() {
        refCodeView = (LinearLayout) findViewById(R.id.ref_code_view);
        loadingViews = (LinearLayout) findViewById(R.id.if_loading_views);
        refCodeInput = (EditText) findViewById(R.id.ref_code);
        refCodeInput.setTypeface(FontManager.loadLightTypeface(this));
        refCodeInput.setOnEditorActionListener(this);
        refCodeInput.setOnFocusChangeListener(this);
        // With no key listener the field shows the code but ignores typing. editReferralCode's
        // setInputType call installs a key listener again, which makes the field editable.
        refCodeInput.setKeyListener(null);

        // The filters run in array order: codeFilter rejects any insertion holding a character
        // that is not a letter or digit, then LengthFilter trims what is left so the text never
        // passes 15 characters. For example, pasting "AB-12" inserts nothing, while
        // "ABCDEFGHIJKLMNOPQ" is cut to its first 15 letters.
        InputFilter[] filterArray = new InputFilter[2];
        filterArray[0] = codeFilter;
        filterArray[1] = new InputFilter.LengthFilter(15);

        refCodeInput.setFilters(filterArray);

        userSession = new CakeSettings(this);
        descriptionView = (TextView) findViewById(R.id.description);
        descriptionView.setTypeface(FontManager.loadLightTypeface(this));

        shareButton = (Button) findViewById(R.id.share_code_button);
        shareButton.setOnClickListener(this);
    }

    @Override
    public void showChangeReferralButton() {
        ((TextView) findViewById(R.id.change_ref_btn)).setVisibility(View.VISIBLE);
    }

    @Override
    public void onFocusChange(View view, boolean b) {
        if (b) {
            refCodeInput.setCursorVisible(true);
        } else {
            refCodeInput.setCursorVisible(false);
            AppHelper.hideKeyboard(this);
        }
    }

    @Override
    public void showReferralCode(String refCode) {
        refCodeInput.setText(refCode);

        // Replaces the instance made in initViews, so the percentage and credit are read from a
        // fresh settings object each time the code is shown.
        userSession = new CakeSettings(this);

        // The string resource receives the cashback percentage first and the referrer credit
        // second.
        String descStr = String.format(getString(R.string.invite_friends_desc),
                userSession.getReferralCashbackPercentage(), userSession.getReferrerCredit());

        SpannableStringBuilder spanBuilder = new SpannableStringBuilder(descStr);
        int fontColor = ContextCompat.getColor(this, R.color.pastel_orange);
        // The highlight covers the credit text and the currency sign before it, found in the
        // formatted description, so it stays on the credit whatever text comes before it.
        int creditStart = descStr.indexOf(userSession.getReferrerCredit());
        // Example: if the formatted text is "Get $5 credit" and the credit is "5", creditStart is
        // 5 and the span covers indices 4 to 6, which is "$5". Both spans use the same range, so
        // the text is orange and bold together.
        spanBuilder.setSpan(new ForegroundColorSpan(fontColor), creditStart - 1, creditStart + userSession.getReferrerCredit().length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        spanBuilder.setSpan(new StyleSpan(Typeface.BOLD), creditStart - 1, creditStart + userSession.getReferrerCredit().length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);

        // SPANNABLE keeps the colour and bold spans attached to the text the view holds.
        descriptionView.setText(spanBuilder, TextView.BufferType.SPANNABLE);
    }

    @Override
    public void setCreditSubtitle(String subtitle) {
        if (getSupportActionBar() != null) {
            getSupportActionBar().setSubtitle(getString(R.string.credit) + ": " + subtitle);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the home (up) item is handled, and it closes the activity.
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
        }

        // Returns true for every item, including unhandled ones, so any selection counts as
        // consumed.
        return true;
    }

    @Override
    public void onClick(View view) {
        Button pressedBtn;

        switch (view.getId()) {
            case R.id.share_code_button:
                pressedBtn = (Button) view;
                // The analytics event is named from the button's visible text, so changing the
                // label changes the tracked event.
                new ScreenTracker(this).trackEvent(getClass().getSimpleName(), pressedBtn.getText().toString()
                        + " button pressed");

                // The connection state is read here and passed in, so the presenter decides
                // whether to share or report no connection.
                presenter.onShareClicked(AppHelper.isNetworkConnected(this));

                break;
        }
    }

    @Override
    public void shareReferralCode(final User user) {
        // The button stays disabled until the link callback arrives, so repeated taps cannot start
        // several link requests. It is re-enabled at the start of the callback whether or not the
        // link was created.
        shareButton.setEnabled(false);

        new BranchPrefs(this).buildBaseParams(user).generateShortUrl(this, new LinkProperties(), new Branch.BranchLinkCreateListener() {
            @Override
            public void onLinkCreate(String s, BranchError error) {
                shareButton.setEnabled(true);

                // If the link is missing or an error came back, nothing is shared and no message
                // is shown.
                if (s == null || error != null) {
                    return;
                }

                String desc = String.format(getString(R.string.invite_friends_message),
                        user.getReferralCode(), new CakeSettings(InviteFriends.this).getReferralCashbackPercentage());

                // The short link is appended after a space, following the formatted message that
                // holds the code and cashback percentage.
                desc = desc + " " + s;

                Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");

                sharingIntent.putExtra(Intent.EXTRA_TEXT, desc);

                // The chooser asks the user to pick the sharing app every time instead of reusing
                // a default.
                startActivity(Intent.createChooser(sharingIntent, "Invite a friend via..."));
            }
        });
    }

    @Override
    public void onNoConnection() {
        showConnectionError();
    }

    public void refCodeClicked(View view) {
        new ScreenTracker(this).trackEvent(getClass().getSimpleName(), "Referral Code button pressed");
        // The analytics event is tracked before the presenter is told.
        presenter.onCodeClicked();
    }

    @Override
    public void copyReferralCode() {
        ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
        // The copy uses the field's current text, so a code being edited but not yet submitted is
        // what lands on the clipboard.
        ClipData clip = ClipData.newPlainText("label", refCodeInput.getText().toString());
        clipboard.setPrimaryClip(clip);

        final TooltipView copyAlert = (TooltipView) findViewById(R.id.tooltip);
        Animation slideUpAnimation = AnimationUtils.loadAnimation(this, R.anim.slide_up_in_ref_copied);
        final Animation slideDownAnimation = AnimationUtils.loadAnimation(this, R.anim.slide_down_out_ref_copied);

        copyAlert.setVisibility(View.VISIBLE);
        copyAlert.startAnimation(slideUpAnimation);

        // Posted through the field's handler, so it runs on the UI thread after 3000 ms. The
        // tooltip is set to GONE in the same step that starts the slide-down animation.
        refCodeInput.postDelayed(new Runnable() {
            public void run() {
                copyAlert.startAnimation(slideDownAnimation);
                copyAlert.setVisibility(View.GONE);
            }
        }, 3000);
    }

    public void changeReferralCodeClicked(View view) {
        new ScreenTracker(this).trackEvent(getClass().getSimpleName(), "Change referral code button pressed");
        presenter.onChangeCodeClicked();
    }

    @Override
    public void editReferralCode() {
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        refCodeInput.requestFocus();
        // Selecting all means the first typed character replaces the whole current code.
        refCodeInput.selectAll();
        // This input type asks the keyboard for capitals and brings back the key listener that
        // initViews removed.
        refCodeInput.setInputType(InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS);
        imm.showSoftInput(refCodeInput, InputMethodManager.SHOW_IMPLICIT);
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Only the Done action submits the code. Other editor actions are ignored.
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            presenter.onReferralCodeChanged(refCodeInput.getText().toString());
        }

        // Returning false lets the default Done behaviour still run after the presenter is called.
        return false;
    }

    @Override
    public void showUpdateConfirmDialog(final String refCode) {
        // Clearing focus comes before the isActive check, so onFocusChange hides the keyboard even
        // when no dialog is shown.
        refCodeInput.clearFocus();

        if (!isActive) return;

        String message = String.format(getString(R.string.update_referral_code_message), refCode);

        new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.AlertDialogCustom))
                .setTitle(R.string.update_referral_code_title)
                .setMessage(message)
                .setPositiveButton(R.string.submit, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Only the submit button applies the code. Cancel, back or touching
                        // outside leave the code unchanged.
                        presenter.applyReferralCode(InviteFriends.this, refCode);
                    }
                })
                .setNegativeButton(R.string.cancel, null)
                .setCancelable(true)
                .show();
    }

    @Override
    public void showInvalidCodeDialog() {
        if (!isActive) return;

        new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.AlertDialogCustom))
                .setTitle(R.string.referral_code_invalid_title)
                .setMessage(R.string.referral_code_invalid_message)
                .setNegativeButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .setCancelable(true)
                .show();
    }

    @Override
    public void showLoadingState() {
        // One fade-out animation object is started on both the code view and the share button, and
        // each is set to GONE at once.
        final Animation animation = AnimationUtils.loadAnimation(this, R.anim.fade_out);

        refCodeView.startAnimation(animation);
        refCodeView.setVisibility(View.GONE);

        shareButton.startAnimation(animation);
        shareButton.setVisibility(View.GONE);

        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }

        // The loading views appear without an animation, and the action bar is hidden while they
        // show.
        loadingViews.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideLoadingState() {
        final Animation animation = AnimationUtils.loadAnimation(this, R.anim.fade_out);

        loadingViews.startAnimation(animation);
        loadingViews.setVisibility(View.GONE);

        // The code view and button come back without an animation, and only the loading views
        // fade.
        refCodeView.setVisibility(View.VISIBLE);
        shareButton.setVisibility(View.VISIBLE);

        if (getSupportActionBar() != null) {
            getSupportActionBar().show();
        }
    }

    @Override
    public void showUpdateSuccess(String code) {
        if (!isActive) return;

        String message = String.format(getString(R.string.referral_code_update_success_message), code);

        new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.AlertDialogCustom))
                .setTitle(R.string.update_referral_code_title)
                .setMessage(message)
                .setPositiveButton(R.string.ok, null)
                .setCancelable(true)
                .show();
    }

    @Override
    public void showUpdateError(ApiException exception) {
        if (!isActive) return;

        String errorMessage = exception.getLocalizedMessage();
        // A generic message is used when the exception carries no localized message.
        if (errorMessage == null) {
            errorMessage = getString(R.string.error_occurred_message);
        }

        new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.AlertDialogCustom))
                .setTitle(R.string.update_referral_code_title)
                .setMessage(errorMessage)
                .setPositiveButton(R.string.ok, null)
                .setCancelable(true)
                .show();
    }

    // Accepts only letters and digits
    private InputFilter codeFilter = new InputFilter() {
        // Returning an empty string drops the whole inserted range, and returning null accepts it
        // unchanged. isLetterOrDigit follows Unicode, so letters from any script pass. The field
        // is initialised before onCreate runs, so initViews always finds it set.
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            for (int i = start; i < end; i++) {
                if (!Character.isLetterOrDigit(source.charAt(i))) {
                    return "";
                }
            }
            return null;
        }
    };
}
