/*
 * Shows a waiting screen for a request to join another user's tab, built from the owner name,
 * avatar URL, venue name and tab id passed as launch extras. Approval reaches the screen as a
 * local "join-tab-approved" broadcast, which is received only between onStart and onStop;
 * RefreshJoinTask also sends that broadcast after a pull-to-refresh finds the membership
 * confirmed. CancelJoinTask withdraws the request after the user confirms a dialog, and both tasks
 * report failures through showError. The tabLoaded flag, read and set by the receiver, keeps the
 * tab from being opened more than once.
 */
package com.peltevio.activity;

import app.api.ApiException;
import app.api.UserApi;
import app.api.UserTabApi;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.Toolbar;
import android.view.ContextThemeWrapper;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import app.repository.TabStore;
import app.repository.UserStore;
import app.repository.UserTabStore;

import app.notification.JoinRejectedHandler;

import com.peltevio.R;
import com.peltevio.pojo.Tab;
import com.peltevio.pojo.UserTab;
import com.peltevio.view.FontManager;

import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import android.support.v4.content.LocalBroadcastManager;

public class PendingJoinTab extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener, View.OnClickListener {

    /**
     * Launch values read once in onCreate; setupViews and showCancelDialog format them into text,
     * so they must be set before setupViews runs.
     */
    private String venueName;
    private String tabOwnerName;
    private String tabOwnerImageUrl;
    private int tabId;
    private Button cancelButton;

    private SwipeRefreshLayout swipeRefresh;

