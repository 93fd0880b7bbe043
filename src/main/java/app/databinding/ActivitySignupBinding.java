/*
 * Binds the sign-up layout to typed fields: name, email and password inputs with their wrappers,
 * an email ProgressBar, two CheckBoxes, text buttons and loading views, plus the included toolbar
 * as a nested binding. As in the sign-in binding, the root at slot 0 hosts the include itself.
 * mapBindings fills 25 slots: 0 for the root, 1 for the toolbar binding and 2 to 24 from
 * viewIdMap. The constructor casts each slot and ends with invalidateAll. executeBindings clears
 * the flags under the lock and runs only the toolbar's bindings.
 */
package app.databinding;

import android.view.View;

import com.peltevio.R;

public class ActivitySignupBinding extends android.databinding.ViewDataBinding  {

    private static final android.databinding.ViewDataBinding.IncludedLayouts includes;
    private static final android.util.SparseIntArray viewIdMap;
    static {
        // Sized to the 25 slots mapped in the constructor; the root in slot 0 hosts the toolbar
        // include, whose binding lands in slot 1.
        includes = new android.databinding.ViewDataBinding.IncludedLayouts(25);
        includes.setIncludes(0, 
            new String[]{"toolbar"},
            new int[]{1},
            new int[]{R.layout.toolbar});
        // Each id owns one slot from 2 to 24, and the constructor's casts must use the same
        // numbers. Adding a view means slot 25 and a count of 26 both here and in mapBindings.
        viewIdMap = new android.util.SparseIntArray();
        viewIdMap.put(R.id.email_alert_view, 2);
        viewIdMap.put(R.id.main_layout, 3);
        viewIdMap.put(R.id.auth_buttons, 4);
        viewIdMap.put(R.id.divider, 5);
        viewIdMap.put(R.id.sign_up_divider, 6);
        viewIdMap.put(R.id.name_row, 7);
        viewIdMap.put(R.id.firstNameWrapper, 8);
        viewIdMap.put(R.id.first_name, 9);
        viewIdMap.put(R.id.lastNameWrapper, 10);
        viewIdMap.put(R.id.last_name, 11);
        viewIdMap.put(R.id.emailWrapper, 12);
        viewIdMap.put(R.id.email, 13);
        viewIdMap.put(R.id.email_spinner, 14);
        viewIdMap.put(R.id.permission_primer, 15);
        viewIdMap.put(R.id.passwordWrapper, 16);
        viewIdMap.put(R.id.password, 17);
        viewIdMap.put(R.id.marketing_opt_in, 18);
        viewIdMap.put(R.id.license_layout, 19);
        viewIdMap.put(R.id.agree_to_cake, 20);
        viewIdMap.put(R.id.tos_button, 21);
        viewIdMap.put(R.id.and, 22);
        viewIdMap.put(R.id.pp_button, 23);
        viewIdMap.put(R.id.auth_loading_views, 24);
    }
    public final android.widget.TextView agreeToCake;
    public final android.widget.TextView andText;
    public final android.widget.LinearLayout authButtons;
    public final android.widget.LinearLayout authLoadingViews;
    public final android.widget.LinearLayout divider;
    public final android.widget.AutoCompleteTextView email;
    public final android.widget.TextView emailAlertView;
    public final android.widget.ProgressBar emailSpinner;
    public final android.support.design.widget.TextInputLayout emailWrapper;
    public final android.support.design.widget.TextInputEditText firstName;
    public final android.support.design.widget.TextInputLayout firstNameWrapper;
    public final android.support.design.widget.TextInputEditText lastName;
    public final android.support.design.widget.TextInputLayout lastNameWrapper;
    public final android.widget.LinearLayout licenseLayout;
    public final android.widget.RelativeLayout mainLayout;
    public final android.widget.CheckBox marketingOptIn;
    /**
     * Private because the constructor only uses it to clear its tag after mapping.
     */
    private final android.widget.RelativeLayout rootLayout;
    public final android.widget.LinearLayout nameRow;
    public final android.support.design.widget.TextInputEditText password;
    public final android.support.design.widget.TextInputLayout passwordWrapper;
    public final android.widget.CheckBox permissionPrimer;
    public final android.widget.TextView ppButton;
    public final android.widget.TextView signUpDivider;
    /**
     * A nested binding for the included toolbar layout, stored in slot 1 rather than a View.
     */
    public final ToolbarBinding toolbar;
    public final android.widget.TextView tosButton;
    /**
     * All bits are set at creation, so hasPendingBindings() is true before the first invalidateAll.
     */
    private long mDirtyFlags = -1;

