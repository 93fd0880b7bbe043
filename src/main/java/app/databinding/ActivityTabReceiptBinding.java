/*
 * Binds the tab receipt screen's view tree to typed fields, so callers reach each view directly
 * instead of looking it up by id. A static table maps 61 layout ids to slots 1 to 61. The
 * constructor passes that table to mapBindings, which returns a 62-slot array whose slot 0 is the
 * CoordinatorLayout root, and then casts each slot into a final field. bind() checks the root's
 * layout tag before it builds anything. A dirty-flag word, read and written under the object lock,
 * is set by invalidateAll() and cleared by executeBindings(); since no variables are bound,
 * clearing it is all that executeBindings() does.
 */
package app.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.Toolbar;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.peltevio.R;

/**
 * Holds references to the receipt views only: there are no bound variables, and no setters or
 * listeners are shown. The fields are filled once in the constructor and never reassigned.
 */
public class ActivityTabReceiptBinding extends ViewDataBinding {

    /**
     * Null because this layout has no include, so mapBindings creates no nested bindings and every
     * slot holds a plain view.
     */
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;

    /**
     * Keys are layout ids and values are slot indices in the array that mapBindings returns. Each
     * number here must match the index the constructor reads for the same field. If the two
     * disagree, the cast either throws ClassCastException or, when the types happen to match,
     * quietly hands back the wrong view.
     */
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();

    static {
        // Numbering starts at 1 because slot 0 is the root, which is found without an entry in
        // this table.
        sViewsWithIds.put(R.id.app_bar, 1);
        sViewsWithIds.put(R.id.toolbar_layout, 2);
        sViewsWithIds.put(R.id.toolbar_views_container, 3);
        sViewsWithIds.put(R.id.header, 4);
        sViewsWithIds.put(R.id.venue_image, 5);
        sViewsWithIds.put(R.id.spacer, 6);
        sViewsWithIds.put(R.id.venue_logo, 7);
        sViewsWithIds.put(R.id.header_content, 8);
        sViewsWithIds.put(R.id.address_vat, 9);
        sViewsWithIds.put(R.id.venue_address, 10);
        sViewsWithIds.put(R.id.vat_number, 11);
        sViewsWithIds.put(R.id.amount_charged, 12);
        sViewsWithIds.put(R.id.toolbar, 13);
        sViewsWithIds.put(R.id.main_layout, 14);
        sViewsWithIds.put(R.id.summary_section, 15);
        sViewsWithIds.put(R.id.summary_title_view, 16);
        sViewsWithIds.put(R.id.title, 17);
        sViewsWithIds.put(R.id.time_view, 18);
        sViewsWithIds.put(R.id.time_title, 19);
        sViewsWithIds.put(R.id.time, 20);
        sViewsWithIds.put(R.id.venue_divider, 21);
        sViewsWithIds.put(R.id.tab_number_view, 22);
        sViewsWithIds.put(R.id.tab_number_title, 23);
        sViewsWithIds.put(R.id.tab_number, 24);
        sViewsWithIds.put(R.id.tab_number_divider, 25);
        sViewsWithIds.put(R.id.payment_type_view, 26);
        sViewsWithIds.put(R.id.payment_type_title, 27);
        sViewsWithIds.put(R.id.payment_type, 28);
        sViewsWithIds.put(R.id.payment_type_divider, 29);
        sViewsWithIds.put(R.id.payment_method_view, 30);
        sViewsWithIds.put(R.id.payment_method_title, 31);
        sViewsWithIds.put(R.id.payment_method, 32);
        sViewsWithIds.put(R.id.total_section, 33);
        sViewsWithIds.put(R.id.totals_title_view, 34);
        sViewsWithIds.put(R.id.totals_title, 35);
        sViewsWithIds.put(R.id.your_share_view, 36);
        sViewsWithIds.put(R.id.your_share_title, 37);
        sViewsWithIds.put(R.id.your_share, 38);
        sViewsWithIds.put(R.id.your_share_divider, 39);
        sViewsWithIds.put(R.id.discount_view, 40);
        sViewsWithIds.put(R.id.discount_title, 41);
        sViewsWithIds.put(R.id.discount_brackets, 42);
        sViewsWithIds.put(R.id.discount_amount, 43);
        sViewsWithIds.put(R.id.cake_credit, 44);
        sViewsWithIds.put(R.id.discount_divider, 45);
        sViewsWithIds.put(R.id.service_charge_view, 46);
        sViewsWithIds.put(R.id.service_charge_title, 47);
        sViewsWithIds.put(R.id.service_charge_brackets, 48);
        sViewsWithIds.put(R.id.service_charge, 49);
        sViewsWithIds.put(R.id.service_charge_divider, 50);
        sViewsWithIds.put(R.id.additional_tip_view, 51);
        sViewsWithIds.put(R.id.additional_tip_title, 52);
        sViewsWithIds.put(R.id.additional_tip, 53);
        sViewsWithIds.put(R.id.additional_tip_divider, 54);
        sViewsWithIds.put(R.id.cake_credit_view, 55);
        sViewsWithIds.put(R.id.cake_credit_title, 56);
        sViewsWithIds.put(R.id.cake_credit_divider, 57);
        sViewsWithIds.put(R.id.total_view, 58);
        sViewsWithIds.put(R.id.total_title, 59);
        sViewsWithIds.put(R.id.total, 60);
        // The highest slot is 61, so the array needs 62 entries; this is why the constructor
        // passes 62.
        sViewsWithIds.put(R.id.view_tab_button, 61);
    }

