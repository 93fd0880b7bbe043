/*
 * Binds the payment summary layout's inflated view tree to typed fields, with the included toolbar
 * layout held as a nested binding. The static tables tell mapBindings where each view goes in a
 * 44-slot array. Slot 0 is the root. Slot 1 is the container that hosts the include, slot 2
 * receives the toolbar binding, and the ids in viewIdMap fill slots 3 to 43. The constructor casts
 * each slot into a field and ends with invalidateAll, which marks this binding and the toolbar
 * dirty and schedules a rebind. executeBindings then clears the flags under the object lock and
 * runs only the toolbar's bindings.
 */
package app.databinding;

import android.view.View;

/**
 * Views are exposed as public final fields so callers reach them directly. The root and the
 * toolbar container stay private because the constructor only needs them to clear their tags.
 */
public class ActivityPaymentSummaryBinding extends android.databinding.ViewDataBinding  {

    private static final android.databinding.ViewDataBinding.IncludedLayouts includes;
    private static final android.util.SparseIntArray viewIdMap;
    static {
        // The size 44 equals the slot count the constructor passes to mapBindings, so every index
        // used below (0 to 43) fits.
        includes = new android.databinding.ViewDataBinding.IncludedLayouts(44);
        // The view in slot 1 hosts one include named toolbar, inflated from the toolbar layout.
        // Its binding is stored in slot 2, which the constructor casts to ToolbarBinding.
        includes.setIncludes(1, 
            new String[]{"toolbar"},
            new int[]{2},
            new int[]{com.peltevio.R.layout.toolbar});
        // Maps a view id to the slot that holds its view, and each id owns one slot. Adding a view
        // means taking slot 44 and raising the count both here and in the mapBindings call.
        viewIdMap = new android.util.SparseIntArray();
        viewIdMap.put(com.peltevio.R.id.submit_button, 3);
        viewIdMap.put(com.peltevio.R.id.cashback_earning_view, 4);
        viewIdMap.put(com.peltevio.R.id.main_layout, 5);
        viewIdMap.put(com.peltevio.R.id.your_share_view, 6);
        viewIdMap.put(com.peltevio.R.id.your_share_title, 7);
        viewIdMap.put(com.peltevio.R.id.your_share, 8);
        viewIdMap.put(com.peltevio.R.id.discount_views, 9);
        viewIdMap.put(com.peltevio.R.id.discount_label, 10);
        viewIdMap.put(com.peltevio.R.id.discount_brackets, 11);
        viewIdMap.put(com.peltevio.R.id.discount, 12);
        viewIdMap.put(com.peltevio.R.id.service_charge_views, 13);
        viewIdMap.put(com.peltevio.R.id.gratuity_label, 14);
        viewIdMap.put(com.peltevio.R.id.gratuity_brackets, 15);
        viewIdMap.put(com.peltevio.R.id.gratuity, 16);
        viewIdMap.put(com.peltevio.R.id.total_divider, 17);
        viewIdMap.put(com.peltevio.R.id.totals_views, 18);
        viewIdMap.put(com.peltevio.R.id.total_label, 19);
        viewIdMap.put(com.peltevio.R.id.total, 20);
        viewIdMap.put(com.peltevio.R.id.over_tip_layout, 21);
        viewIdMap.put(com.peltevio.R.id.add_a_tip_label, 22);
        viewIdMap.put(com.peltevio.R.id.staff_name, 23);
        viewIdMap.put(com.peltevio.R.id.tip, 24);
        viewIdMap.put(com.peltevio.R.id.cake_credit_row, 25);
        viewIdMap.put(com.peltevio.R.id.cake_credit_amount_label, 26);
        viewIdMap.put(com.peltevio.R.id.how_much_title, 27);
        viewIdMap.put(com.peltevio.R.id.cake_credit_input, 28);
        viewIdMap.put(com.peltevio.R.id.amount_due, 29);
        viewIdMap.put(com.peltevio.R.id.card_row, 30);
        viewIdMap.put(com.peltevio.R.id.credit_card_image, 31);
        viewIdMap.put(com.peltevio.R.id.credit_card_name, 32);
        viewIdMap.put(com.peltevio.R.id.credit_card_suffix, 33);
        viewIdMap.put(com.peltevio.R.id.change_card_btn, 34);
        viewIdMap.put(com.peltevio.R.id.payment_loading_layout, 35);
        viewIdMap.put(com.peltevio.R.id.prepay_loading_views, 36);
        viewIdMap.put(com.peltevio.R.id.background_fade_view, 37);
        viewIdMap.put(com.peltevio.R.id.payment_confirmation_sheet, 38);
        viewIdMap.put(com.peltevio.R.id.close_view, 39);
        viewIdMap.put(com.peltevio.R.id.hero_image, 40);
        viewIdMap.put(com.peltevio.R.id.rate_app, 41);
        viewIdMap.put(com.peltevio.R.id.content, 42);
        // Slot 43 is the last index of the 44-entry array.
        viewIdMap.put(com.peltevio.R.id.payment_confirm_title, 43);
    }
    public final android.widget.TextView addATipLabel;
    public final android.widget.TextView amountDue;
    public final android.widget.ImageView backgroundFadeView;
    public final android.widget.TextView cakeCreditAmountLabel;
    public final android.widget.EditText cakeCreditInput;
    public final android.widget.RelativeLayout cakeCreditRow;
    public final android.widget.RelativeLayout cardRow;
    public final android.widget.TextView cashbackEarningView;
    public final android.widget.TextView changeCardButton;
    public final android.widget.ImageView closeView;
    public final android.widget.LinearLayout content;
    public final android.widget.ImageView creditCardImage;
    public final android.widget.TextView creditCardName;
    public final android.widget.TextView creditCardSuffix;
    public final android.widget.TextView discount;
    public final android.widget.TextView discountBrackets;
    public final android.widget.TextView discountLabel;
    public final android.widget.RelativeLayout discountViews;
    public final android.widget.TextView gratuity;
    public final android.widget.TextView gratuityBrackets;
    public final android.widget.TextView gratuityLabel;
    public final android.widget.ImageView heroImage;
    public final android.widget.TextView howMuchTitle;
    public final android.widget.LinearLayout mainLayout;
    /**
     * Held privately; the constructor only uses it to clear its tag after mapping.
     */
    private final android.support.design.widget.CoordinatorLayout coordinatorRoot;
    private final android.widget.RelativeLayout toolbarContainer;
    public final android.widget.RelativeLayout overTipLayout;
    public final android.widget.TextView paymentConfirmTitle;
    public final android.widget.RelativeLayout paymentConfirmationSheet;
    public final android.widget.LinearLayout paymentLoadingLayout;
    public final android.widget.LinearLayout prepayLoadingViews;
    public final android.widget.Button rateAppButton;
    public final android.widget.RelativeLayout serviceChargeViews;
    public final android.widget.TextView staffName;
    public final android.widget.Button submitButton;
    public final android.widget.Button tipButton;
    /**
     * A nested binding for the included toolbar layout, not a View. invalidateAll,
     * hasPendingBindings and executeBindings all forward to it.
     */
    public final ToolbarBinding toolbar;
    public final android.widget.TextView total;
    public final android.view.View totalDivider;
    public final android.widget.TextView totalLabel;
    public final android.widget.LinearLayout totalsViews;
    public final android.widget.TextView yourShare;
    public final android.widget.TextView yourShareTitle;
    public final android.widget.LinearLayout yourShareView;
    /**
     * Starts with every bit set, so hasPendingBindings() reports pending work even before the first
     * invalidateAll.
     */
    private long mDirtyFlags = -1;

