/*
 * Provides typed access to a verification screen's views, plus the included toolbar's binding.
 * Among them are four EditText fields from digitOne to digitFour inside a code layout, resend and
 * change number buttons, a progress spinner and loading views. The constructor maps the view tree
 * into a 14-slot array once and casts the slots into fields. invalidateAll, hasPendingBindings and
 * executeBindings keep a flag word under the object's lock and extend each call to the toolbar
 * binding. inflate admits only roots tagged with this layout's name.
 */
package app.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import com.peltevio.R;

public class EnterVerificationCodeBinding extends ViewDataBinding {

    private static final ViewDataBinding.IncludedLayouts INCLUDES;
    private static final SparseIntArray sViewsWithIds;
    public final android.widget.Button changeNumberBtn;
    public final LinearLayout codeLayout;
    public final EditText digitFour;
    public final EditText digitOne;
    public final EditText digitThree;
    public final EditText digitTwo;
    public final ScrollView mainLayout;
    private final LinearLayout rootLayout;
    public final ProgressBar progressSpinner;
    public final LinearLayout registerLoadingViews;
    public final android.widget.Button resendBtn;
    public final TextView title;
    public final TextView titlePhoneNo;
    public final ToolbarBinding toolbar;
    private long dirtyFlags;

    static {
        // 14 slots: root 0, toolbar 1, and twelve id-mapped views in 2 to 13.
        INCLUDES = new ViewDataBinding.IncludedLayouts(14);
        INCLUDES.setIncludes(0, new String[]{"toolbar"}, new int[]{1}, new int[]{R.layout.toolbar});
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.main_layout, 2);
        sViewsWithIds.put(R.id.title, 3);
        sViewsWithIds.put(R.id.title_phone_no, 4);
        sViewsWithIds.put(R.id.code_layout, 5);
        // The digit fields get consecutive slots 6 to 9, so digitOne reads slot 6 and digitFour
        // slot 9.
        sViewsWithIds.put(R.id.digit_one, 6);
        sViewsWithIds.put(R.id.digit_two, 7);
        sViewsWithIds.put(R.id.digit_three, 8);
        sViewsWithIds.put(R.id.digit_four, 9);
        sViewsWithIds.put(R.id.resend_btn, 10);
        sViewsWithIds.put(R.id.change_number_btn, 11);
        sViewsWithIds.put(R.id.progress_spinner, 12);
        sViewsWithIds.put(R.id.register_loading_views, 13);
    }

    public EnterVerificationCodeBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 1);
        this.dirtyFlags = -1;
        // Each cast expects the view type the layout declares; a mismatch throws
        // ClassCastException here.
        Object[] bindings = mapBindings(bindingComponent, root, 14, INCLUDES, sViewsWithIds);
        this.changeNumberBtn = (android.widget.Button) bindings[11];
        this.codeLayout = (LinearLayout) bindings[5];
        this.digitFour = (EditText) bindings[9];
        this.digitOne = (EditText) bindings[6];
        this.digitThree = (EditText) bindings[8];
        this.digitTwo = (EditText) bindings[7];
        this.mainLayout = (ScrollView) bindings[2];
        this.rootLayout = (LinearLayout) bindings[0];
        // Clears the root's layout tag, so inflate on this view would throw afterwards.
        this.rootLayout.setTag(null);
        this.progressSpinner = (ProgressBar) bindings[12];
        this.registerLoadingViews = (LinearLayout) bindings[13];
        this.resendBtn = (android.widget.Button) bindings[10];
        this.title = (TextView) bindings[3];
        this.titlePhoneNo = (TextView) bindings[4];
        this.toolbar = (ToolbarBinding) bindings[1];
        // Makes this binding the container for the toolbar's rebind requests.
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
            // Own flags first; any nonzero value, such as the -1 set at construction, counts as
            // pending.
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
            // Zeroed while locked so a concurrent invalidateAll is not overwritten after this
            // point.
            this.dirtyFlags = 0;
        }
        executeBindingsOn(this.toolbar);
    }

    public static EnterVerificationCodeBinding inflate(View view, DataBindingComponent bindingComponent) {
        if ("layout/activity_enter_verification_code_0".equals(view.getTag())) {
            return new EnterVerificationCodeBinding(bindingComponent, view);
        }
        // The message includes the tag that failed, which is null when none was set.
        throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
    }
}
