/*
 * Exposes a screen's views built around a coordinator layout: an app bar with a collapsing toolbar
 * layout, a title, a Toolbar widget and a RecyclerView named libraryList. The toolbar here is a
 * plain widget found by id, not an included layout, so INCLUDES is null and no nested binding
 * exists. The constructor fills a 6-slot array in one walk, and the flag methods only track and
 * clear pending state.
 */
package app.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.TextView;

import com.peltevio.R;

public class OpenSourceBinding extends ViewDataBinding {

    private static final ViewDataBinding.IncludedLayouts INCLUDES;
    private static final SparseIntArray sViewsWithIds;
    public final AppBarLayout appBar;
    public final CollapsingToolbarLayout collapsingToolbarLayout;
    public final RecyclerView libraryList;
    private final CoordinatorLayout rootLayout;
    public final TextView title;
    /**
     * A Toolbar view, not a ToolbarBinding, so no binding calls are forwarded to it.
     */
    public final Toolbar toolbar;
    private long dirtyFlags;

    static {
        // No includes: slot 0 is the root and slots 1 to 5 come from the id table below.
        INCLUDES = null;
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.app_bar, 1);
        sViewsWithIds.put(R.id.collapsing_toolbar_layout, 2);
        sViewsWithIds.put(R.id.title, 3);
        sViewsWithIds.put(R.id.toolbar, 4);
        sViewsWithIds.put(R.id.library_list, 5);
    }

    public OpenSourceBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 0);
        this.dirtyFlags = -1;
        Object[] bindings = mapBindings(bindingComponent, root, 6, INCLUDES, sViewsWithIds);
        this.appBar = (AppBarLayout) bindings[1];
        this.collapsingToolbarLayout = (CollapsingToolbarLayout) bindings[2];
        this.libraryList = (RecyclerView) bindings[5];
        this.rootLayout = (CoordinatorLayout) bindings[0];
        // Clears the layout tag inflate looked for, so this view cannot pass that check again.
        this.rootLayout.setTag(null);
        this.title = (TextView) bindings[3];
        this.toolbar = (Toolbar) bindings[4];
        setRootTag(root);
        invalidateAll();
    }

    public void invalidateAll() {
        synchronized (this) {
            // Any nonzero value means pending.
            this.dirtyFlags = 1;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (this.dirtyFlags != 0) {
                return true;
            }
            return false;
        }
    }

    @Override
    protected void executeBindings() {
        synchronized (this) {
            long dirtyFlags = this.dirtyFlags;
            // Only resets the flags under the lock; no view is written.
            this.dirtyFlags = 0;
        }
    }

    public static OpenSourceBinding inflate(View view, DataBindingComponent bindingComponent) {
        if ("layout/activity_open_source_0".equals(view.getTag())) {
            return new OpenSourceBinding(bindingComponent, view);
        }
        // A null tag also lands here, as equals on the literal returns false.
        throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
    }
}