    /**
     * Wraps an already inflated root with one local field slot for the superclass. Assignment
     * order below does not matter, since each field reads its own slot.
     */
    public ActivitySignupBinding(android.databinding.DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 1);
        // An id missing from the tree leaves its slot, and so its field, null.
        final Object[] bindings = mapBindings(bindingComponent, root, 25, includes, viewIdMap);
        this.agreeToCake = (android.widget.TextView) bindings[20];
        this.andText = (android.widget.TextView) bindings[22];
        this.authButtons = (android.widget.LinearLayout) bindings[4];
        this.authLoadingViews = (android.widget.LinearLayout) bindings[24];
        this.divider = (android.widget.LinearLayout) bindings[5];
        // The cast must match the view type in the layout; a mismatch throws ClassCastException
        // while the binding is built.
        this.email = (android.widget.AutoCompleteTextView) bindings[13];
        this.emailAlertView = (android.widget.TextView) bindings[2];
        this.emailSpinner = (android.widget.ProgressBar) bindings[14];
        this.emailWrapper = (android.support.design.widget.TextInputLayout) bindings[12];
        this.firstName = (android.support.design.widget.TextInputEditText) bindings[9];
        this.firstNameWrapper = (android.support.design.widget.TextInputLayout) bindings[8];
        this.lastName = (android.support.design.widget.TextInputEditText) bindings[11];
        this.lastNameWrapper = (android.support.design.widget.TextInputLayout) bindings[10];
        this.licenseLayout = (android.widget.LinearLayout) bindings[19];
        this.mainLayout = (android.widget.RelativeLayout) bindings[3];
        this.marketingOptIn = (android.widget.CheckBox) bindings[18];
        this.rootLayout = (android.widget.RelativeLayout) bindings[0];
        // Clears the root's binding tag once it has been mapped.
        this.rootLayout.setTag(null);
        this.nameRow = (android.widget.LinearLayout) bindings[7];
        this.password = (android.support.design.widget.TextInputEditText) bindings[17];
        this.passwordWrapper = (android.support.design.widget.TextInputLayout) bindings[16];
        this.permissionPrimer = (android.widget.CheckBox) bindings[15];
        this.ppButton = (android.widget.TextView) bindings[23];
        this.signUpDivider = (android.widget.TextView) bindings[6];
        this.toolbar = (ToolbarBinding) bindings[1];
        // Registers the toolbar as contained by this binding, so its rebind requests go through
        // it.
        setContainedBinding(this.toolbar);
        this.tosButton = (android.widget.TextView) bindings[21];
        setRootTag(root);
        // Runs after every field is set, because invalidateAll dereferences toolbar.
        invalidateAll();
    }

    /**
     * Marks this binding and the toolbar dirty, then schedules a rebind instead of running it
     * immediately.
     */
    public void invalidateAll() {
        synchronized(this) {
                // Any non-zero value keeps hasPendingBindings() true until executeBindings() clears
                // it under the same lock.
                mDirtyFlags = 0x2L;
        }
        // Forwards the invalidation so the included layout refreshes with this screen.
        toolbar.invalidateAll();
        requestRebind();
    }

    // true while dirty flags remain or the included binding reports the same
    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        // Reached only when the own flags are zero, leaving the toolbar to decide.
        return false
            || toolbar.hasPendingBindings()
        ;
    }

    // clears the dirty flags before handing over to the included binding
    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // Reads and zeroes the flags in one locked step; an invalidateAll after it is caught by a
        // later pass.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // Running the toolbar's bindings is the whole of this pass.
        executeBindingsOn(toolbar);
    }

    /**
     * Wraps an inflated view only if its tag equals this layout's marker string.
     */
    public static ActivitySignupBinding bind(View view, android.databinding.DataBindingComponent bindingComponent) {
        // The literal is on the left, so a null tag leads to this exception with null in its
        // message.
        if (!"layout/activity_signup_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new ActivitySignupBinding(bindingComponent, view);
    }
}
