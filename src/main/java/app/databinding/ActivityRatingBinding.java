/*
 * Binds the rating screen's inflated layout to typed fields: fifteen star ImageViews in three sets
 * of five, a comment input with its wrapper, a submit button, a loading layout, and the included
 * toolbar as a nested binding. mapBindings fills 25 slots. Slot 0 is the root, slot 1 is the
 * LinearLayout hosting the include, slot 2 is the toolbar binding, and slots 3 to 24 come from
 * viewIdMap. The constructor casts every slot and ends with invalidateAll. executeBindings clears
 * the dirty flags under the lock and runs only the toolbar's bindings.
 */
package app.databinding;

import android.view.View;

import com.peltevio.R;

public class ActivityRatingBinding extends android.databinding.ViewDataBinding  {

    private static final android.databinding.ViewDataBinding.IncludedLayouts includes;
    private static final android.util.SparseIntArray viewIdMap;
    static {
        // Sized to the 25 slots the constructor maps, so indexes 0 to 24 all fit.
        includes = new android.databinding.ViewDataBinding.IncludedLayouts(25);
        includes.setIncludes(1, 
            new String[]{"toolbar"},
            new int[]{2},
            new int[]{R.layout.toolbar});
        // Each id owns one slot. The star images take slots 7 to 11, 12 to 16 and 17 to 21, and
        // the constructor's casts must stay in step with these numbers.
        viewIdMap = new android.util.SparseIntArray();
        viewIdMap.put(R.id.submit_rating_btn, 3);
        viewIdMap.put(R.id.rating_title_question, 4);
        viewIdMap.put(R.id.food_layout, 5);
        viewIdMap.put(R.id.food_stars, 6);
        viewIdMap.put(R.id.menu_1_star, 7);
        viewIdMap.put(R.id.menu_2_star, 8);
        viewIdMap.put(R.id.menu_3_star, 9);
        viewIdMap.put(R.id.menu_4_star, 10);
        viewIdMap.put(R.id.menu_5_star, 11);
        viewIdMap.put(R.id.service_1_star, 12);
        viewIdMap.put(R.id.service_2_star, 13);
        viewIdMap.put(R.id.service_3_star, 14);
        viewIdMap.put(R.id.service_4_star, 15);
        viewIdMap.put(R.id.service_5_star, 16);
        viewIdMap.put(R.id.ambience_1_star, 17);
        viewIdMap.put(R.id.ambience_2_star, 18);
        viewIdMap.put(R.id.ambience_3_star, 19);
        viewIdMap.put(R.id.ambience_4_star, 20);
        viewIdMap.put(R.id.ambience_5_star, 21);
        viewIdMap.put(R.id.text_input_comments, 22);
        viewIdMap.put(R.id.comment_input, 23);
        viewIdMap.put(R.id.rating_loading_layout, 24);
    }
    public final android.widget.ImageView ambience1Star;
    public final android.widget.ImageView ambience2Star;
    public final android.widget.ImageView ambience3Star;
    public final android.widget.ImageView ambience4Star;
    public final android.widget.ImageView ambience5Star;
    public final android.support.design.widget.TextInputEditText commentInput;
    public final android.widget.LinearLayout foodLayout;
    public final android.widget.LinearLayout foodStars;
    /**
     * Public here even though the constructor also clears its tag; only the root is private.
     */
    public final android.widget.LinearLayout toolbarContainer;
    private final android.widget.RelativeLayout rootLayout;
    public final android.widget.ImageView menu1Star;
    public final android.widget.ImageView menu2Star;
    public final android.widget.ImageView menu3Star;
    public final android.widget.ImageView menu4Star;
    public final android.widget.ImageView menu5Star;
    public final android.widget.LinearLayout ratingLoadingLayout;
    public final android.widget.TextView ratingTitleQuestion;
    public final android.widget.ImageView service1Star;
    public final android.widget.ImageView service2Star;
    public final android.widget.ImageView service3Star;
    public final android.widget.ImageView service4Star;
    public final android.widget.ImageView service5Star;
    public final android.widget.Button submitRatingButton;
    public final android.support.design.widget.TextInputLayout textInputComments;
    /**
     * A nested binding for the included toolbar layout, not a View; every dirty-state method
     * forwards to it.
     */
    public final ToolbarBinding toolbar;
    /**
     * All bits are set at creation, so hasPendingBindings() is true before the first invalidateAll.
     */
    private long mDirtyFlags = -1;