    /**
     * Wraps an already inflated root, and the superclass is given one local field slot. Each field
     * then takes its own slot with a cast, which throws ClassCastException if the layout holds a
     * different view type at that id.
     */
    public ActivityPaymentSummaryBinding(android.databinding.DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 1);
        // An id that is not found in the tree leaves its slot null, and the matching public field
        // is then null as well.
        final Object[] bindings = mapBindings(bindingComponent, root, 44, includes, viewIdMap);
        this.addATipLabel = (android.widget.TextView) bindings[22];
        this.amountDue = (android.widget.TextView) bindings[29];
        this.backgroundFadeView = (android.widget.ImageView) bindings[37];
        this.cakeCreditAmountLabel = (android.widget.TextView) bindings[26];
        this.cakeCreditInput = (android.widget.EditText) bindings[28];
        this.cakeCreditRow = (android.widget.RelativeLayout) bindings[25];
        this.cardRow = (android.widget.RelativeLayout) bindings[30];
        this.cashbackEarningView = (android.widget.TextView) bindings[4];
        this.changeCardButton = (android.widget.TextView) bindings[34];
        this.closeView = (android.widget.ImageView) bindings[39];
        this.content = (android.widget.LinearLayout) bindings[42];
        this.creditCardImage = (android.widget.ImageView) bindings[31];
        this.creditCardName = (android.widget.TextView) bindings[32];
        this.creditCardSuffix = (android.widget.TextView) bindings[33];
        this.discount = (android.widget.TextView) bindings[12];
        this.discountBrackets = (android.widget.TextView) bindings[11];
        this.discountLabel = (android.widget.TextView) bindings[10];
        this.discountViews = (android.widget.RelativeLayout) bindings[9];
        this.gratuity = (android.widget.TextView) bindings[16];
        this.gratuityBrackets = (android.widget.TextView) bindings[15];
        this.gratuityLabel = (android.widget.TextView) bindings[14];
        this.heroImage = (android.widget.ImageView) bindings[40];
        this.howMuchTitle = (android.widget.TextView) bindings[27];
        this.mainLayout = (android.widget.LinearLayout) bindings[5];
        this.coordinatorRoot = (android.support.design.widget.CoordinatorLayout) bindings[0];
        // Clears the binding tag this view carried in the layout once it has been mapped. A null
        // slot here would throw NullPointerException.
        this.coordinatorRoot.setTag(null);
        this.toolbarContainer = (android.widget.RelativeLayout) bindings[1];
        this.toolbarContainer.setTag(null);
        this.overTipLayout = (android.widget.RelativeLayout) bindings[21];
        this.paymentConfirmTitle = (android.widget.TextView) bindings[43];
        this.paymentConfirmationSheet = (android.widget.RelativeLayout) bindings[38];
        this.paymentLoadingLayout = (android.widget.LinearLayout) bindings[35];
        this.prepayLoadingViews = (android.widget.LinearLayout) bindings[36];
        this.rateAppButton = (android.widget.Button) bindings[41];
        this.serviceChargeViews = (android.widget.RelativeLayout) bindings[13];
        this.staffName = (android.widget.TextView) bindings[23];
        this.submitButton = (android.widget.Button) bindings[3];
        this.tipButton = (android.widget.Button) bindings[24];
        this.toolbar = (ToolbarBinding) bindings[2];
        // Registers the toolbar as contained by this binding, so that its rebind requests go
        // through this parent.
        setContainedBinding(this.toolbar);
        this.total = (android.widget.TextView) bindings[20];
        this.totalDivider = (android.view.View) bindings[17];
        this.totalLabel = (android.widget.TextView) bindings[19];
        this.totalsViews = (android.widget.LinearLayout) bindings[18];
        this.yourShare = (android.widget.TextView) bindings[8];
        this.yourShareTitle = (android.widget.TextView) bindings[7];
        this.yourShareView = (android.widget.LinearLayout) bindings[6];
        // Stores this binding on the root view so the library can find it again from that view.
        setRootTag(root);
        // Must come last, because invalidateAll dereferences toolbar; if it ran before that field
        // is set, it would throw NullPointerException.
        invalidateAll();
    }

    /**
     * Marks this binding and the toolbar binding dirty. Any non-zero flag value keeps
     * hasPendingBindings() true until executeBindings() clears it.
     */
    public void invalidateAll() {
        // 0x2 is 1 << 1, the bit just above the single local field slot passed to super, so the
        // two never share a bit.
        synchronized(this) {
                // Written under the same lock that executeBindings() uses to read and clear, so a
                // flag set here is either taken by one pass or left for the next one, never lost in
                // between.
                mDirtyFlags = 0x2L;
        }
        // Forwards the invalidation, so a full refresh of this screen also refreshes the included
        // layout.
        toolbar.invalidateAll();
        // Schedules the rebind rather than running it here; the real work happens later in
        // executeBindings.
        requestRebind();
    }

    // true while dirty flags remain or the included binding reports the same
    @Override
    public boolean hasPendingBindings() {
        // Only this binding's own flags are read under the lock. The toolbar keeps its own state
        // and is asked after the lock is released.
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        // Reached only when the flags are zero, so the result rests on the toolbar alone.
        return false
            || toolbar.hasPendingBindings()
        ;
    }

    // clears the dirty flags before handing over to the included binding
    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // Reads and zeroes the flags in one locked step. An invalidateAll that lands after this
        // block sets them again and is handled by a later pass.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // This call is all the pass does; none of this layout's own views get values here.
        executeBindingsOn(toolbar);
    }

    /**
     * Accepts only a root whose plain tag equals this layout's marker string. A view from another
     * layout, or one with no tag, is rejected before any mapping happens.
     */
    public static ActivityPaymentSummaryBinding bind(View view, android.databinding.DataBindingComponent bindingComponent) {
        // The literal is on the left, so a null tag compares as false and leads to the exception,
        // whose message then reads null.
        if (!"layout/activity_payment_summary_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        // Each call builds a new binding over the view tree rather than returning one already
        // stored on it.
        return new ActivityPaymentSummaryBinding(bindingComponent, view);
    }
}
