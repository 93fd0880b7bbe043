/*
 * Checks whether the user may open a tab at one venue and routes to related screens. canOpenTab
 * tests its conditions in a fixed order and, at the first one that fails, shows a themed dialog
 * and returns false; it returns true only when all pass. Both dialog helpers return false so a
 * caller can return their result directly. When no valid card exists, the dialog's positive button
 * starts AddPaymentMethod with the journey data as extras; openViewTab and its variant start
 * ViewTab with the venue id.
 */
package com.peltevio.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.view.ContextThemeWrapper;

import com.peltevio.R;
import com.peltevio.activity.AddPaymentMethod;
import com.peltevio.activity.ViewTab;
import com.peltevio.app.CakeSettings;
import com.peltevio.pojo.Tab;
import com.peltevio.pojo.Venue;

import app.repository.CreditCardStore;
import app.repository.TabStore;

public class VenueTabLauncher {

    private Context context;
    private Venue venue;
    /**
     * Used only by showAddPaymentDialog when isClosed is false, and stays null until setOwnerName
     * is called; it is separate from canOpenTab's ownerName parameter.
     */
    private String ownerName;
    public Tab tab;

    public VenueTabLauncher(Context context, Venue venue) {
        this.context = context;
        this.venue = venue;
    }

    public boolean canOpenTab(final int journeyType, final int venueIndex, final String venueName, final String ownerName) {
        CakeSettings settings = new CakeSettings(context);
        int maxDistance = settings.getVenueNearbyRadius();
        // The order sets which message appears: a user who already has a tab at an inactive venue
        // sees only the one-tab message.
        if (hasOpenTab()) {
            return showErrorDialog(R.string.cannot_open_more_than_one_tab, null);
        } else if (!venue.isActive()) {
            return showErrorDialog(R.string.selected_venue_is_inactive, null);
        } else if (venue.isTooFar(maxDistance)) {
            return showErrorDialog(R.string.you_are_too_far_to_open_tab, null);
        } else if (!new CreditCardStore().hasValidCards()) {
            // isClosed is true here, so the message is formatted with the venue name.
            return showAddPaymentDialog(R.string.open_payment_card_required,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            openAddPaymentMethod(journeyType, venueIndex, venueIndex, venueName, ownerName, "empty");
                        }
                    }, true);
        } else {
            return true;
        }
    }

    /**
     * Each argument goes into one extra under a fixed key: "journey_type", "vi", "tab_id", "vn",
     * "on" and "owner_image".
     */
    public void openAddPaymentMethod(int journeyType, int venueId, int checkedIndex,
                                        String venueName, String ownersName, String ownersImageURL) {
        Intent intent = new Intent(context, AddPaymentMethod.class);
        intent.putExtra("journey_type", journeyType);
        intent.putExtra("vi", venueId);
        intent.putExtra("tab_id", checkedIndex);
        intent.putExtra("vn", venueName);
        intent.putExtra("on", ownersName);
        intent.putExtra("owner_image", ownersImageURL);
        context.startActivity(intent);
    }

    /**
     * A tab belonging to the current user at any venue counts, not only one at this venue.
     */
    private boolean hasOpenTab() {
        Tab openTab = new TabStore().findCurrentUserTab();
        return openTab != null;
    }

    /**
     * A null onClick leaves the OK button to just dismiss the dialog.
     */
    private boolean showErrorDialog(int messageId, DialogInterface.OnClickListener onClick) {
        Resources resources = context.getResources();
        String message = resources.getString(messageId);

        new AlertDialog.Builder(new ContextThemeWrapper(context, R.style.AlertDialogCustom))
                .setTitle(R.string.open_tab)
                .setMessage(message)
                .setPositiveButton(R.string.ok, onClick)
                .show();
        return false;
    }

    public boolean showAddPaymentDialog(int messageId, DialogInterface.OnClickListener onClick,
                                        boolean isClosed) {
        Resources resources = context.getResources();
        String message = resources.getString(messageId);

        // The message resource must hold a format placeholder; on the owner path a null ownerName
        // is rendered as the text "null".
        message = String.format(message, isClosed ? venue.getName() : ownerName);

        new AlertDialog.Builder(new ContextThemeWrapper(context, R.style.AlertDialogCustom))
                .setTitle(R.string.add_a_payment_method)
                .setMessage(message)
                .setPositiveButton(R.string.add_method_normal, onClick)
                .setNegativeButton(R.string.cancel, null)
                .show();
        return false;
    }

    public void setOwnerName(String ownerName) {
        this.ownerName = ownerName;
    }

    public void openViewTab() {
        Intent intent = new Intent(context, ViewTab.class);
        intent.putExtra("venue_id", venue.getId());
        context.startActivity(intent);
    }

    public void openViewTabForwardingResult(boolean forwardResult) {
        Intent intent = new Intent(context, ViewTab.class);
        intent.putExtra("venue_id", venue.getId());
        // setFlags replaces any existing flags; with FLAG_ACTIVITY_FORWARD_RESULT, ViewTab's
        // result goes to whatever started the current activity.
        if (forwardResult)
            intent.setFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
        context.startActivity(intent);
    }
}
