/*
 * Shows the signed-in user's account tab: profile fields, avatar, VIP border, balance, referrals
 * and an unread-conversation badge, plus buttons to other screens and a sign-out confirmation. The
 * profile is always read fresh from UserStore and pushed into the views by bindUser. bindUser runs
 * when the view is built, when LoadCreditsTask reports back through onRefresh, and when an
 * activity started for result returns RESULT_OK. The Intercom client feeds the badge twice: once
 * when the views are built, and then through onCountUpdate for later changes.
 */
package com.peltevio.navigation;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.ContextThemeWrapper;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import app.callback.RefreshCallback;

import app.repository.UserStore;

import com.peltevio.R;
import com.peltevio.activity.About;
import com.peltevio.activity.Introduction;
import com.peltevio.activity.PaymentHistory;
import com.peltevio.activity.PaymentMethods;
import com.peltevio.activity.UserProfile;
import com.peltevio.pojo.User;
import com.peltevio.util.AppHelper;
import com.peltevio.util.MoneyFormat;
import com.peltevio.util.ScreenTracker;
import com.peltevio.view.FontManager;

import app.image.ImageLoader;

import app.task.LoadCreditsTask;

import android.support.v4.content.ContextCompat;

import de.hdodenhof.circleimageview.CircleImageView;

import io.intercom.android.sdk.Intercom;
import io.intercom.android.sdk.UnreadConversationCountListener;

public class AccountFragment extends BaseTabFragment implements View.OnClickListener, RefreshCallback, UnreadConversationCountListener {

