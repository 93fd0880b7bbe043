/*
 * Binds the booking form's views to typed fields, including a toolbar brought in through an
 * include. sIncludes tells mapBindings to place a ToolbarBinding for the include in slot 2, inside
 * the parent at slot 1. Ids fill slots 3 to 15, and the ScrollView root takes slot 0. The
 * constructor attaches the toolbar binding as a contained child. invalidateAll(),
 * hasPendingBindings() and executeBindings() each pass through to that child, so the toolbar's
 * pending state follows this layout's.
 */
package app.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.support.v7.widget.RecyclerView;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.peltevio.R;

public class BookingFormBinding extends ViewDataBinding {

    /**
     * Describes includes by the slot of their parent view. It is built in the static block
     * because, unlike in the overlays, it is not null here.
     */
    private static final ViewDataBinding.IncludedLayouts sIncludes;

    private static final SparseIntArray sViewsWithIds;

    static {
        // 16 matches the slot count passed to mapBindings() in the constructor.
        sIncludes = new ViewDataBinding.IncludedLayouts(16);
        // The arguments are: parent slot 1 (the content layout), the include tag "toolbar", child
        // binding slot 2, and the toolbar layout resource. If the include moves under a different
        // parent, the first argument has to move with it.
        sIncludes.setIncludes(1, new String[]{"toolbar"}, new int[]{2}, new int[]{R.layout.toolbar});
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.venue_banner, 3);
        sViewsWithIds.put(R.id.venue_name, 4);
        sViewsWithIds.put(R.id.venue_type, 5);
        sViewsWithIds.put(R.id.table_size_scroller, 6);
        sViewsWithIds.put(R.id.date_scroller, 7);
        sViewsWithIds.put(R.id.time_scroller, 8);
        sViewsWithIds.put(R.id.booking_message, 9);
        sViewsWithIds.put(R.id.main_action_btn, 10);
        sViewsWithIds.put(R.id.booking_loading_views, 11);
        sViewsWithIds.put(R.id.booking_success_tick, 12);
        sViewsWithIds.put(R.id.loading_title, 13);
        sViewsWithIds.put(R.id.loading_message, 14);
        sViewsWithIds.put(R.id.spinner, 15);
    }

    private long mDirtyFlags = -1L;

    public final LinearLayout bookingLoadingViews;
    public final TextView bookingMessage;
    public final ImageView bookingSuccessTick;
    public final LinearLayout contentLayout;
    public final RecyclerView dateScroller;
    public final TextView loadingMessage;
    public final TextView loadingTitle;
    public final Button mainActionButton;
    public final ProgressBar spinner;
    public final RecyclerView tableSizeScroller;
    public final RecyclerView timeScroller;
    /**
     * Root view from slot 0. It is private and only has its tag cleared in the constructor.
     */
    private final ScrollView scrollView;
    /**
     * This is a binding rather than a view; the Toolbar widget itself is reached through its own
     * toolbar field.
     */
    public final ToolbarBinding toolbar;
    public final RelativeLayout venueBanner;
    public final TextView venueName;
    public final TextView venueType;

    public BookingFormBinding(DataBindingComponent bindingComponent, View root) {
        // Passes 1 here, where the layouts without an include pass 0.
        super(bindingComponent, root, 1);
        // 16 slots: the root at 0, the content layout at 1, the toolbar binding at 2 and the ids
        // at 3 to 15.
        final Object[] bindings = mapBindings(bindingComponent, root, 16, sIncludes, sViewsWithIds);
        this.bookingLoadingViews = (LinearLayout) bindings[11];
        this.bookingMessage = (TextView) bindings[9];
        this.bookingSuccessTick = (ImageView) bindings[12];
        this.dateScroller = (RecyclerView) bindings[7];
        this.loadingMessage = (TextView) bindings[14];
        this.loadingTitle = (TextView) bindings[13];
        this.mainActionButton = (Button) bindings[10];
        // Slot 1 has no entry in sViewsWithIds; it is filled because it is the include's parent.
        // Its tag is cleared in the same way as the root's.
        this.contentLayout = (LinearLayout) bindings[1];
        this.contentLayout.setTag(null);
        this.scrollView = (ScrollView) bindings[0];
        this.scrollView.setTag(null);
        this.spinner = (ProgressBar) bindings[15];
        this.tableSizeScroller = (RecyclerView) bindings[6];
        this.timeScroller = (RecyclerView) bindings[8];
        // The object in slot 2 was created by mapBindings from sIncludes, so the cast is to
        // ToolbarBinding and not to a view type.
        this.toolbar = (ToolbarBinding) bindings[2];
        // Links the toolbar binding to this one as its container, so a rebind requested by the
        // toolbar goes through this binding.
        setContainedBinding(this.toolbar);
        this.venueBanner = (RelativeLayout) bindings[3];
        this.venueName = (TextView) bindings[4];
        this.venueType = (TextView) bindings[5];
        setRootTag(root);
        invalidateAll();
    }

    public void invalidateAll() {
        synchronized (this) {
                // Uses bit 0x2 rather than 0x1. hasPendingBindings() only tests for nonzero, so
                // either value marks this layout as pending.
                mDirtyFlags = 0x2L;
        }
        // The toolbar is invalidated before requestRebind(), so the pass that is scheduled finds
        // both bindings dirty.
        toolbar.invalidateAll();
        requestRebind();
    }

    // Pending if this layout or the included toolbar still has work
    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        // The toolbar is queried only after this binding's own lock is released, so the two locks
        // are never held together. For example, own flags 0 and toolbar flags 1 still give true.
        if (toolbar.hasPendingBindings()) {
            return true;
        }
        return false;
    }

    // Clears the dirty flags and runs the included toolbar's bindings
    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized (this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // Runs after this layout's flags are cleared. The toolbar's flags are reset by its own
        // executeBindings() when this call reaches it.
        executeBindingsOn(toolbar);
    }

    public static BookingFormBinding bind(View view, DataBindingComponent bindingComponent) {
        // view must have a tag
        Object tag = view.getTag();
        // A null tag or another layout's tag causes a RuntimeException that reports the tag it
        // found.
        if (!"layout/booking_form_0".equals(tag)) {
            throw new RuntimeException("view tag isn't correct on view:" + tag);
        }
        return new BookingFormBinding(bindingComponent, view);
    }
}
