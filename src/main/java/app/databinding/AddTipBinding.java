/*
 * Wraps a tip entry screen. The tip and staff code inputs, a submit button, a loading view and a
 * nested toolbar binding are found once in an 8-slot array and kept as fields. invalidateAll,
 * hasPendingBindings and executeBindings share a flag word guarded by the object's lock, and each
 * forwards its call to the toolbar binding. inflate builds an instance only for a root tagged with
 * this layout's name.
 */
package app.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import com.peltevio.R;

public class AddTipBinding extends ViewDataBinding {

    private static final ViewDataBinding.IncludedLayouts INCLUDES;
    private static final SparseIntArray sViewsWithIds;
    public final LinearLayout loadingView;
    public final ScrollView mainLayout;
    private final RelativeLayout rootLayout;
    public final LinearLayout serverTipLayout;
    public final EditText staffCodeEntry;
    public final android.widget.Button submitButton;
    public final EditText tipEntry;
    public final ToolbarBinding toolbar;
    private long dirtyFlags;

    static {
        // Eight slots: root 0, toolbar 1, and 2 to 7 from the id table, matching the count passed
        // to mapBindings.
        INCLUDES = new ViewDataBinding.IncludedLayouts(8);
        INCLUDES.setIncludes(0, new String[]{"toolbar"}, new int[]{1}, new int[]{R.layout.toolbar});
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.submit_button, 2);
        sViewsWithIds.put(R.id.main_layout, 3);
        sViewsWithIds.put(R.id.tip_entry, 4);
        sViewsWithIds.put(R.id.server_tip_layout, 5);
        sViewsWithIds.put(R.id.staff_code_entry, 6);
        sViewsWithIds.put(R.id.loading_view, 7);
    }

    public AddTipBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 1);
        this.dirtyFlags = -1;
        Object[] bindings = mapBindings(bindingComponent, root, 8, INCLUDES, sViewsWithIds);
        this.loadingView = (LinearLayout) bindings[7];
        this.mainLayout = (ScrollView) bindings[3];
        this.rootLayout = (RelativeLayout) bindings[0];
        // Clears the layout tag on the root, so handing this same view to inflate again would
        // throw.
        this.rootLayout.setTag(null);
        this.serverTipLayout = (LinearLayout) bindings[5];
        this.staffCodeEntry = (EditText) bindings[6];
        this.submitButton = (android.widget.Button) bindings[2];
        this.tipEntry = (EditText) bindings[4];
        this.toolbar = (ToolbarBinding) bindings[1];
        // Links the toolbar to this binding so its rebind requests go through here.
        setContainedBinding(this.toolbar);
        setRootTag(root);
        invalidateAll();
    }

    public void invalidateAll() {
        synchronized (this) {
            this.dirtyFlags = 2;
        }
        this.toolbar.invalidateAll();
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            // Any nonzero value, including the initial -1, reports pending work.
            if (this.dirtyFlags != 0) {
                return true;
            }
        }
        if (this.toolbar.hasPendingBindings()) {
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        synchronized (this) {
            long dirtyFlags = this.dirtyFlags;
            // Zeroed inside the lock so invalidations after this point survive into the next pass.
            this.dirtyFlags = 0;
        }
        executeBindingsOn(this.toolbar);
    }

    public static AddTipBinding inflate(View view, DataBindingComponent bindingComponent) {
        if ("layout/activity_add_tip_0".equals(view.getTag())) {
            return new AddTipBinding(bindingComponent, view);
        }
        // A null tag also lands here, since equals on the literal returns false.
        throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
    }
}