    /**
     * Wraps an already inflated root with one local field slot for the superclass. A view of an
     * unexpected type at any id fails its cast with ClassCastException.
     */
    public ActivityRatingBinding(android.databinding.DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 1);
        final Object[] bindings = mapBindings(bindingComponent, root, 25, includes, viewIdMap);
        this.ambience1Star = (android.widget.ImageView) bindings[17];
        this.ambience2Star = (android.widget.ImageView) bindings[18];
        this.ambience3Star = (android.widget.ImageView) bindings[19];
        this.ambience4Star = (android.widget.ImageView) bindings[20];
        this.ambience5Star = (android.widget.ImageView) bindings[21];
        this.commentInput = (android.support.design.widget.TextInputEditText) bindings[23];
        this.foodLayout = (android.widget.LinearLayout) bindings[5];
        this.foodStars = (android.widget.LinearLayout) bindings[6];
        this.toolbarContainer = (android.widget.LinearLayout) bindings[1];
        this.toolbarContainer.setTag(null);
        this.rootLayout = (android.widget.RelativeLayout) bindings[0];
        // Both hosting views have their layout binding tags cleared once mapped.
        this.rootLayout.setTag(null);
        this.menu1Star = (android.widget.ImageView) bindings[7];
        this.menu2Star = (android.widget.ImageView) bindings[8];
        this.menu3Star = (android.widget.ImageView) bindings[9];
        this.menu4Star = (android.widget.ImageView) bindings[10];
        this.menu5Star = (android.widget.ImageView) bindings[11];
        this.ratingLoadingLayout = (android.widget.LinearLayout) bindings[24];
        this.ratingTitleQuestion = (android.widget.TextView) bindings[4];
        this.service1Star = (android.widget.ImageView) bindings[12];
        this.service2Star = (android.widget.ImageView) bindings[13];
        this.service3Star = (android.widget.ImageView) bindings[14];
        this.service4Star = (android.widget.ImageView) bindings[15];
        this.service5Star = (android.widget.ImageView) bindings[16];
        this.submitRatingButton = (android.widget.Button) bindings[3];
        this.textInputComments = (android.support.design.widget.TextInputLayout) bindings[22];
        this.toolbar = (ToolbarBinding) bindings[2];
        // Makes this binding the toolbar's container, so the toolbar's rebind requests go through
        // it.
        setContainedBinding(this.toolbar);
        setRootTag(root);
        // Kept after every field assignment, because invalidateAll dereferences toolbar and would
        // throw NullPointerException before that field is set.
        invalidateAll();
    }

    /**
     * Marks this binding and the toolbar dirty, then schedules a rebind instead of running it at
     * once.
     */
    public void invalidateAll() {
        synchronized(this) {
                // Any non-zero value keeps hasPendingBindings() true until executeBindings() swaps
                // it out under the same lock.
                mDirtyFlags = 0x2L;
        }
        // Forwards the invalidation, so the included layout is refreshed along with this screen.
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
        // Reached only when this binding's own flags are zero, so the toolbar alone decides the
        // result.
        return false
            || toolbar.hasPendingBindings()
        ;
    }

    // clears the dirty flags before handing over to the included binding
    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // Reads and zeroes the flags in one locked step; an invalidateAll after it sets them again
        // for the next pass.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // Runs the toolbar's bindings, which is the whole of this pass.
        executeBindingsOn(toolbar);
    }

    /**
     * Wraps an inflated view only if its tag equals this layout's marker string.
     */
    public static ActivityRatingBinding bind(View view, android.databinding.DataBindingComponent bindingComponent) {
        // The literal is on the left, so a missing tag throws this exception with null in the
        // message rather than a NullPointerException.
        if (!"layout/activity_rating_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new ActivityRatingBinding(bindingComponent, view);
    }
}
