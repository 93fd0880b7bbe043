/*
 * Binds the venue profile main screen: the app bar, the collapsing toolbar, the header views and
 * an included content layout that has its own child binding. The includes table tells mapBindings
 * to build a VenueProfileContentBinding in slot 1, and the constructor registers it as a contained
 * binding. invalidateAll, hasPendingBindings and executeBindings each pass through to the child,
 * so the screen and its content are invalidated, checked and executed together.
 */
package app.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.v7.widget.Toolbar;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.peltevio.R;

public class VenueProfileMainBinding extends ViewDataBinding {

    private static final ViewDataBinding.IncludedLayouts sIncludes;
    private static final SparseIntArray sViewsWithIds;

    static {
        // Sized for all 10 slots. Only the root, slot 0, holds an include, and that include places
        // the venue_profile_content layout in slot 1.
        sIncludes = new ViewDataBinding.IncludedLayouts(10);
        sIncludes.setIncludes(0, new String[]{"venue_profile_content"}, new int[]{1}, new int[]{R.layout.venue_profile_content});
        // Ids fill slots 2 to 9; with the root and the include this comes to the 10 entries passed
        // to mapBindings.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.app_bar, 2);
        sViewsWithIds.put(R.id.toolbar_layout, 3);
        sViewsWithIds.put(R.id.venue_image, 4);
        sViewsWithIds.put(R.id.venue_name, 5);
        sViewsWithIds.put(R.id.venue_type, 6);
        sViewsWithIds.put(R.id.venue_distance, 7);
        sViewsWithIds.put(R.id.venue_action_btn, 8);
        sViewsWithIds.put(R.id.toolbar, 9);
    }

    public final AppBarLayout appBar;
    public final Toolbar toolbar;
    public final CollapsingToolbarLayout toolbarLayout;
    public final Button venueActionButton;
    public final TextView venueDistance;
    public final ImageView venueImage;
    public final TextView venueName;
    public final TextView venueType;
    public final VenueProfileContentBinding venueProfileContent;
    private final CoordinatorLayout coordinator;
    /**
     * -1 means pending from creation; invalidateAll then narrows the flags to bit 0x2.
     */
    private long mDirtyFlags = -1;

    public VenueProfileMainBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 1);
        final Object[] bindings = mapBindings(bindingComponent, root, 10, sIncludes, sViewsWithIds);
        this.appBar = (AppBarLayout) bindings[2];
        this.coordinator = (CoordinatorLayout) bindings[0];
        this.coordinator.setTag(null);
        this.toolbar = (Toolbar) bindings[9];
        this.toolbarLayout = (CollapsingToolbarLayout) bindings[3];
        this.venueActionButton = (Button) bindings[8];
        this.venueDistance = (TextView) bindings[7];
        this.venueImage = (ImageView) bindings[4];
        this.venueName = (TextView) bindings[5];
        this.venueType = (TextView) bindings[6];
        // Slot 1 holds the binding built for the include, not a View, so it is cast to the child
        // binding type.
        this.venueProfileContent = (VenueProfileContentBinding) bindings[1];
        // Registering the child makes this binding its container, so the child is rebound through
        // this parent.
        setContainedBinding(this.venueProfileContent);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            mDirtyFlags = 0x2L;
        }
        // The child is invalidated as well, so one call refreshes both the screen and its content.
        venueProfileContent.invalidateAll();
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        // Pending work in the included layout counts as pending for the whole screen.
        if (venueProfileContent.hasPendingBindings()) {
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized (this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // The child's bindings run after this binding's flags are cleared; the child takes its own
        // lock.
        executeBindingsOn(venueProfileContent);
    }

    public static VenueProfileMainBinding bind(View view, DataBindingComponent bindingComponent) {
        // Only a root inflated from the main layout carries this marker; any other view throws.
        if (!"layout/venue_profile_main_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new VenueProfileMainBinding(bindingComponent, view);
    }

}
