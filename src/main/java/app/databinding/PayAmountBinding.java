/*
 * Keeps typed references to an amount entry screen, plus the binding of an included toolbar. The
 * views are an amount input, a remaining balance text, a description text and their containers.
 * The constructor walks the root once into a 7-slot array and casts each slot into its field. A
 * flag word under the object's lock tracks pending work, and invalidateAll, hasPendingBindings and
 * executeBindings also drive the toolbar binding.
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
import android.widget.TextView;

import com.peltevio.R;

public class PayAmountBinding extends ViewDataBinding {

    private static final ViewDataBinding.IncludedLayouts INCLUDES;
    private static final SparseIntArray sViewsWithIds;
    public final EditText amountEntry;
    public final TextView balanceRemainingView;
    public final LinearLayout descriptions;
    private final RelativeLayout rootLayout;
    public final TextView payAmountDesc;
    public final ScrollView rcViews;
    public final ToolbarBinding toolbar;
    private long dirtyFlags;

    static {
        // Seven slots: root 0, toolbar 1 and five id-mapped views in 2 to 6.
        INCLUDES = new ViewDataBinding.IncludedLayouts(7);
        INCLUDES.setIncludes(0, new String[]{"toolbar"}, new int[]{1}, new int[]{R.layout.toolbar});
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.rc_views, 2);
        sViewsWithIds.put(R.id.descriptions, 3);
        sViewsWithIds.put(R.id.balance_remaining_view, 4);
        sViewsWithIds.put(R.id.pay_amount_desc, 5);
        sViewsWithIds.put(R.id.amount_entry, 6);
    }

    public PayAmountBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 1);
        this.dirtyFlags = -1;
        Object[] bindings = mapBindings(bindingComponent, root, 7, INCLUDES, sViewsWithIds);
        this.amountEntry = (EditText) bindings[6];
        this.balanceRemainingView = (TextView) bindings[4];
        this.descriptions = (LinearLayout) bindings[3];
        this.rootLayout = (RelativeLayout) bindings[0];
        // Removes the layout tag from the root, so inflate would now reject this view.
        this.rootLayout.setTag(null);
        this.payAmountDesc = (TextView) bindings[5];
        this.rcViews = (ScrollView) bindings[2];
        this.toolbar = (ToolbarBinding) bindings[1];
        // Routes the toolbar's rebind requests through this binding.
        setContainedBinding(this.toolbar);
        setRootTag(root);
        invalidateAll();
    }

    public void invalidateAll() {
        synchronized (this) {
            this.dirtyFlags = 2;
        }
        // Called after the lock is released.
        this.toolbar.invalidateAll();
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (this.dirtyFlags != 0) {
                return true;
            }
        }
        // Checked only when this binding's flags are already zero.
        if (this.toolbar.hasPendingBindings()) {
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        synchronized (this) {
            long dirtyFlags = this.dirtyFlags;
            // Read and zeroed in one locked step so a later invalidation waits for the next pass.
            this.dirtyFlags = 0;
        }
        // Runs any pending toolbar bindings in this same pass.
        executeBindingsOn(this.toolbar);
    }

    public static PayAmountBinding inflate(View view, DataBindingComponent bindingComponent) {
        if ("layout/activity_pay_amount_0".equals(view.getTag())) {
            return new PayAmountBinding(bindingComponent, view);
        }
        throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
    }
}
