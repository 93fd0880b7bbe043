/*
 * Exposes the views of a card entry screen as typed fields, including the custom number, expiry
 * and CVV fields and their TextInputLayout wrappers, plus a nested binding for an included
 * toolbar. Construction walks the root view once into a 26-slot array, then casts each slot to its
 * field type. The toolbar's binding sits in slot 1, and 24 id-mapped views fill slots 2 to 25. A
 * single flag word under the object's lock records pending work, and each of the three state
 * methods also drives the toolbar binding. Only inflate builds instances, after checking the
 * root's layout tag.
 */
package app.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.support.design.widget.TextInputLayout;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.peltevio.R;
import com.tordedex.greencard.views.CardEntryField;
import com.tordedex.greencard.views.CvvEntryField;
import com.tordedex.greencard.views.ExpiryEntryField;

public class AddCreditCardBinding extends ViewDataBinding {

    private static final ViewDataBinding.IncludedLayouts INCLUDES;
    private static final SparseIntArray sViewsWithIds;
    public final LinearLayout amexBanner;
    public final ImageView cardAddedView;
    public final RelativeLayout cardNumberRow;
    public final ImageView cardTypeImage;
    public final LinearLayout ccLoadingViews;
    public final CardEntryField ccNumber;
    public final TextInputLayout ccNumberWrapper;
    public final CvvEntryField cvv;
    public final TextInputLayout cvvWrapper;
    public final LinearLayout divider;
    public final TextView enterManually;
    public final LinearLayout expiryAndCvv;
    public final ExpiryEntryField expiryDate;
    public final TextInputLayout expiryDateWrapper;
    public final TextView loadingCopy;
    private final RelativeLayout rootLayout;
    public final LinearLayout postalCodeLayout;
    public final EditText postcode;
    public final TextInputLayout postcodeWrapper;
    public final LinearLayout redTapeViews;
    public final android.widget.Button scanCard;
    public final RelativeLayout scanCardLayout;
    public final ImageView securityMessage;
    public final TextView skipStep;
    public final ProgressBar spinner;
    public final ToolbarBinding toolbar;
    private long dirtyFlags;

    static {
        // 26 covers the root in slot 0, the toolbar in slot 1 and the 24 entries of the id table;
        // it must equal the count given to mapBindings.
        INCLUDES = new ViewDataBinding.IncludedLayouts(26);
        // The root view in slot 0 holds the include, whose binding goes in slot 1.
        INCLUDES.setIncludes(0, new String[]{"toolbar"}, new int[]{1}, new int[]{R.layout.toolbar});
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.amex_banner, 2);
        sViewsWithIds.put(R.id.scan_card_layout, 3);
        sViewsWithIds.put(R.id.scan_card, 4);
        sViewsWithIds.put(R.id.divider, 5);
        sViewsWithIds.put(R.id.enter_manually, 6);
        sViewsWithIds.put(R.id.card_number_row, 7);
        sViewsWithIds.put(R.id.ccNumberWrapper, 8);
        // The number field and its wrapper get separate slots, 9 and 8, so both the input and the
        // TextInputLayout around it can be reached.
        sViewsWithIds.put(R.id.cc_number, 9);
        sViewsWithIds.put(R.id.card_type_image, 10);
        sViewsWithIds.put(R.id.expiry_and_cvv, 11);
        sViewsWithIds.put(R.id.expiryDateWrapper, 12);
        sViewsWithIds.put(R.id.expiry_date, 13);
        sViewsWithIds.put(R.id.cvvWrapper, 14);
        sViewsWithIds.put(R.id.cvv, 15);
        sViewsWithIds.put(R.id.postal_code_layout, 16);
        sViewsWithIds.put(R.id.postcodeWrapper, 17);
        sViewsWithIds.put(R.id.postcode, 18);
        sViewsWithIds.put(R.id.red_tape_views, 19);
        sViewsWithIds.put(R.id.security_message, 20);
        sViewsWithIds.put(R.id.skip_step, 21);
        sViewsWithIds.put(R.id.cc_loading_views, 22);
        sViewsWithIds.put(R.id.card_added_view, 23);
        sViewsWithIds.put(R.id.loading_copy, 24);
        sViewsWithIds.put(R.id.spinner, 25);
    }

    public AddCreditCardBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 1);
        // All bits set until invalidateAll narrows it at the end of the constructor.
        this.dirtyFlags = -1;
        Object[] bindings = mapBindings(bindingComponent, root, 26, INCLUDES, sViewsWithIds);
        this.amexBanner = (LinearLayout) bindings[2];
        this.cardAddedView = (ImageView) bindings[23];
        this.cardNumberRow = (RelativeLayout) bindings[7];
        this.cardTypeImage = (ImageView) bindings[10];
        this.ccLoadingViews = (LinearLayout) bindings[22];
        // A cast fails with ClassCastException if the layout puts a different view type at this
        // id.
        this.ccNumber = (CardEntryField) bindings[9];
        this.ccNumberWrapper = (TextInputLayout) bindings[8];
        this.cvv = (CvvEntryField) bindings[15];
        this.cvvWrapper = (TextInputLayout) bindings[14];
        this.divider = (LinearLayout) bindings[5];
        this.enterManually = (TextView) bindings[6];
        this.expiryAndCvv = (LinearLayout) bindings[11];
        this.expiryDate = (ExpiryEntryField) bindings[13];
        this.expiryDateWrapper = (TextInputLayout) bindings[12];
        this.loadingCopy = (TextView) bindings[24];
        this.rootLayout = (RelativeLayout) bindings[0];
        // Clears the layout tag that inflate checked, so handing this same view to inflate again
        // would throw.
        this.rootLayout.setTag(null);
        this.postalCodeLayout = (LinearLayout) bindings[16];
        this.postcode = (EditText) bindings[18];
        this.postcodeWrapper = (TextInputLayout) bindings[17];
        this.redTapeViews = (LinearLayout) bindings[19];
        this.scanCard = (android.widget.Button) bindings[4];
        this.scanCardLayout = (RelativeLayout) bindings[3];
        this.securityMessage = (ImageView) bindings[20];
        this.skipStep = (TextView) bindings[21];
        this.spinner = (ProgressBar) bindings[25];
        this.toolbar = (ToolbarBinding) bindings[1];
        setContainedBinding(this.toolbar);
        setRootTag(root);
        // Marks everything dirty and requests a rebind, so the first binding pass is scheduled
        // rather than run inline in the constructor.
        invalidateAll();
    }

    public void invalidateAll() {
        synchronized (this) {
            // Value 2 sets only this binding's own flag; any nonzero value counts as pending.
            this.dirtyFlags = 2;
        }
        this.toolbar.invalidateAll();
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        // Own flags are checked first under the lock; the toolbar is consulted only when they are
        // clear.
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
            // The copy is taken and the field zeroed in one locked step, so a later invalidation
            // is kept for the next pass.
            long dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }
        // Flushes the included toolbar's pending bindings in the same pass.
        executeBindingsOn(this.toolbar);
    }

    public static AddCreditCardBinding inflate(View view, DataBindingComponent bindingComponent) {
        // Example: a view whose tag is the tip layout's string, or null, does not match and goes
        // to the exception below.
        if ("layout/activity_add_credit_card_0".equals(view.getTag())) {
            return new AddCreditCardBinding(bindingComponent, view);
        }
        throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
    }
}