    /**
     * Set in initViews and written again by onCountUpdate, so the listener must not fire before
     * the views exist.
     */
    private TextView unreadCountView;
    private TextView emailView;
    private TextView phoneView;
    private TextView genderView;
    private TextView ageView;
    private CircleImageView avatarView;
    private ImageView vipBorderView;
    private TextView referralsView;
    private TextView balanceView;

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_my_account;
    }

    @Override
    protected String getScreenName() {
        return getString(R.string.account);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Without this the fragment's onCreateOptionsMenu is never called, so the edit action
        // would not appear.
        setHasOptionsMenu(true);
        FontManager.applyFonts(getActivity(), view.getRootView());
        initViews(view);
        // Registered after initViews so that any onCountUpdate callback finds unreadCountView
        // already assigned.
        Intercom.client().addUnreadConversationCountListener(this);
    }

    private void initViews(View view) {
        balanceView = (TextView) view.findViewById(R.id.cake_credit);
        referralsView = (TextView) view.findViewById(R.id.referrals);
        Button paymentMethodsButton = (Button) view.findViewById(R.id.payment_methods_btn);
        Button paymentHistoryButton = (Button) view.findViewById(R.id.payment_history_btn);
        Button signOutButton = (Button) view.findViewById(R.id.sign_out_btn);
        Button inboxButton = (Button) view.findViewById(R.id.inbox_btn);
        Button aboutButton = (Button) view.findViewById(R.id.about_btn);

        unreadCountView = (TextView) view.findViewById(R.id.inbox_unread_count);

        // Seeds the badge with the current count, because the listener only reports later changes;
        // a count of 0 hides the badge.
        int unreadConversations = Intercom.client().getUnreadConversationCount();
        unreadCountView.setText(String.valueOf(unreadConversations));
        unreadCountView.setVisibility(unreadConversations > 0 ? View.VISIBLE : View.GONE);

        emailView = (TextView) view.findViewById(R.id.email);
        genderView = (TextView) view.findViewById(R.id.gender);
        phoneView = (TextView) view.findViewById(R.id.phone_number);
        ageView = (TextView) view.findViewById(R.id.age);
        avatarView = (CircleImageView) view.findViewById(R.id.profile_image);
        vipBorderView = (ImageView) view.findViewById(R.id.vip_border);

        paymentMethodsButton.setOnClickListener(this);
        paymentHistoryButton.setOnClickListener(this);
        signOutButton.setOnClickListener(this);
        inboxButton.setOnClickListener(this);
        aboutButton.setOnClickListener(this);

        // Runs last, because bindUser writes to every view field found above.
        bindUser(new UserStore().findCurrentUser());
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.my_account_menu, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;
        switch (item.getItemId()) {
            case R.id.action_edit:
                // Request code 2314 is matched in onActivityResult, which rebinds the profile
                // after an edit returns RESULT_OK.
                startActivityForResult(new Intent(getActivity(), UserProfile.class), 2314);
                result = true;
                break;

            default:
                result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    /**
     * Assumes currentUser is non-null. Each optional field has two looks: the user's value in
     * white, or the placeholder string in dusty_lavender.
     */
    private void bindUser(User currentUser) {
        // When there is no image URL, nothing is loaded and the avatar keeps whatever the layout
        // shows; a failed load falls back to accounticon.
        if (AppHelper.isNotEmpty(currentUser.getImageUrl())) {
            ImageLoader.with(getActivity()).load(currentUser.getImageUrl())
                    .error(R.drawable.accounticon)
                    .placeholder(R.drawable.accounticon)
                    .fit().into(avatarView);
        }

        emailView.setText(currentUser.getEmail());

        // A formatted number containing the text "null" is treated as no phone number. Otherwise
        // the raw number is shown when the dial code is null, and the formatted one when a dial
        // code exists.
        if (!currentUser.getFormattedPhoneNumber().contains("null")) {
            phoneView.setTextColor(ContextCompat.getColor(getContext(), R.color.white));
            if (currentUser.getDialCode() == null) {
                phoneView.setText(currentUser.getPhoneNumber());
            } else {
                phoneView.setText(currentUser.getFormattedPhoneNumber());
            }
        } else {
            phoneView.setText(getString(R.string.phone_number));
            phoneView.setTextColor(ContextCompat.getColor(getContext(), R.color.dusty_lavender));
        }
        if (currentUser.getGender() != null) {
            // Only "M" maps to Male; any other non-null value, such as "F", shows Female.
            genderView.setText(currentUser.getGender().equals("M") ? " \u2022 Male \u2022 " : " \u2022 Female \u2022 ");
            genderView.setTextColor(ContextCompat.getColor(getContext(), R.color.white));
        } else {
            genderView.setText(getString(R.string.gender));
            genderView.setTextColor(ContextCompat.getColor(getContext(), R.color.dusty_lavender));
        }
        if (currentUser.getAge() != null) {
            ageView.setText(currentUser.getAge());
            ageView.setTextColor(ContextCompat.getColor(getContext(), R.color.white));
        } else {
            ageView.setText(getString(R.string.age));
            ageView.setTextColor(ContextCompat.getColor(getContext(), R.color.dusty_lavender));
        }
        if (currentUser.isVip()) {
            vipBorderView.setVisibility(View.VISIBLE);
        }
        // The balance goes through MoneyFormat.formatPounds, so the shown text follows that
        // formatter rather than the raw number.
        balanceView.setText(MoneyFormat.formatPounds().format(currentUser.getBalance()));
        referralsView.setText(String.valueOf(currentUser.getReferrals()));
    }

    @Override
    public void onCountUpdate(int count) {
        // Mirrors initViews: at 0 the badge is hidden, but its text is still updated.
        unreadCountView.setVisibility(count > 0 ? View.VISIBLE : View.GONE);

        unreadCountView.setText(String.valueOf(count));
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            // Runs every time the tab becomes visible; the task reports back through onRefresh
            // with this fragment as the RefreshCallback.
            new LoadCreditsTask(getActivity(), this).execute();
        }
    }

    @Override
    public void onRefresh() {
        // The credits task can finish before the view exists or after it is gone, because
        // setUserVisibleHint may fire outside the view's lifetime; without this guard bindUser
        // would touch null views.
        if (isAdded() && getView() != null) {
            bindUser(new UserStore().findCurrentUser());
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.inbox_btn:
                // Only the inbox button records an analytics event before the action.
                new ScreenTracker(getActivity()).trackEvent("MyAccount", "Inbox button pressed");
                Intercom.client().displayConversationsList();
                break;

            case R.id.payment_methods_btn:
                startActivity(new Intent(getActivity(), PaymentMethods.class));
                break;

            case R.id.payment_history_btn:
                startActivity(new Intent(getActivity(), PaymentHistory.class));
                break;

            case R.id.about_btn:
                startActivity(new Intent(getActivity(), About.class));
                break;

            case R.id.sign_out_btn:
                signOut();
                break;
        }
    }

    private void signOut() {
        // A dialog cannot attach to an activity that is already finishing, so the confirmation is
        // skipped in that case.
        if (!getActivity().isFinishing()) {
            final String name = new UserStore().findCurrentUser().getFullName();
            ContextThemeWrapper context = new ContextThemeWrapper(getActivity(), R.style.AlertDialogCustom);
            new AlertDialog.Builder(context)
                    .setTitle(name)
                    .setMessage(R.string.sign_out_confirm_message)
                    .setPositiveButton(R.string.sign_out, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            AppHelper helper = new AppHelper();
                            // Logs out before starting Introduction, so the new screen starts
                            // without the old session.
                            helper.logout(getActivity());

                            Intent intent = new Intent(getActivity(), Introduction.class);
                            // NEW_TASK with SINGLE_TOP starts Introduction as a fresh entry point,
                            // and finish() then removes this activity from the back stack.
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                            startActivity(intent);
                            getActivity().finish();
                        }
                    }).setNegativeButton(R.string.cancel, null).show();
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Both request codes, 2314 from the profile editor and 5000, rebind the same way on
        // RESULT_OK; every other result leaves the views unchanged.
        if (requestCode == 2314 && resultCode == Activity.RESULT_OK) {
            bindUser(new UserStore().findCurrentUser());
        } else if (requestCode == 5000 && resultCode == Activity.RESULT_OK) {
            bindUser(new UserStore().findCurrentUser());
        }
    }

}