    /**
     * Set once a tab has been opened from the receiver and never cleared, so later approval
     * broadcasts are ignored.
     */
    private boolean tabLoaded = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pending_join_activity);

        // getExtras() is used without a null check, so the activity must be started with extras; a
        // missing tab_id reads as 0.
        venueName = getIntent().getExtras().getString("venue_name");
        tabOwnerName = getIntent().getExtras().getString("tab_owner_name");
        tabOwnerImageUrl = getIntent().getExtras().getString("tab_owner_imageurl");
        tabId = getIntent().getExtras().getInt("tab_id");

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(venueName);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }

        setupViews();
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Pairs with the unregister in onStop, so approvals broadcast while the screen is stopped
        // are not received here.
        registerTabApprovedReceiver();
    }

    @Override
    protected void onStop() {
        super.onStop();

        unregisterTabApprovedReceiver();
    }

    private void registerTabApprovedReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("join-tab-approved");
        LocalBroadcastManager.getInstance(this).registerReceiver(tabApprovedReceiver, filter);
    }

    private void unregisterTabApprovedReceiver() {
        if (tabApprovedReceiver != null) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(tabApprovedReceiver);
        }
    }

    private BroadcastReceiver tabApprovedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The tab id comes from the activity's own launch intent, not from the broadcast
            // intent, so a broadcast sent with no extras still works.
            Bundle extras = getIntent().getExtras();
            if (extras != null) {
                int tabId = extras.getInt("tab_id");
                TabStore tabStore = new TabStore();
                // When the local store has no tab with this id, the user's current tab is opened
                // instead; either branch sets tabLoaded, so only the first broadcast takes effect.
                Tab tab = tabStore.findById(tabId);
                if (tab != null && !tabLoaded) {
                    openTabAndMaybeFinish(tab, true);
                    tabLoaded = true;
                } else if (!tabLoaded) {
                    tab = tabStore.findCurrentUserTab();
                    openTabAndMaybeFinish(tab, true);
                    tabLoaded = true;
                }
            }
        }
    };

    private void setupViews() {
        String tabOwnerNameTranslation = getString(R.string.tab_owner_name);
        String tabOwnerNameText = String.format(tabOwnerNameTranslation, tabOwnerName);

        TextView tabOwnerNameView = (TextView) findViewById(R.id.tab_owner_name);
        TextView pendingMessageTitleView = (TextView) findViewById(R.id.pending_message_title);
        TextView pendingMessageView = (TextView) findViewById(R.id.pending_message);
        cancelButton = (Button) findViewById(R.id.cancel_join_request_btn);
        CircleImageView avatar = (CircleImageView) findViewById(R.id.tab_owner_avatar);

        cancelButton.setTypeface(FontManager.loadSemiboldTypeface(this));
        cancelButton.setOnClickListener(this);

        pendingMessageTitleView.setTypeface(FontManager.loadSemiboldTypeface(this));
        pendingMessageView.setTypeface(FontManager.loadSemiboldTypeface(this));

        // Drops the last two characters of the owner name, so a 7-character name gives its first
        // 5; tabOwnerName must be non-null and at least 2 characters long or substring throws.
        String firstName = tabOwnerName.substring(0, tabOwnerName.length() - 2);
        String text = getString(R.string.pending_message);
        String pendingMessageText = String.format(text, firstName);

        // setLetterSpacing exists only from API 21, so older devices keep the default spacing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            pendingMessageTitleView.setLetterSpacing(0.2f);
        }

        // The account icon is shown while the avatar loads and if loading fails, and fit() scales
        // the image to the view's size.
        Picasso.with(this)
                .load(tabOwnerImageUrl)
                .tag(this)
                .placeholder(R.drawable.accounticon)
                .error(R.drawable.accounticon)
                .fit()
                .into(avatar);

        tabOwnerNameView.setText(tabOwnerNameText);
        tabOwnerNameView.setTypeface(FontManager.loadLightTypeface(this));
        pendingMessageView.setText(pendingMessageText);

        swipeRefresh = (SwipeRefreshLayout) findViewById(R.id.pending_swipe_refresh);
        swipeRefresh.setOnRefreshListener(this);
        swipeRefresh.setColorSchemeResources(R.color.warm_purple);
        swipeRefresh.setEnabled(true);
    }

    @Override
    public void onRefresh() {
        // The swipe gesture stays disabled until RefreshJoinTask's onPostExecute re-enables it, so
        // a second refresh can't start while one runs.
        new RefreshJoinTask().execute();
        swipeRefresh.setEnabled(false);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.cancel_join_request_btn:
                showCancelDialog();
                break;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every menu item is reported as handled, but only the home arrow acts, closing the
        // screen.
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
        }

        return true;
    }

    /**
     * Flips spinner and cancel button together based on the spinner's current visibility, so calls
     * must come in pairs: CancelJoinTask shows it in onPreExecute and hides it only on failure,
     * since success finishes the activity.
     */
    private void toggleSpinner() {
        ProgressBar spinner = (ProgressBar) findViewById(R.id.spinner);
        if (spinner.getVisibility() == View.GONE) {
            spinner.setVisibility(View.VISIBLE);
            spinner.bringToFront();
            cancelButton.setEnabled(false);
        } else {
            spinner.setVisibility(View.GONE);
            cancelButton.setEnabled(true);
        }
    }

    private class CancelJoinTask extends AsyncTask<Void, Void, Boolean> {

        /**
         * Carries the exception from the background thread to onPostExecute; it stays null when
         * the failure was a missing membership row, which showError then shows as the generic
         * error text.
         */
        ApiException error;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            toggleSpinner();
        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            try {
                UserTabApi userTabApi = new UserTabApi(PendingJoinTab.this);
                UserTabStore userTabStore = new UserTabStore();

                // Looks up the membership row for this tab and the current user, then asks the API
                // to cancel it by that row's id. Without a row there is nothing to cancel, which
                // is reported as a failure.
                UserTab currentUserTab =
                        userTabStore.findByTabAndUser(tabId, new UserStore().findCurrentUser().getId());
                if (currentUserTab == null) {
                    return false;
                }
                userTabApi.cancelUserTab(currentUserTab.getId());

                return true;
            } catch (ApiException e) {
                error = e;
            }

            return false;
        }

        @Override
        protected void onPostExecute(Boolean success) {
            if (success) {
                // Closing the screen is the only feedback for a successful cancel.
                finish();
            } else {
                toggleSpinner();
                showError(error);
            }
        }
    }

    private void showCancelDialog() {
        String cancelMessageTemplate = getString(R.string.cancel_confirm_join_message);
        // The template receives the owner name first and the venue name second.
        String cancelMessage = String.format(cancelMessageTemplate, tabOwnerName, venueName);

        new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.AlertDialogCustom))
                .setTitle(R.string.cancel_confirm_join_title)
                .setMessage(cancelMessage)
                .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // The cancel request starts only from the positive button; the negative
                        // button just dismisses the dialog.
                        new CancelJoinTask().execute();
                    }
                })
                .setNegativeButton(R.string.no, null)
                .show();
    }

    public class RefreshJoinTask extends AsyncTask<Void, Void, Boolean> {

        ApiException error;

        @Override
        protected Boolean doInBackground(Void... voids) {
            try {
                // Only sends a location update with a null location; the membership status itself
                // is read from the local store in onPostExecute.
                new UserApi(PendingJoinTab.this).updateMyLocation((Location) null);
                return true;
            } catch (ApiException e) {
                error = e;
            }

            return false;
        }

        @Override
        protected void onPostExecute(Boolean success) {
            super.onPostExecute(success);

            // Both calls come before the outcome check, so the indicator stops and the gesture
            // returns whether the call succeeded or not.
            swipeRefresh.setEnabled(true);
            swipeRefresh.setRefreshing(false);

            if (success) {
                UserTabStore userTabStore = new UserTabStore();
                UserTab userTab = userTabStore.findByTabAndUser(tabId, new UserStore().findCurrentUser().getId());

                if (userTab != null) {
                    if (userTab.isConfirmed()) {
                        // A confirmed row raises the same broadcast the receiver handles, so
                        // approval found by a refresh opens the tab through the same path and
                        // tabLoaded guard, provided the screen is still started.
                        LocalBroadcastManager.getInstance(PendingJoinTab.this).sendBroadcast(new Intent("join-tab-approved"));
                    }
                    else if (userTab.isDenied()) {
                        // A denied row is handed to JoinRejectedHandler with 0 and the row's id; a
                        // row that is neither confirmed nor denied, or no row at all, leaves the
                        // screen waiting.
                        new JoinRejectedHandler(PendingJoinTab.this, 0, userTab.getId()).handle();
                    }
                }
            } else {
                showError(error);
            }
        }
    }

    private void showError(ApiException e) {
        // A null exception gives the generic error text; either message is then placed into the
        // error_with_message template.
        String errorMessage = e == null ? getString(R.string.error) : e.getMessage();
        String titleTranslation = getString(R.string.error_with_message);
        String title = String.format(titleTranslation, errorMessage);

        // No dialog is built for an activity that is already finishing.
        if (!isFinishing()) {
            new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.AlertDialogCustom))
                    .setTitle(R.string.error)
                    .setMessage(title)
                    .setPositiveButton(R.string.ok, null)
                    .show();
        }
    }
}
