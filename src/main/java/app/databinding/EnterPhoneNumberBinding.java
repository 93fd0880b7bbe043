/*
 * Exposes a phone number screen's views as fields, with the included toolbar held as its own
 * binding. The views are a dial code spinner, the number input, a progress spinner, a submit
 * button and two text views. An 8-slot array filled in one walk of the view tree supplies every
 * field. The flag word and its lock track pending work, and each binding method also acts on the
 * toolbar binding.
 */
package app.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.peltevio.R;

public class EnterPhoneNumberBinding extends ViewDataBinding {

    private static final ViewDataBinding.IncludedLayouts INCLUDES;
    private static final SparseIntArray sViewsWithIds;
    public final Spinner dialCodeSpinner;
    private final LinearLayout rootLayout;
    public final TextView phoneDesc;
    public final EditText phoneNumberEntry;
    public final ProgressBar progressSpinner;
    public final android.widget.Button submitButton;
    public final TextView title;
    public final ToolbarBinding toolbar;
    private long dirtyFlags;

    static {
        // Root in slot 0, toolbar in 1, six id-mapped views in 2 to 7.
        INCLUDES = new ViewDataBinding.IncludedLayouts(8);
        INCLUDES.setIncludes(0, new String[]{"toolbar"}, new int[]{1}, new int[]{R.layout.toolbar});
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.title, 2);
        sViewsWithIds.put(R.id.dial_code_spinner, 3);
        sViewsWithIds.put(R.id.phone_number_entry, 4);
        sViewsWithIds.put(R.id.progress_spinner, 5);
        sViewsWithIds.put(R.id.submit_button, 6);
        sViewsWithIds.put(R.id.phone_desc, 7);
    }

    public EnterPhoneNumberBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 1);
        this.dirtyFlags = -1;
        Object[] bindings = mapBindings(bindingComponent, root, 8, INCLUDES, sViewsWithIds);
        this.dialCodeSpinner = (Spinner) bindings[3];
        // The root here is a LinearLayout; a layout with another root type would fail this cast.
        this.rootLayout = (LinearLayout) bindings[0];
        // Clearing the root's layout tag means inflate would reject this view if called again.
        this.rootLayout.setTag(null);
        this.phoneDesc = (TextView) bindings[7];
        this.phoneNumberEntry = (EditText) bindings[4];
        this.progressSpinner = (ProgressBar) bindings[5];
        this.submitButton = (android.widget.Button) bindings[6];
        this.title = (TextView) bindings[2];
        this.toolbar = (ToolbarBinding) bindings[1];
        setContainedBinding(this.toolbar);
        setRootTag(root);
        invalidateAll();
    }

    public void invalidateAll() {
        synchronized (this) {
            this.dirtyFlags = 2;
        }
        // The toolbar is invalidated outside the lock, after this binding's own flag is set.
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
        // Reached only when this binding's own flags are zero.
        if (this.toolbar.hasPendingBindings()) {
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        synchronized (this) {
            long dirtyFlags = this.dirtyFlags;
            // Reset under the lock before the toolbar pass, so an invalidation during that pass
            // stays recorded.
            this.dirtyFlags = 0;
        }
        executeBindingsOn(this.toolbar);
    }

    public static EnterPhoneNumberBinding inflate(View view, DataBindingComponent bindingComponent) {
        if ("layout/activity_enter_phone_number_0".equals(view.getTag())) {
            return new EnterPhoneNumberBinding(bindingComponent, view);
        }
        // Any other tag, including none, ends here.
        throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
    }
}
