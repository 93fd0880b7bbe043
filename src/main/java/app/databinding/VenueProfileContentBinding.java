/*
 * Holds typed references to the views of the venue profile content layout, found in one pass over
 * the inflated view tree. The static table maps each view id to a slot in the array that
 * mapBindings fills, and the constructor casts each slot into a field; slot 0 is the root scroll
 * view, which has no id entry. The layout binds no variables, so the dirty-flag methods only track
 * whether a rebind is pending. bind checks the root's layout tag before building the object.
 */
package app.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.RecyclerView;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.peltevio.R;

public class VenueProfileContentBinding extends ViewDataBinding {

    /**
     * Null because this layout includes no other layouts.
     */
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * The slot numbers must match the casts in the constructor and the count of 21 given to
     * mapBindings: slots 1 to 20 come from this table and slot 0 is the root.
     */
    private static final SparseIntArray sViewsWithIds;

    static {
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.cashback_layout, 1);
        sViewsWithIds.put(R.id.cashback_list, 2);
        sViewsWithIds.put(R.id.cashback_dropdown_btn, 3);
        sViewsWithIds.put(R.id.expand_collapse_layout, 4);
        sViewsWithIds.put(R.id.expand_collapse_btn, 5);
        sViewsWithIds.put(R.id.expand_items_button, 6);
        sViewsWithIds.put(R.id.venue_description, 7);
        sViewsWithIds.put(R.id.address, 8);
        sViewsWithIds.put(R.id.uber_layout, 9);
        sViewsWithIds.put(R.id.uber_estimate, 10);
        sViewsWithIds.put(R.id.uber_pickup_time, 11);
        sViewsWithIds.put(R.id.uber_arrival_time, 12);
        sViewsWithIds.put(R.id.citymapper_layout, 13);
        sViewsWithIds.put(R.id.citymapper_estimate, 14);
        sViewsWithIds.put(R.id.phone_number_layout, 15);
        sViewsWithIds.put(R.id.phone_number, 16);
        sViewsWithIds.put(R.id.website_layout, 17);
        sViewsWithIds.put(R.id.website, 18);
        sViewsWithIds.put(R.id.address_layout, 19);
        sViewsWithIds.put(R.id.venue_address, 20);
    }

    public final TextView address;
    public final LinearLayout addressLayout;
    public final RelativeLayout cashbackDropdown;
    public final LinearLayout cashbackLayout;
    public final RecyclerView cashbackList;
    public final TextView citymapperEstimate;
    public final LinearLayout citymapperLayout;
    public final Button expandCollapseButton;
    public final LinearLayout expandCollapseLayout;
    public final ImageView expandItemsButton;
    public final TextView phoneNumber;
    public final LinearLayout phoneNumberLayout;
    public final TextView uberArrivalTime;
    public final TextView uberEstimate;
    public final LinearLayout uberLayout;
    public final TextView uberPickupTime;
    public final TextView venueAddress;
    public final TextView venueDescription;
    public final TextView website;
    public final LinearLayout websiteLayout;
    private final NestedScrollView scrollRoot;
    /**
     * -1 sets every bit, so a new binding counts as pending; invalidateAll then narrows the flags
     * to bit 0x1.
     */
    private long mDirtyFlags = -1;

    public VenueProfileContentBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 0);
        // 21 is the array size: the root plus the 20 views with ids.
        final Object[] bindings = mapBindings(bindingComponent, root, 21, sIncludes, sViewsWithIds);
        this.address = (TextView) bindings[8];
        this.addressLayout = (LinearLayout) bindings[19];
        this.cashbackDropdown = (RelativeLayout) bindings[3];
        this.cashbackLayout = (LinearLayout) bindings[1];
        this.cashbackList = (RecyclerView) bindings[2];
        this.citymapperEstimate = (TextView) bindings[14];
        this.citymapperLayout = (LinearLayout) bindings[13];
        this.expandCollapseButton = (Button) bindings[5];
        this.expandCollapseLayout = (LinearLayout) bindings[4];
        this.expandItemsButton = (ImageView) bindings[6];
        this.scrollRoot = (NestedScrollView) bindings[0];
        // Clears the plain tag that held the layout marker; setRootTag below then ties this
        // binding to the root view.
        this.scrollRoot.setTag(null);
        this.phoneNumber = (TextView) bindings[16];
        this.phoneNumberLayout = (LinearLayout) bindings[15];
        this.uberArrivalTime = (TextView) bindings[12];
        this.uberEstimate = (TextView) bindings[10];
        this.uberLayout = (LinearLayout) bindings[9];
        this.uberPickupTime = (TextView) bindings[11];
        this.venueAddress = (TextView) bindings[20];
        this.venueDescription = (TextView) bindings[7];
        this.website = (TextView) bindings[18];
        this.websiteLayout = (LinearLayout) bindings[17];
        setRootTag(root);
        // Marks the binding dirty and schedules a rebind, so executeBindings runs soon after
        // construction.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        // The flags are guarded by this object's lock, which hasPendingBindings and
        // executeBindings also take, so a reset and a read never interleave.
        synchronized (this) {
            mDirtyFlags = 0x1L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // Takes and clears the flags under the lock; hasPendingBindings then returns false until
        // the next invalidateAll.
        synchronized (this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
    }

    public static VenueProfileContentBinding bind(View view, DataBindingComponent bindingComponent) {
        // The tag is the layout marker set on the root at inflation. Comparing from the literal
        // side makes a null tag end in this exception and not in a NullPointerException.
        if (!"layout/venue_profile_content_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new VenueProfileContentBinding(bindingComponent, view);
    }

}
