/*
 * Binds the payment overlay's three payment choice buttons, their container, the question text and
 * the progress spinner to typed fields. Six ids fill slots 1 to 6, and the RelativeLayout root
 * takes slot 0 of a 7-slot array. bind() checks the root's layout tag first. No variables are
 * bound, so the dirty flags only record whether a binding pass is pending.
 */
package app.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.peltevio.R;

public class PaymentOverlayBinding extends ViewDataBinding {

    private static final ViewDataBinding.IncludedLayouts sIncludes = null;

    private static final SparseIntArray sViewsWithIds = new SparseIntArray();

    static {
        sViewsWithIds.put(R.id.buttons, 1);
        sViewsWithIds.put(R.id.split_bill_btn, 2);
        sViewsWithIds.put(R.id.select_items_btn, 3);
        sViewsWithIds.put(R.id.pay_all_btn, 4);
        sViewsWithIds.put(R.id.progress_spinner, 5);
        sViewsWithIds.put(R.id.how_to_pay_question, 6);
    }

    /**
     * All bits set, so the binding is pending from construction until executeBindings() runs.
     */
    private long mDirtyFlags = -1L;

    public final LinearLayout buttons;
    public final TextView howToPayQuestion;
    public final Button payAllButton;
    public final ProgressBar progressSpinner;
    public final Button selectItemsButton;
    public final Button splitBillButton;
    /**
     * Root view from slot 0, exposed as a public field in the same way as in the avatar overlay.
     */
    public final RelativeLayout root;

    public PaymentOverlayBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 0);
        // 7 slots: the root plus the six ids listed in the static block.
        final Object[] bindings = mapBindings(bindingComponent, root, 7, sIncludes, sViewsWithIds);
        this.buttons = (LinearLayout) bindings[1];
        this.howToPayQuestion = (TextView) bindings[6];
        this.payAllButton = (Button) bindings[4];
        this.root = (RelativeLayout) bindings[0];
        this.root.setTag(null);
        this.progressSpinner = (ProgressBar) bindings[5];
        this.selectItemsButton = (Button) bindings[3];
        this.splitBillButton = (Button) bindings[2];
        setRootTag(root);
        invalidateAll();
    }

    public void invalidateAll() {
        synchronized (this) {
                // Any nonzero value marks the overlay pending until executeBindings() sets the
                // flags back to 0.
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

    public static PaymentOverlayBinding bind(View view, DataBindingComponent bindingComponent) {
        // view must have a tag
        Object tag = view.getTag();
        // A null tag or a mismatched tag fails the check and throws a RuntimeException that shows
        // the tag it found.
        if (!"layout/payment_overlay_0".equals(tag)) {
            throw new RuntimeException("view tag isn't correct on view:" + tag);
        }
        return new PaymentOverlayBinding(bindingComponent, view);
    }
}
