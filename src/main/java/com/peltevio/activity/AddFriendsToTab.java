/*
 * Asks the API for users near a location, then fills a selectable grid with the user ids that
 * UserTabStore lists for the tab. The chosen users can be added to the tab, or anyone can be
 * invited through a shared Branch short link. Three AsyncTasks do the network work in
 * doInBackground and update the spinner, buttons and grid in onPostExecute. LoadNearbyUsersTask
 * runs on every onStart and on pull-to-refresh, guarded by isLoading. AddSelectedUsersTask adds
 * each selected id and then finishes or reports failures. InviteTask creates an invitation code
 * and builds the link object. The tab id, location and venue name come from the launching intent.
 */
package com.peltevio.activity;

import app.api.ApiException;
import app.api.TabApi;
import app.api.UserApi;
import app.repository.UserStore;
import app.repository.UserTabStore;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.Toolbar;
import android.view.ContextThemeWrapper;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.peltevio.R;
import com.peltevio.pojo.User;
import com.peltevio.pojo.UserTab;
import com.peltevio.util.AppHelper;
import com.peltevio.util.BranchPrefs;
import com.peltevio.util.ScreenTracker;
import com.peltevio.view.FontManager;
import com.peltevio.view.NearbyUsersGridView;

import android.support.v4.content.ContextCompat;
import io.branch.indexing.BranchUniversalObject;
import io.branch.referral.Branch;
import io.branch.referral.BranchError;
import io.branch.referral.util.LinkProperties;

import java.util.ArrayList;
import java.util.List;

/**
 * Lets the user add nearby users to a tab or invite others through a shared link.
 */
public class AddFriendsToTab extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener {

    /**
     * location, venueName and tabId are filled by readIntentExtras at the end of onCreate, before
     * onStart launches the first load.
     */
    private Location location;
    private String venueName;
    /**
     * Stays null until the first successful load. inviteFriendsButtonPressed checks this field and
     * shows a wait dialog instead.
     */
    private NearbyUsersGridView nearbyUsersGrid;
    /**
     * True from LoadNearbyUsersTask's onPreExecute until its onPostExecute. onRefresh reads it to
     * avoid starting a second load.
     */
    private boolean isLoading;
    private SwipeRefreshLayout refreshLayout;
    private ProgressBar progressBar;
    private Button inviteFriendsButton;
    private Button inviteOtherButton;
    /**
     * Defaults to 0 when the intent carries no tab_id extra.
     */
    private int tabId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_friends);
        progressBar = (ProgressBar) findViewById(R.id.progress_spinner);

        /** 1. set custom toolbar **/
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            /** 2. set toolbar title from string values xml **/
            getSupportActionBar().setTitle(getString(R.string.add_cake_friends));
            /** 3. show back button **/
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }

        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh);
        refreshLayout.setOnRefreshListener(this);

        inviteFriendsButton = (Button) findViewById(R.id.invite_friends_button);
        inviteFriendsButton.setTypeface(FontManager.loadSemiboldTypeface(this));
        inviteOtherButton = (Button) findViewById(R.id.invite_other_button);
        inviteOtherButton.setTypeface(FontManager.loadSemiboldTypeface(this));

        readIntentExtras();
    }

    /**
     * Respond to app bar button presses
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Only the up arrow finishes the activity. Other items are consumed without action,
            // since true is always returned.
            case android.R.id.home:
                finish();
                break;
            default:
                break;
        }
        return true;
    }

    private void readIntentExtras() {
        tabId = getIntent().getIntExtra("tab_id", 0);
        // The location is read from the extras bundle, and a missing key gives null.
        location = (Location) getIntent().getExtras().get("location");
        venueName = getIntent().getStringExtra("venue_name");
    }

    @Override
    protected void onStart() {
        // The load runs on every start, including when the user returns from another activity, not
        // only on first creation.
        new LoadNearbyUsersTask().execute();
        super.onStart();
    }

    @Override
    public void onRefresh() {
        // isLoading is only read and written on the main thread, in this method and in the task's
        // onPreExecute and onPostExecute, so this check needs no locking.
        if (isLoading) {
            // a load is already running
            refreshLayout.setRefreshing(false);
        } else {
            refreshLayout.setRefreshing(true);
            new LoadNearbyUsersTask().execute();
        }
    }

    private void loadNearbyUsers() {

        // The grid is looked up on each load and stored in the field, which is what makes
        // nearbyUsersGrid non-null for the button handler.
        nearbyUsersGrid = (NearbyUsersGridView) findViewById(R.id.grid);
        // Ids come from the local UserTabStore for this tab. The API call in doInBackground only
        // decides whether this runs.
        List<UserTab> userTabs = new UserTabStore().listByTab(tabId);
        List<Integer> userIds = new ArrayList<Integer>();
        for (UserTab userTab : userTabs) {
            userIds.add(userTab.getUserId());
        }

        nearbyUsersGrid.setUsers(userIds);
        nearbyUsersGrid.setVisibility(View.VISIBLE);

        LinearLayout emptyLayout = (LinearLayout) findViewById(R.id.empty_layout_message);
        nearbyUsersGrid.setEmptyView(emptyLayout);
    }

    public void inviteFriendsButtonPressed(View view) {
        new ScreenTracker(this).trackEvent(getClass().getSimpleName(), ((Button) view).getText().toString() + " button pressed");
        // Before any load has finished, the grid field is null, so a wait dialog is shown instead
        // of reading a selection.
        if (this.nearbyUsersGrid != null) {
            // An empty selection only prompts the user and starts no task.
            if (this.nearbyUsersGrid.isSelectionEmpty()) {
                new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.AlertDialogCustom))
                        .setTitle(R.string.prompt_select_users_title)
                        .setMessage(R.string.prompt_select_users)
                        .setPositiveButton(R.string.ok, null)
                        .show();
            } else {
                // The grid is disabled so the selection cannot change while AddSelectedUsersTask
                // iterates selectedUserIds on a background thread.
                this.nearbyUsersGrid.setEnabled(false);
                new AddSelectedUsersTask().execute();
            }
        } else {
            showLoadingDialog();
        }
    }

    public void inviteFriendsOtherPressed(View view) {
        new ScreenTracker(this).trackEvent(getClass().getSimpleName(), ((Button) view).getText().toString() + " button pressed");
        // Both buttons are disabled until InviteTask's onPostExecute turns them back on, so a
        // second invite cannot start while one is running.
        if (AppHelper.isNetworkConnected(this)) {
            inviteFriendsButton.setEnabled(false);
            inviteOtherButton.setEnabled(false);
            new InviteTask().execute();
        } else {
            new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.AlertDialogCustom))
                    .setTitle(R.string.connection_error_title)
                    .setMessage(R.string.connection_error)
                    .setNegativeButton(R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    })
                    .setCancelable(true)
                    .show();
        }
    }

    /**
     * Joins short names into an English list: one name alone, two as "A and B", three or more as
     * "A, B and C". Trace for A, B, C: j=0 appends A, j=1 takes the comma branch, and j=2 is last
     * and non-zero, so " and " goes before C. An empty result list gives "".
     */
    private String buildUserNames(ArrayList<Integer> userIds) {
        StringBuilder usernameBulder = new StringBuilder();
        UserStore userStore = new UserStore();
        List<User> users = userStore.findByIds(userIds);
        for (int j = 0; j < users.size(); j++) {
            if (j == users.size() - 1 && j != 0) {
                usernameBulder.append(" and ");
            } else if (users.size() > 2 && j < users.size() - 1 && j != 0) {
                usernameBulder.append(", ");
            }
            usernameBulder.append(users.get(j).getShortName());
        }
        return usernameBulder.toString();
    }

    private void showLoadingDialog() {
        // The dialog is shown only while isActive, a flag this class inherits.
        if (isActive) {
            new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.AlertDialogCustom))
                    .setTitle(R.string.loading_content)
                    .setMessage(R.string.please_wait_load)
                    .setPositiveButton(R.string.ok, null)
                    .show();
        }
    }


    private void showAddFailure(ArrayList<Integer> failedIds, String errorMessage) {
        // No dialog is built once the activity is finishing.
        if (!isFinishing()) {
            // The unable_to_add_user format takes the joined names and then the error text.
            // errorMessage holds only the last failure's message, so several failures show one
            // message.
            String failureWithUsersString = String.format(getResources().getString(R.string.unable_to_add_user), buildUserNames(failedIds), errorMessage);
            new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.AlertDialogCustom))
                    .setTitle(R.string.cannot_add_to_tab)
                    .setMessage(failureWithUsersString)
                    .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // OK also closes the activity, so any failure still ends the screen
                            // after the user has seen it.
                            finish();
                        }
                    })
                    .show();
        }
    }

    private class InviteTask extends AsyncTask<Void, Void, Boolean> {
        /**
         * Assigned whenever doInBackground returns true, which is the only case in which
         * onPostExecute reads it.
         */
        private BranchUniversalObject inviteHandle;
        private User user;

        @Override
        protected Boolean doInBackground(Void... params) {
            Boolean ready = true;
            try {
                // An ApiException, a null code or an empty code all make the task return false,
                // and that leads to showGenericError.
                String inviteCode = new TabApi(AddFriendsToTab.this).createInvitation(tabId);
                if (inviteCode != null && !inviteCode.isEmpty()) {
                    UserStore userStore = new UserStore();
                    user = userStore.findCurrentUser();
                    BranchPrefs branchHelpers = new BranchPrefs(AddFriendsToTab.this);
                    inviteHandle = branchHelpers.buildTabParams(user, tabId, inviteCode);
                } else {
                    ready = false;
                }
            } catch (ApiException e) {
                ready = false;
            }
            return ready;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // SRC_IN recolors the spinner's indeterminate drawable purple while keeping its shape.
            progressBar.getIndeterminateDrawable().setColorFilter(ContextCompat.getColor(AddFriendsToTab.this, R.color.warm_purple), PorterDuff.Mode.SRC_IN);
            progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected void onPostExecute(Boolean invitationReady) {
            super.onPostExecute(invitationReady);
            progressBar.setVisibility(View.GONE);
            // The buttons are re-enabled before the branch, so they come back after a failure too.
            inviteFriendsButton.setEnabled(true);
            inviteOtherButton.setEnabled(true);
            if (invitationReady) {
                // generateShortUrl reports back through a callback. The share sheet opens only
                // from that callback, and nothing is shown when the URL is null or an error is
                // present.
                inviteHandle.generateShortUrl(AddFriendsToTab.this, new LinkProperties(),
                        new Branch.BranchLinkCreateListener() {
                            @Override
                            public void onLinkCreate(String inviteUrl, BranchError error) {
                                if (inviteUrl != null && error == null) {
                                    // The venue name from the intent fills invite_to_tab, and the
                                    // short URL is appended after a space.
                                    String invitationText = String.format(getString(R.string.invite_to_tab), venueName);
                                    Intent intent = new Intent(Intent.ACTION_SEND);
                                    intent.putExtra(Intent.EXTRA_TEXT, invitationText + " " + inviteUrl);
                                    intent.setType("text/plain");
                                    startActivity(Intent.createChooser(intent, "Invite a friend to your tab via..."));
                                }
                            }
                        });
            } else {
                showGenericError();
            }
        }
    }

    private class LoadNearbyUsersTask extends AsyncTask<Void, Void, Boolean> {

        @Override
        protected void onPreExecute() {
            // Set before the background work starts, so an onRefresh that arrives during the load
            // sees it in progress.
            isLoading = true;
            progressBar.getIndeterminateDrawable().setColorFilter(ContextCompat.getColor(AddFriendsToTab.this, R.color.warm_purple), PorterDuff.Mode.SRC_IN);
            progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            boolean result = true;
            try {
                UserApi apiInstance = new UserApi(AddFriendsToTab.this);
                // Only whether this call throws matters here, since the grid is filled afterwards
                // from UserTabStore.
                apiInstance.loadNearbyUsers(location);
            } catch (ApiException e) {
                e.printStackTrace();
                result = false;
            }
            return result;
        }

        @Override
        protected void onPostExecute(Boolean loadedUsers) {
            super.onPostExecute(loadedUsers);
            progressBar.setVisibility(View.GONE);
            isLoading = false;
            // Ends the pull-to-refresh indicator whatever the outcome.
            refreshLayout.setRefreshing(false);

            if (loadedUsers) {
                loadNearbyUsers();
                // The add button is enabled only after a successful load.
                inviteFriendsButton.setEnabled(true);
            } else {
                showConnectionError();
            }
        }
    }

    private class AddSelectedUsersTask extends AsyncTask<Void, Void, Boolean> {

        /**
         * Ids whose addUserToTab call threw, rebuilt fresh in each doInBackground run.
         */
        private ArrayList<Integer> failedIds;
        private String errorMessage;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            progressBar.getIndeterminateDrawable().setColorFilter(ContextCompat.getColor(AddFriendsToTab.this, R.color.warm_purple), PorterDuff.Mode.SRC_IN);
            progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            failedIds = new ArrayList<Integer>();

            // Users are added one request at a time. A failure is recorded and the loop carries
            // on, so one failed id does not stop the rest.
            for (Integer id : nearbyUsersGrid.selectedUserIds) {
                try {
                    TabApi tabsApi = new TabApi(AddFriendsToTab.this);
                    tabsApi.addUserToTab(tabId, id.intValue());
                } catch (ApiException e) {
                    failedIds.add(id);
                    // Each failure overwrites errorMessage, so it ends with the last failure's
                    // message.
                    errorMessage = e.getLocalizedMessage();
                }
            }
            // Always true. The outcome is carried in failedIds instead.
            return true;
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            progressBar.setVisibility(View.GONE);

            // Any failure shows a dialog whose OK button also finishes the activity.
            if (failedIds.size() > 0) {
                showAddFailure(failedIds, errorMessage);
            } else {
                finish(); // all selected users were added
            }
        }
    }
}
