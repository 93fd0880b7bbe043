/*
 * Holds the venue and tab a screen works on and runs the tab's server actions off the main thread.
 * Load methods fill the public venue and tab fields from local stores. Opening, removing a member,
 * closing and leaving each start an AsyncTask that calls TabApi. Every task except leaving saves
 * its listener in a field first and reports to it on the main thread. Opening, and removing
 * another member, then read the tab back from the local TabStore. Most methods use tab directly,
 * so loadTab or a successful open must come first. The current user's id is cached after its first
 * lookup.
 */
package app.presenter;

import android.content.Context;
import android.location.Location;
import android.os.AsyncTask;

import app.api.ApiException;
import app.api.TabApi;
import app.callback.CompletionCallback;
import app.callback.TabCallback;
import app.callback.TabStateCallback;
import app.callback.TabUpdateCallback;
import app.repository.PaymentStore;
import app.repository.TabStore;
import app.repository.UserStore;
import app.repository.VenueRepository;

import com.peltevio.pojo.Payment;
import com.peltevio.pojo.Tab;
import com.peltevio.pojo.User;
import com.peltevio.pojo.Venue;
import com.peltevio.util.AppHelper;

import java.util.ArrayList;

public class TabPresenter {
    /**
     * Set by loadVenue. openTab reads its id, so it must be loaded before opening.
     */
    public Venue venue;

    /**
     * Null until loadTab or a successful open. hasTab, isOwner, getOwnerShortName and the leave
     * task check for null; the other tab methods use it directly.
     */
    public Tab tab;

    private TabApi tabService;

    private TabCallback tabListener;

    private TabStateCallback stateListener;

    private CompletionCallback exitListener;

    private TabUpdateCallback refreshListener;

    /**
     * Filled lazily by getUserId; 0 means it has not been looked up yet.
     */
    private int userId;

    private Context context;

    public TabPresenter(Context context) {
        this.context = context;
        // The open, remove and close tasks share this one TabApi.
        tabService = new TabApi(context);
    }

    public void loadVenue(int venueId) {
        VenueRepository repo = new VenueRepository();
        venue = repo.findById(venueId);
    }

    public void loadTab(int tabId) {
        TabStore store = new TabStore();
        tab = store.findById(tabId);
    }

    public User getUser() {
        return new UserStore().findCurrentUser();
    }

    /**
     * Returns an empty string when no tab is loaded, otherwise the owner's short name from the
     * local user store.
     */
    public String getOwnerShortName() {
        if (tab == null) {
            return "";
        }
        UserStore userStore = new UserStore();
        User owner = userStore.findById(tab.getOwnerId());
        return owner.getShortName();
    }

    public boolean hasPayments() {
        // Builds the full list of the tab's payment amounts just to test whether there is at least
        // one.
        return collectPayments().size() > 0;
    }

    private ArrayList<Double> collectPayments() {
        ArrayList<Double> payments = new ArrayList<Double>();
        PaymentStore store = new PaymentStore();
        for (Payment payment : store.listByTab(tab.getId())) {
            payments.add(payment.getPrincipleAmount().doubleValue());
        }
        return payments;
    }

    public void openTab(TabCallback tabListener) {
        this.tabListener = tabListener;
        // venue must already be loaded; its id is the task's only parameter.
        new OpenTabTask().execute(venue.getId());
    }

    public void removeUser(int userId, TabStateCallback stateListener) {
        this.stateListener = stateListener;
        new RemoveUserTask().execute(userId);
    }

    public void removeCurrentUser(TabStateCallback stateListener) {
        this.stateListener = stateListener;
        // Going through getUserId fills the cached id, which RemoveUserTask needs in order to
        // recognise a self-removal.
        new RemoveUserTask().execute(getUserId());
    }

    public Location getLocation() {
        UserStore store = new UserStore();
        User user = store.findCurrentUser();

        // The coordinates come from the current user's latest stored position. OpenTabTask sends
        // this location when it creates a tab.
        Location venueLoc = new Location("tabapp");
        venueLoc.setLatitude(user.getLatestLatitude());
        venueLoc.setLongitude(user.getLatestLongitude());
        return venueLoc;
    }

    public void leaveTab() {
        new LeaveTabTask().execute();
    }

    public boolean hasTab() {
        return tab != null;
    }

    public boolean isOwner() {
        // Returns false without a tab, so the tab reads that canClose makes after this check run
        // only when a tab is loaded.
        return tab != null && getUserId() == tab.getOwnerId();
    }

    private int getUserId() {
        // Zero is treated as not cached, so a user whose id is 0 would be looked up on every call.
        if (userId == 0) {
            UserStore userStore = new UserStore();
            User user = userStore.findCurrentUser();
            userId = user.getId();
        }
        return userId;
    }

