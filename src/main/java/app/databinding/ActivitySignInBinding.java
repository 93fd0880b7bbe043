/*
 * Binds the sign-in layout to typed fields and holds the included toolbar as a nested binding.
 * Unlike layouts whose include sits in a separate container, the root at slot 0 hosts the include
 * itself. mapBindings fills 14 slots: 0 for the root, 1 for the toolbar binding and 2 to 13 from
 * viewIdMap. The constructor casts every slot, then invalidateAll marks both bindings dirty.
 * executeBindings clears the flags under the lock and runs only the toolbar's bindings.
 */
package app.databinding;

import android.view.View;

public class ActivitySignInBinding extends android.databinding.ViewDataBinding  {

    private static final android.databinding.ViewDataBinding.IncludedLayouts includes;
    private static final android.util.SparseIntArray viewIdMap;
    static {
        // The size 14 matches the mapBindings count, and index 0 here is the root itself, so no
        // extra container slot is used.
        includes = new android.databinding.ViewDataBinding.IncludedLayouts(14);
        includes.setIncludes(0, 
            new String[]{"toolbar"},
            new int[]{1},
            new int[]{com.peltevio.R.layout.toolbar});
        // Each id owns one slot from 2 to 13; a new view needs slot 14 and a larger count both
        // here and in the constructor.
        viewIdMap = new android.util.SparseIntArray();
        viewIdMap.put(com.peltevio.R.id.forgotten_password_success, 2);
        viewIdMap.put(com.peltevio.R.id.main_layout, 3);
        viewIdMap.put(com.peltevio.R.id.auth_buttons, 4);
        viewIdMap.put(com.peltevio.R.id.divider, 5);
        viewIdMap.put(com.peltevio.R.id.sign_in_divider, 6);
        viewIdMap.put(com.peltevio.R.id.emailWrapper, 7);
        viewIdMap.put(com.peltevio.R.id.email, 8);
        viewIdMap.put(com.peltevio.R.id.permission_primer, 9);
        viewIdMap.put(com.peltevio.R.id.passwordWrapper, 10);
        viewIdMap.put(com.peltevio.R.id.password, 11);
        viewIdMap.put(com.peltevio.R.id.forgotten_password_button, 12);
        viewIdMap.put(com.peltevio.R.id.auth_loading_views, 13);
    }
    public final android.widget.LinearLayout authButtons;
    public final android.widget.LinearLayout authLoadingViews;
    public final android.widget.LinearLayout divider;
    public final android.widget.AutoCompleteTextView email;
    public final android.support.design.widget.TextInputLayout emailWrapper;
    public final android.widget.TextView forgottenPasswordButton;
    public final android.widget.TextView forgottenPasswordSuccess;
    public final android.widget.RelativeLayout mainLayout;
    /**
     * Private because the constructor only needs it to clear its tag after mapping.
     */
    private final android.widget.RelativeLayout rootLayout;
    public final android.support.design.widget.TextInputEditText password;
    public final android.support.design.widget.TextInputLayout passwordWrapper;
    public final android.widget.CheckBox permissionPrimer;
    public final android.widget.TextView signInDivider;
    /**
     * A nested binding for the included toolbar layout, stored in slot 1.
     */
    public final ToolbarBinding toolbar;
    /**
     * All bits are set at creation, so hasPendingBindings() reports dirty before the first
     * invalidateAll.
     */
    private long mDirtyFlags = -1;

    /**
     * Wraps an already inflated root. Each field takes its own slot with a cast, so a different
     * view type at an id throws ClassCastException.
     */
    public ActivitySignInBinding(android.databinding.DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 1);
        final Object[] bindings = mapBindings(bindingComponent, root, 14, includes, viewIdMap);
        this.authButtons = (android.widget.LinearLayout) bindings[4];
        this.authLoadingViews = (android.widget.LinearLayout) bindings[13];
        this.divider = (android.widget.LinearLayout) bindings[5];
        this.email = (android.widget.AutoCompleteTextView) bindings[8];
        this.emailWrapper = (android.support.design.widget.TextInputLayout) bindings[7];
        this.forgottenPasswordButton = (android.widget.TextView) bindings[12];
        this.forgottenPasswordSuccess = (android.widget.TextView) bindings[2];
        this.mainLayout = (android.widget.RelativeLayout) bindings[3];
        this.rootLayout = (android.widget.RelativeLayout) bindings[0];
        // The root's binding tag is cleared once it has been mapped; a missing root slot would
        // throw NullPointerException here.
        this.rootLayout.setTag(null);
        this.password = (android.support.design.widget.TextInputEditText) bindings[11];
        this.passwordWrapper = (android.support.design.widget.TextInputLayout) bindings[10];
        this.permissionPrimer = (android.widget.CheckBox) bindings[9];
        this.signInDivider = (android.widget.TextView) bindings[6];
        this.toolbar = (ToolbarBinding) bindings[1];
        // Registers the toolbar as contained by this binding, so its rebind requests go through
        // it.
        setContainedBinding(this.toolbar);
        setRootTag(root);
        // Kept last, because invalidateAll dereferences toolbar.
        invalidateAll();
    }

    /**
     * Marks this binding and the toolbar dirty, then schedules a rebind instead of running it
     * immediately.
     */
    public void invalidateAll() {
        synchronized(this) {
                // Set under the lock that executeBindings() also holds while it reads and clears.
                mDirtyFlags = 0x2L;
        }
        // Forwards the invalidation so the included layout refreshes too.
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
        // Reached only with zero own flags, so the toolbar alone decides the result.
        return false
            || toolbar.hasPendingBindings()
        ;
    }

    // clears the dirty flags before handing over to the included binding
    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // An invalidateAll after this locked swap sets the flags again and is picked up by a later
        // pass.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        executeBindingsOn(toolbar);
    }

    /**
     * Wraps an inflated view only if its tag equals this layout's marker string; otherwise it
     * throws.
     */
    public static ActivitySignInBinding bind(View view, android.databinding.DataBindingComponent bindingComponent) {
        // A null tag compares as false here and ends in the exception rather than a
        // NullPointerException.
        if (!"layout/activity_sign_in_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new ActivitySignInBinding(bindingComponent, view);
    }
}