    /**
     * Starts with every bit set, so hasPendingBindings() reports pending from construction onward.
     */
    private long mDirtyFlags = -1L;

    /**
     * Each field is final and assigned exactly once from its slot. If a listed id is absent from
     * the inflated layout, its slot and field stay null.
     */
    public final TextView additionalTip;
    public final View additionalTipDivider;
    public final TextView additionalTipTitle;
    public final LinearLayout additionalTipView;
    public final LinearLayout addressVat;
    public final TextView amountCharged;
    public final AppBarLayout appBar;
    public final TextView cakeCredit;
    public final View cakeCreditDivider;
    public final TextView cakeCreditTitle;
    public final LinearLayout cakeCreditView;
    public final TextView discountAmount;
    public final TextView discountBrackets;
    public final View discountDivider;
    public final TextView discountTitle;
    public final RelativeLayout discountView;
    public final RelativeLayout header;
    public final LinearLayout headerContent;
    public final NestedScrollView mainLayout;
    public final TextView paymentMethod;
    public final TextView paymentMethodTitle;
    public final LinearLayout paymentMethodView;
    public final TextView paymentType;
    public final View paymentTypeDivider;
    public final TextView paymentTypeTitle;
    public final LinearLayout paymentTypeView;
    public final TextView serviceCharge;
    public final TextView serviceChargeBrackets;
    public final View serviceChargeDivider;
    public final TextView serviceChargeTitle;
    public final RelativeLayout serviceChargeView;
    public final View spacer;
    public final LinearLayout summarySection;
    public final LinearLayout summaryTitleView;
    public final TextView tabNumber;
    public final View tabNumberDivider;
    public final TextView tabNumberTitle;
    public final LinearLayout tabNumberView;
    public final TextView time;
    public final TextView timeTitle;
    public final LinearLayout timeView;
    public final TextView title;
    public final Toolbar toolbar;
    public final CollapsingToolbarLayout toolbarLayout;
    public final RelativeLayout toolbarViewsContainer;
    public final TextView total;
    public final LinearLayout totalSection;
    public final TextView totalTitle;
    public final LinearLayout totalView;
    public final TextView totalsTitle;
    public final LinearLayout totalsTitleView;
    public final TextView vatNumber;
    public final TextView venueAddress;
    public final View venueDivider;
    public final ImageView venueImage;
    public final ImageView venueLogo;
    public final Button viewTabButton;
    public final TextView yourShare;
    public final View yourShareDivider;
    public final TextView yourShareTitle;
    public final LinearLayout yourShareView;
    /**
     * Root of the layout, taken from slot 0. It is private and has no accessor in this class.
     */
    private final CoordinatorLayout coordinatorLayout;