    public boolean canClose() {
        // Closing needs ownership, no positive balance and a tab that is not already closed. For
        // example, an owner with a balance of 0 on an open tab gives true.
        return isOwner() && !hasBalance() && !tab.isClosed();
    }

    private boolean hasBalance() {
        return AppHelper.isPositive(tab.getBalance());
    }

    public void reloadTab() {
        TabStore store = new TabStore();
        tab = store.findById(tab.getId());
        // Set only by removeUser or removeCurrentUser, so it is null before either has been
        // called.
        if (stateListener != null) {
            stateListener.onFinished();
        }
    }

    public void refreshTab(TabUpdateCallback refreshListener) {
        this.refreshListener = refreshListener;
        TabStore store = new TabStore();
        tab = store.findById(tab.getId());
        // Reloads synchronously from the local store and notifies at once, before returning.
        this.refreshListener.onUpdated();
    }

    public void closeTab(CompletionCallback listener) {
        exitListener = listener;
        new CloseTabTask().execute();
    }

    private class OpenTabTask extends AsyncTask<Integer, Void, Boolean> {
        ApiException error;

        @Override
        protected Boolean doInBackground(Integer... params) {
            return openInBackground(params);
        }

        // Creates a tab at the venue when none is loaded, otherwise refreshes the loaded one.
        protected Boolean openInBackground(Integer... params) {
            int venueId = params[0];
            try {
                if (tab == null) {
                    // Asks the server to create the tab; the new tab is then looked up in the
                    // local store below.
                    tabService.createTab(venueId, getLocation());
                } else {
                    tabService.getTab(tab.getId());
                }

                TabStore tabStore = new TabStore();
                if (tab == null) {
                    // The created tab is found in the local store by venue, not taken from
                    // createTab.
                    tab = tabStore.findFirstWithUserTab(venueId);
                } else {
                    tab = tabStore.findById(tab.getId());
                }

            } catch (ApiException e) {
                error = e;
            }
            // Success needs both no exception and a tab found locally. A missing tab without an
            // exception still goes to onError, with error null.
            return error == null && tab != null;
        }

        @Override
        protected void onPostExecute(Boolean success) {
            handleResult(success);
        }

        protected void handleResult(Boolean success) {
            if (success) {
                tabListener.onSuccess();
            } else {
                tabListener.onError(error);
            }
        }
    }

    private class RemoveUserTask extends AsyncTask<Integer, Void, Boolean> {
        /**
         * True when the removed user matches the cached current user id; in that case the tab is
         * not reloaded.
         */
        boolean isSelf;

        @Override
        protected Boolean doInBackground(Integer... params) {
            return removeInBackground(params);
        }

        protected Boolean removeInBackground(Integer... params) {
            Integer userId = params[0];
            boolean success;
            try {
                tabService.removeUserFromTab(tab.getId(), userId);
                // Compares against the cached field directly, so this is true only once getUserId
                // has filled it, as removeCurrentUser and isOwner do.
                isSelf = userId == TabPresenter.this.userId;
                success = true;
            } catch (ApiException e) {
                // Failure is only logged; the listener then gets success false and no exception.
                e.printStackTrace();
                success = false;
            }
            return success;
        }

        @Override
        protected void onPostExecute(Boolean success) {
            handleResult(success);
        }

        protected void handleResult(Boolean success) {
            if (success && !isSelf) {
                // After someone else is removed, the tab is reloaded, which calls onFinished
                // before onStateChanged runs below.
                reloadTab();
            }
            stateListener.onStateChanged(success, isSelf);
        }
    }

    /**
     * Asks the server to abandon the loaded tab and reports to the listener saved by closeTab.
     */
    private class CloseTabTask extends AsyncTask<Integer, Void, String> {
        ApiException error;

        @Override
        protected String doInBackground(Integer... params) {
            return closeInBackground(params);
        }

        protected String closeInBackground(Integer... params) {
            String result;

            try {
                tabService.abandonTab(tab.getId());
                result = "Success";
            } catch (ApiException e) {
                error = e;
                result = "error";
            }

            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            handleResult(result);
        }

        protected void handleResult(String result) {
            // The outcome is carried as a string, and only an exact "Success" counts as success.
            if (result.equals("Success")) {
                exitListener.onSuccess();
            } else {
                exitListener.onError(error);
            }
        }
    }

    private class LeaveTabTask extends AsyncTask<Void, Void, Boolean> {
        @Override
        protected Boolean doInBackground(Void... params) {
            return leaveInBackground(params);
        }

        protected Boolean leaveInBackground(Void... params) {
            boolean success;
            try {
                // With no tab loaded, it makes no server call and returns false.
                if (hasTab()) {
                    TabApi tabApi = new TabApi(context);
                    tabApi.confirmAndAddItems(tab.getId());
                    success = true;
                } else {
                    success = false;
                }
            } catch (ApiException e) {
                e.printStackTrace();
                success = false;
            }
            return success;
        }
    }
}
