/*
 * Binds a layout whose only view is its Toolbar root, which also serves as the include that the
 * booking and profile bindings hold as a child. The root fills the single slot, and bind() checks
 * the layout tag first. Its dirty flags are what those parent bindings read through
 * hasPendingBindings() and reset through executeBindingsOn().
 */
package app.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.support.v7.widget.Toolbar;
import android.util.SparseIntArray;
import android.view.View;

public class ToolbarBinding extends ViewDataBinding {

    private static final ViewDataBinding.IncludedLayouts sIncludes = null;

    /**
     * Null because no view other than the root needs a slot.
     */
    private static final SparseIntArray sViewsWithIds = null;

    private long mDirtyFlags = -1L;

    public final Toolbar toolbar;

    public ToolbarBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 0);
        // One slot, holding only the root.
        final Object[] bindings = mapBindings(bindingComponent, root, 1, sIncludes, sViewsWithIds);
        this.toolbar = (Toolbar) bindings[0];
        // The root is the Toolbar itself, so the exposed field and the root are the same view; its
        // layout tag is cleared before setRootTag.
        this.toolbar.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    public void invalidateAll() {
        synchronized (this) {
                mDirtyFlags = 0x1L;
        }
        requestRebind();
    }

    // Reports whether bindings are still pending
    @Override
    public boolean hasPendingBindings() {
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
        long dirtyFlags = 0;
        synchronized (this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
    }

    public static ToolbarBinding bind(View view, DataBindingComponent bindingComponent) {
        // view must have a tag
        Object tag = view.getTag();
        // Only the exact tag passes; a null tag or any other tag throws a RuntimeException that
        // reports it.
        if (!"layout/toolbar_0".equals(tag)) {
            throw new RuntimeException("view tag isn't correct on view:" + tag);
        }
        return new ToolbarBinding(bindingComponent, view);
    }
}
