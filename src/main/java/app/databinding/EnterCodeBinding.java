/*
 * Collects the views of a code entry screen into typed fields alongside a nested toolbar binding.
 * These include the code input and icon, submit and skip buttons, a progress bar, and a success
 * layout with its message. The constructor fills a 13-slot array from the view tree in one walk
 * and casts each slot into place. Pending work lives in a flag word under the object's lock, and
 * the three binding methods pass their calls to the toolbar too. inflate checks the root's tag
 * before constructing.
 */
package app.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.peltevio.R;

public class EnterCodeBinding extends ViewDataBinding {

    private static final ViewDataBinding.IncludedLayouts INCLUDES;
    private static final SparseIntArray sViewsWithIds;
    public final ImageView codeIcon;
    public final EditText codeInput;
    public final TextView codeInstruction;
    public final android.widget.Button codeSubmitButton;
    public final RelativeLayout mainLayout;
    private final RelativeLayout rootLayout;
    public final ProgressBar promoProgress;
    public final ScrollView rcViews;
    public final LinearLayout referralSuccessLayout;
    public final TextView referralSuccessMessage;
    public final TextView registrationExtraMessage;
    public final android.widget.Button skipStep;
    public final ToolbarBinding toolbar;
    private long dirtyFlags;

    static {
        // 13 slots: root 0, toolbar 1, and eleven id-mapped views in 2 to 12.
        INCLUDES = new ViewDataBinding.IncludedLayouts(13);
        // The root view in slot 0 holds the toolbar include; its binding fills slot 1.
        INCLUDES.setIncludes(0, new String[]{"toolbar"}, new int[]{1}, new int[]{R.layout.toolbar});
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.rc_views, 2);
        sViewsWithIds.put(R.id.main_layout, 3);
        sViewsWithIds.put(R.id.code_icon, 4);
        sViewsWithIds.put(R.id.code_instruction, 5);
        sViewsWithIds.put(R.id.code_input, 6);
        sViewsWithIds.put(R.id.promo_progress, 7);
        sViewsWithIds.put(R.id.skip_step, 8);
        sViewsWithIds.put(R.id.code_submit_button, 9);
        sViewsWithIds.put(R.id.referral_success_layout, 10);
        sViewsWithIds.put(R.id.referral_success_message, 11);
        sViewsWithIds.put(R.id.registration_extra_message, 12);
    }

    public EnterCodeBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 1);
        this.dirtyFlags = -1;
        // Views are matched by id through sViewsWithIds, so a layout lacking one of these ids
        // leaves that slot, and the field cast from it, null.
        Object[] bindings = mapBindings(bindingComponent, root, 13, INCLUDES, sViewsWithIds);
        this.codeIcon = (ImageView) bindings[4];
        this.codeInput = (EditText) bindings[6];
        this.codeInstruction = (TextView) bindings[5];
        this.codeSubmitButton = (android.widget.Button) bindings[9];
        this.mainLayout = (RelativeLayout) bindings[3];
        this.rootLayout = (RelativeLayout) bindings[0];
        // Clears the layout tag on the root; a second inflate call with this view would then fail
        // its tag check.
        this.rootLayout.setTag(null);
        this.promoProgress = (ProgressBar) bindings[7];
        this.rcViews = (ScrollView) bindings[2];
        this.referralSuccessLayout = (LinearLayout) bindings[10];
        this.referralSuccessMessage = (TextView) bindings[11];
        this.registrationExtraMessage = (TextView) bindings[12];
        this.skipStep = (android.widget.Button) bindings[8];
        this.toolbar = (ToolbarBinding) bindings[1];
        // Lets the toolbar route rebind requests through this binding.
        setContainedBinding(this.toolbar);
        setRootTag(root);
        invalidateAll();
    }

    public void invalidateAll() {
        synchronized (this) {
            // 2 marks this binding dirty; the toolbar tracks its own state and is invalidated
            // next.
            this.dirtyFlags = 2;
        }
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
        if (this.toolbar.hasPendingBindings()) {
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        synchronized (this) {
            // Read and reset together under the lock, so nothing set afterwards is lost.
            long dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }
        executeBindingsOn(this.toolbar);
    }

    public static EnterCodeBinding inflate(View view, DataBindingComponent bindingComponent) {
        if ("layout/activity_enter_code_0".equals(view.getTag())) {
            return new EnterCodeBinding(bindingComponent, view);
        }
        // The message repeats the tag found, for example null when the view has none.
        throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
    }
}