    public ActivityTabReceiptBinding(DataBindingComponent bindingComponent, View root) {
        // The third argument is the number of local field observers. It is 0 here because nothing
        // observable is bound, whereas the layouts with an included toolbar pass 1.
        super(bindingComponent, root, 0);
        // The result has 62 slots, 0 to 61: the root plus every id in sViewsWithIds. The casts
        // below index into it.
        final Object[] bindings = mapBindings(bindingComponent, root, 62, sIncludes, sViewsWithIds);
        this.additionalTip = (TextView) bindings[53];
        this.additionalTipDivider = (View) bindings[54];
        this.additionalTipTitle = (TextView) bindings[52];
        this.additionalTipView = (LinearLayout) bindings[51];
        this.addressVat = (LinearLayout) bindings[9];
        this.amountCharged = (TextView) bindings[12];
        this.appBar = (AppBarLayout) bindings[1];
        this.cakeCredit = (TextView) bindings[44];
        this.cakeCreditDivider = (View) bindings[57];
        this.cakeCreditTitle = (TextView) bindings[56];
        this.cakeCreditView = (LinearLayout) bindings[55];
        this.discountAmount = (TextView) bindings[43];
        this.discountBrackets = (TextView) bindings[42];
        this.discountDivider = (View) bindings[45];
        this.discountTitle = (TextView) bindings[41];
        this.discountView = (RelativeLayout) bindings[40];
        this.header = (RelativeLayout) bindings[4];
        this.headerContent = (LinearLayout) bindings[8];
        this.mainLayout = (NestedScrollView) bindings[14];
        // The root is read from slot 0. Its tag is then cleared, removing the layout tag string
        // that bind() checked, and setRootTag further down records this binding on the root.
        this.coordinatorLayout = (CoordinatorLayout) bindings[0];
        this.coordinatorLayout.setTag(null);
        this.paymentMethod = (TextView) bindings[32];
        this.paymentMethodTitle = (TextView) bindings[31];
        this.paymentMethodView = (LinearLayout) bindings[30];
        this.paymentType = (TextView) bindings[28];
        this.paymentTypeDivider = (View) bindings[29];
        this.paymentTypeTitle = (TextView) bindings[27];
        this.paymentTypeView = (LinearLayout) bindings[26];
        this.serviceCharge = (TextView) bindings[49];
        this.serviceChargeBrackets = (TextView) bindings[48];
        this.serviceChargeDivider = (View) bindings[50];
        this.serviceChargeTitle = (TextView) bindings[47];
        this.serviceChargeView = (RelativeLayout) bindings[46];
        this.spacer = (View) bindings[6];
        this.summarySection = (LinearLayout) bindings[15];
        this.summaryTitleView = (LinearLayout) bindings[16];
        this.tabNumber = (TextView) bindings[24];
        this.tabNumberDivider = (View) bindings[25];
        this.tabNumberTitle = (TextView) bindings[23];
        this.tabNumberView = (LinearLayout) bindings[22];
        this.time = (TextView) bindings[20];
        this.timeTitle = (TextView) bindings[19];
        this.timeView = (LinearLayout) bindings[18];
        this.title = (TextView) bindings[17];
        this.toolbar = (Toolbar) bindings[13];
        this.toolbarLayout = (CollapsingToolbarLayout) bindings[2];
        this.toolbarViewsContainer = (RelativeLayout) bindings[3];
        this.total = (TextView) bindings[60];
        this.totalSection = (LinearLayout) bindings[33];
        this.totalTitle = (TextView) bindings[59];
        this.totalView = (LinearLayout) bindings[58];
        this.totalsTitle = (TextView) bindings[35];
        this.totalsTitleView = (LinearLayout) bindings[34];
        this.vatNumber = (TextView) bindings[11];
        this.venueAddress = (TextView) bindings[10];
        this.venueDivider = (View) bindings[21];
        this.venueImage = (ImageView) bindings[5];
        this.venueLogo = (ImageView) bindings[7];
        this.viewTabButton = (Button) bindings[61];
        this.yourShare = (TextView) bindings[38];
        this.yourShareDivider = (View) bindings[39];
        this.yourShareTitle = (TextView) bindings[37];
        this.yourShareView = (LinearLayout) bindings[36];
        setRootTag(root);
        // This runs only after every field is assigned, because invalidateAll() marks the layout
        // dirty and schedules the first binding pass.
        invalidateAll();
    }

    /**
     * Overwrites the flags instead of OR-ing bits into them, then requests a rebind. Any flag
     * value from before the call is discarded.
     */
    public void invalidateAll() {
        synchronized (this) {
                // hasPendingBindings() only tests for nonzero, so any single bit marks the whole
                // layout as pending.
                mDirtyFlags = 0x1L;
        }
        // Runs after the lock is released, so scheduling the pass does not happen while the flags
        // are locked.
        requestRebind();
    }

    // Reports whether bindings are still pending
    @Override
    public boolean hasPendingBindings() {
        // Reads under the same lock that invalidateAll and executeBindings() use to write.
        synchronized (this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    // Clears the dirty flags; this layout has no bound variables
    @Override
    protected void executeBindings() {
        // The flags are read and zeroed in one locked step. An invalidateAll() that races with
        // this either lands before the step and is consumed, or lands after it and leaves the
        // layout pending again.
        long dirtyFlags = 0;
        synchronized (this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
    }

    /**
     * Creates a fresh binding for a view that is already inflated; each call maps the whole tree
     * again.
     */
    public static ActivityTabReceiptBinding bind(View view, DataBindingComponent bindingComponent) {
        // view must have a tag
        Object tag = view.getTag();
        // Putting the literal first means a null tag fails the comparison and throws the
        // RuntimeException below, not a NullPointerException. For example, a root tagged
        // "layout/avatar_overlay_0" is rejected, and that tag appears in the message.
        if (!"layout/activity_tab_receipt_0".equals(tag)) {
            throw new RuntimeException("view tag isn't correct on view:" + tag);
        }
        // The constructor clears the root's tag and then calls setRootTag. After that, the tag no
        // longer equals the expected string, so a second bind() on the same view throws.
        return new ActivityTabReceiptBinding(bindingComponent, view);
    }
}
