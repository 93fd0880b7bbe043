/*
 * Binds the tab screen's layout to typed fields and holds three included layouts (toolbar, payment
 * overlay and avatar overlay) as nested bindings. mapBindings fills 24 slots. Slot 0 is the
 * coordinator root, slot 1 is the RelativeLayout hosting the includes, slots 2 to 4 are the three
 * include bindings, and slots 5 to 23 come from viewIdMap. The constructor casts each slot,
 * registers each include as contained, and ends with invalidateAll. The dirty-state methods
 * forward to all three includes in one fixed order. executeBindings clears the flags under the
 * lock and runs the three includes' bindings.
 */
package app.databinding;

import android.view.View;

public class ActivityTabBinding extends android.databinding.ViewDataBinding  {

    private static final android.databinding.ViewDataBinding.IncludedLayouts includes;
    private static final android.util.SparseIntArray viewIdMap;
    static {
        // The size 24 matches the mapBindings count, covering indexes 0 to 23.
        includes = new android.databinding.ViewDataBinding.IncludedLayouts(24);
        // The three arrays line up by position: toolbar goes to slot 2 from the toolbar layout,
        // payment_overlay to slot 3 and avatar_overlay to slot 4. The constructor casts those same
        // slots to ToolbarBinding, PaymentOverlayBinding and AvatarOverlayBinding.
        includes.setIncludes(1, 
            new String[]{"toolbar", "payment_overlay", "avatar_overlay"},
            new int[]{2, 3, 4},
            new int[]{com.peltevio.R.layout.toolbar, com.peltevio.R.layout.payment_overlay, com.peltevio.R.layout.avatar_overlay});
        // Each id owns one slot from 5 to 23; a new view needs slot 24 and a count of 25 both here
        // and in mapBindings.
        viewIdMap = new android.util.SparseIntArray();
        viewIdMap.put(com.peltevio.R.id.swipe_refresh, 5);
        viewIdMap.put(com.peltevio.R.id.vertical_scroll, 6);
        viewIdMap.put(com.peltevio.R.id.wrapper, 7);
        viewIdMap.put(com.peltevio.R.id.tell_your_server, 8);
        viewIdMap.put(com.peltevio.R.id.cashback_icon, 9);
        viewIdMap.put(com.peltevio.R.id.tab_no_layout, 10);
        viewIdMap.put(com.peltevio.R.id.tab_number_title, 11);
        viewIdMap.put(com.peltevio.R.id.tab_code, 12);
        viewIdMap.put(com.peltevio.R.id.tab_owner_layout, 13);
        viewIdMap.put(com.peltevio.R.id.tab_owner_name, 14);
        viewIdMap.put(com.peltevio.R.id.amount_layout, 15);
        viewIdMap.put(com.peltevio.R.id.amount, 16);
        viewIdMap.put(com.peltevio.R.id.show_items_button, 17);
        viewIdMap.put(com.peltevio.R.id.tab_items, 18);
        viewIdMap.put(com.peltevio.R.id.nested_scroll, 19);
        viewIdMap.put(com.peltevio.R.id.friends_on_tab, 20);
        viewIdMap.put(com.peltevio.R.id.main_action_btn, 21);
        viewIdMap.put(com.peltevio.R.id.spinner, 22);
        viewIdMap.put(com.peltevio.R.id.tab_loading_views, 23);
    }
    public final android.widget.TextView amount;
    public final android.widget.LinearLayout amountLayout;
    public final AvatarOverlayBinding avatarOverlay;
    public final android.widget.ImageView cashbackIcon;
    /**
     * A custom view type. The cast in the constructor fails with ClassCastException if the layout
     * puts another view type at this id.
     */
    public final com.peltevio.view.FriendOnTabView friendsOnTab;
    public final android.widget.Button mainActionButton;
    /**
     * Private, like rootLayout, because the constructor only uses it to clear its tag after
     * mapping.
     */
    private final android.support.design.widget.CoordinatorLayout coordinatorRoot;
    private final android.widget.RelativeLayout rootLayout;
    public final android.support.v4.widget.NestedScrollView nestedScroll;
    public final PaymentOverlayBinding paymentOverlay;
    public final ToolbarBinding toolbar;
    public final android.widget.ImageView showItemsButton;
    public final android.widget.ProgressBar spinner;
    public final android.support.v4.widget.SwipeRefreshLayout swipeRefresh;
    public final android.widget.TextView tabCode;
    public final com.peltevio.view.TabItemsListView tabItems;
    public final android.widget.LinearLayout tabLoadingViews;
    public final android.widget.LinearLayout tabNoLayout;
    public final android.widget.TextView tabNumberTitle;
    public final android.widget.LinearLayout tabOwnerLayout;
    public final android.widget.TextView tabOwnerName;
    public final android.widget.TextView tellYourServer;
    public final android.widget.ScrollView verticalScroll;
    public final android.widget.LinearLayout wrapper;
    /**
     * All bits are set at creation, so hasPendingBindings() is true before the first invalidateAll.
     */
    private long mDirtyFlags = -1;

