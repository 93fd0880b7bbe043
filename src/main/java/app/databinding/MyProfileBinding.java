/*
 * Binds the profile form to typed fields: first and last name, email, phone and date-of-birth
 * inputs with their wrapper layouts, the gender buttons, the image picker, the loading and saved
 * views, and an included toolbar. The include sits directly under the root at slot 0, and its
 * ToolbarBinding goes into slot 1, so ids fill slots 2 to 25 of a 26-slot array. The constructor
 * attaches the toolbar as a contained binding. invalidateAll(), hasPendingBindings() and
 * executeBindings() forward to it, keeping its pending state tied to this form.
 */
package app.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.support.design.widget.TextInputEditText;
import android.support.design.widget.TextInputLayout;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.peltevio.R;

import de.hdodenhof.circleimageview.CircleImageView;

public class MyProfileBinding extends ViewDataBinding {

    private static final ViewDataBinding.IncludedLayouts sIncludes;
    
    private static final SparseIntArray sViewsWithIds;
    
    static {
        // 26 matches the slot count the constructor passes to mapBindings().
        sIncludes = new ViewDataBinding.IncludedLayouts(26);
        // Parent slot 0 is the root itself and the child binding goes into slot 1. This is why the
        // ids below start at 2, whereas in the booking form the include's parent is slot 1 and the
        // ids start at 3.
        sIncludes.setIncludes(0, new String[] {"toolbar"}, new int[] {1}, new int[] {R.layout.toolbar});
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.main_layout, 2);
        sViewsWithIds.put(R.id.missing_info_banner, 3);
        sViewsWithIds.put(R.id.banner_message, 4);
        sViewsWithIds.put(R.id.image_and_name, 5);
        sViewsWithIds.put(R.id.vip_border, 6);
        sViewsWithIds.put(R.id.select_image_button, 7);
        sViewsWithIds.put(R.id.firstNameWrapper, 8);
        sViewsWithIds.put(R.id.first_name, 9);
        sViewsWithIds.put(R.id.lastNameWrapper, 10);
        sViewsWithIds.put(R.id.last_name, 11);
        sViewsWithIds.put(R.id.emailWrapper, 12);
        sViewsWithIds.put(R.id.email, 13);
        sViewsWithIds.put(R.id.phoneWrapper, 14);
        sViewsWithIds.put(R.id.phone_number, 15);
        // The id dobWrapper in slot 16 is read into the field dateOfBirthWrapper. Only the slot
        // number links an id to a field, so the names do not have to match.
        sViewsWithIds.put(R.id.dobWrapper, 16);
        sViewsWithIds.put(R.id.date_of_birth, 17);
        sViewsWithIds.put(R.id.gender, 18);
        sViewsWithIds.put(R.id.male, 19);
        sViewsWithIds.put(R.id.female, 20);
        sViewsWithIds.put(R.id.submit_button, 21);
        sViewsWithIds.put(R.id.pd_loading_views, 22);
        sViewsWithIds.put(R.id.pd_loading_message, 23);
        sViewsWithIds.put(R.id.pd_saved_view, 24);
        sViewsWithIds.put(R.id.pd_spinner, 25);
    }

    /**
     * Starts with every bit set, so the form reports pending bindings from construction until the
     * first executeBindings().
     */
    private long mDirtyFlags = -1L;

    public final TextView bannerMessage;
    public final TextInputEditText dateOfBirth;
    public final TextInputLayout dateOfBirthWrapper;
    public final TextInputEditText email;
    public final TextInputLayout emailWrapper;
    public final Button female;
    public final TextInputEditText firstName;
    public final TextInputLayout firstNameWrapper;
    public final LinearLayout gender;
    public final LinearLayout imageAndName;
    public final TextInputEditText lastName;
    public final TextInputLayout lastNameWrapper;
    public final RelativeLayout mainLayout;
    public final Button male;
    public final LinearLayout missingInfoBanner;
    public final TextView pdLoadingMessage;
    public final LinearLayout pdLoadingViews;
    public final ImageView pdSavedView;
    public final ProgressBar pdSpinner;
    public final TextInputEditText phoneNumber;
    public final TextInputLayout phoneWrapper;
    public final CircleImageView selectImageButton;
    public final Button submitButton;
    public final ToolbarBinding toolbar;
    public final ImageView vipBorder;


    public MyProfileBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 1);
        // 26 slots: the root at 0, the toolbar binding at 1 and the ids at 2 to 25.
        final Object[] bindings =
     mapBindings(bindingComponent, root, 26, sIncludes, sViewsWithIds);
        this.bannerMessage = (TextView) bindings[4];
        this.dateOfBirth = (TextInputEditText) bindings[17];
        this.dateOfBirthWrapper = (TextInputLayout) bindings[16];
        this.email = (TextInputEditText) bindings[13];
        this.emailWrapper = (TextInputLayout) bindings[12];
        this.female = (Button) bindings[20];
        this.firstName = (TextInputEditText) bindings[9];
        this.firstNameWrapper = (TextInputLayout) bindings[8];
        this.gender = (LinearLayout) bindings[18];
        this.imageAndName = (LinearLayout) bindings[5];
        this.lastName = (TextInputEditText) bindings[11];
        this.lastNameWrapper = (TextInputLayout) bindings[10];
        this.mainLayout = (RelativeLayout) bindings[2];
        this.male = (Button) bindings[19];
        // The root from slot 0 goes into mParent, which is declared further down. A final field
        // can be assigned in the constructor no matter where it is declared.
        this.mParent = (RelativeLayout) bindings[0];
        this.mParent.setTag(null);
        this.missingInfoBanner = (LinearLayout) bindings[3];
        this.pdLoadingMessage = (TextView) bindings[23];
        this.pdLoadingViews = (LinearLayout) bindings[22];
        this.pdSavedView = (ImageView) bindings[24];
        this.pdSpinner = (ProgressBar) bindings[25];
        this.phoneNumber = (TextInputEditText) bindings[15];
        this.phoneWrapper = (TextInputLayout) bindings[14];
        this.selectImageButton = (CircleImageView) bindings[7];
        this.submitButton = (Button) bindings[21];
        // Slot 1 is filled from sIncludes rather than sViewsWithIds, so it holds a ToolbarBinding.
        this.toolbar = (ToolbarBinding) bindings[1];
        // The toolbar binding is passed to setContainedBinding() straight after it is read, before
        // the remaining fields are set.
        setContainedBinding(this.toolbar);
        this.vipBorder = (ImageView) bindings[6];
        setRootTag(root);
        invalidateAll();
    }

    public void invalidateAll() {
        synchronized(this) {
                // Bit 0x2, as in the booking form. Any nonzero value counts as pending in
                // hasPendingBindings().
                mDirtyFlags = 0x2L;
        }
        // The child is invalidated before the rebind is requested, so a single pass covers both
        // bindings.
        toolbar.invalidateAll();
        requestRebind();
    }

    // Pending if this layout or the included toolbar still has work
    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        // Called after this binding's lock is released. The form counts as pending if either
        // binding has nonzero flags.
        if (toolbar.hasPendingBindings()) {
            return true;
        }
        return false;
    }

    /**
     * Root RelativeLayout of the form. It is private, and the shown code only clears its tag.
     */
    private final RelativeLayout mParent;
    // Clears the dirty flags and runs the included toolbar's bindings
    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }

        // Runs after this form's flags are zeroed. The toolbar resets its own flags in its own
        // executeBindings().
        executeBindingsOn(toolbar);
    }
    public static MyProfileBinding bind(View view, DataBindingComponent bindingComponent) {
        // view must have a tag
        Object tag = view.getTag();
        // Anything other than this exact tag, including null, throws a RuntimeException that names
        // the tag it found.
        if (!"layout/my_profile_0".equals(tag)) {
            throw new RuntimeException("view tag isn't correct on view:" + tag);
        }
        return new MyProfileBinding(bindingComponent, view);
    }
}