    public ActivityTabBinding(android.databinding.DataBindingComponent bindingComponent, View root) {
        // The superclass gets three local field slots here, one more than zero for each of the
        // three includes, where the other bindings pass one for their single include.
        super(bindingComponent, root, 3);
        // An id missing from the tree leaves its slot, and so its field, null.
        final Object[] bindings = mapBindings(bindingComponent, root, 24, includes, viewIdMap);
        this.amount = (android.widget.TextView) bindings[16];
        this.amountLayout = (android.widget.LinearLayout) bindings[15];
        this.avatarOverlay = (AvatarOverlayBinding) bindings[4];
        // Each include is registered as contained by this binding, so its rebind requests go
        // through it.
        setContainedBinding(this.avatarOverlay);
        this.cashbackIcon = (android.widget.ImageView) bindings[9];
        this.friendsOnTab = (com.peltevio.view.FriendOnTabView) bindings[20];
        this.mainActionButton = (android.widget.Button) bindings[21];
        this.coordinatorRoot = (android.support.design.widget.CoordinatorLayout) bindings[0];
        this.coordinatorRoot.setTag(null);
        this.rootLayout = (android.widget.RelativeLayout) bindings[1];
        // Both hosting views have their binding tags cleared once mapped; a null slot here throws
        // NullPointerException.
        this.rootLayout.setTag(null);
        this.nestedScroll = (android.support.v4.widget.NestedScrollView) bindings[19];
        this.paymentOverlay = (PaymentOverlayBinding) bindings[3];
        setContainedBinding(this.paymentOverlay);
        this.showItemsButton = (android.widget.ImageView) bindings[17];
        this.spinner = (android.widget.ProgressBar) bindings[22];
        this.swipeRefresh = (android.support.v4.widget.SwipeRefreshLayout) bindings[5];
        this.tabCode = (android.widget.TextView) bindings[12];
        this.tabItems = (com.peltevio.view.TabItemsListView) bindings[18];
        this.tabLoadingViews = (android.widget.LinearLayout) bindings[23];
        this.tabNoLayout = (android.widget.LinearLayout) bindings[10];
        this.tabNumberTitle = (android.widget.TextView) bindings[11];
        this.tabOwnerLayout = (android.widget.LinearLayout) bindings[13];
        this.tabOwnerName = (android.widget.TextView) bindings[14];
        this.tellYourServer = (android.widget.TextView) bindings[8];
        this.toolbar = (ToolbarBinding) bindings[2];
        setContainedBinding(this.toolbar);
        this.verticalScroll = (android.widget.ScrollView) bindings[6];
        this.wrapper = (android.widget.LinearLayout) bindings[7];
        setRootTag(root);
        // Runs last, because invalidateAll dereferences all three include fields.
        invalidateAll();
    }

    public void invalidateAll() {
        // 0x8 is 1 << 3, the first bit above the three local field slots passed to super, so it
        // stays apart from them.
        synchronized(this) {
                // Any non-zero value keeps hasPendingBindings() true until executeBindings() clears
                // it under the same lock.
                mDirtyFlags = 0x8L;
        }
        // All three includes are invalidated together with this binding, in the same order that
        // hasPendingBindings() and executeBindings() visit them.
        toolbar.invalidateAll();
        paymentOverlay.invalidateAll();
        // Every include is invalidated before the single rebind request below.
        avatarOverlay.invalidateAll();
        // Schedules one rebind for the whole tree instead of running it immediately.
        requestRebind();
    }

    // true while dirty flags remain or any included binding reports the same
    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        // Short-circuits at the first include that reports pending work, so later includes are not
        // asked; this only runs when the own flags are zero.
        return false
            || toolbar.hasPendingBindings()
            || paymentOverlay.hasPendingBindings()
            || avatarOverlay.hasPendingBindings()
        ;
    }

    // clears the dirty flags before handing over to the included bindings
    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // Reads and zeroes the flags in one locked step; an invalidateAll after it is picked up by
        // a later pass.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // The includes run one after another in the same order used by invalidateAll and
        // hasPendingBindings; these three calls are the whole pass.
        executeBindingsOn(toolbar);
        executeBindingsOn(paymentOverlay);
        executeBindingsOn(avatarOverlay);
    }

    /**
     * Wraps an inflated view only if its tag equals this layout's marker string; otherwise it
     * throws.
     */
    public static ActivityTabBinding bind(View view, android.databinding.DataBindingComponent bindingComponent) {
        // The literal is on the left, so a null tag ends in this exception with null in the
        // message rather than a NullPointerException.
        if (!"layout/activity_tab_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new ActivityTabBinding(bindingComponent, view);
    }
}
