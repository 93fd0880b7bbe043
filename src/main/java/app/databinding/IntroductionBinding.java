/*
 * Gives an introduction screen's views as fields: a button row with sign up and sign in buttons, a
 * NonSwipingViewPager and a close image. Nothing is included, so INCLUDES is null and no nested
 * binding is kept. The constructor fills a 6-slot array by id alone. Pending work is one flag word
 * under the object's lock, and executeBindings only clears it.
 */
package app.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.peltevio.R;
import com.peltevio.view.NonSwipingViewPager;

public class IntroductionBinding extends ViewDataBinding {

    private static final ViewDataBinding.IncludedLayouts INCLUDES;
    private static final SparseIntArray sViewsWithIds;
    public final LinearLayout buttons;
    public final ImageView closeView;
    /**
     * Public here, unlike the private root fields of the screens that include a toolbar.
     */
    public final RelativeLayout rootLayout;
    public final Button signInButton;
    public final Button signUpButton;
    public final NonSwipingViewPager tutorialViewpager;
    private long dirtyFlags;

    static {
        // No included layouts, so mapBindings gets null and each slot comes from the root or the
        // id table.
        INCLUDES = null;
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.buttons, 1);
        sViewsWithIds.put(R.id.sign_up_button, 2);
        sViewsWithIds.put(R.id.sign_in_button, 3);
        sViewsWithIds.put(R.id.tutorial_viewpager, 4);
        sViewsWithIds.put(R.id.close_view, 5);
    }

    public IntroductionBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 0);
        this.dirtyFlags = -1;
        Object[] bindings = mapBindings(bindingComponent, root, 6, INCLUDES, sViewsWithIds);
        this.buttons = (LinearLayout) bindings[1];
        this.closeView = (ImageView) bindings[5];
        this.rootLayout = (RelativeLayout) bindings[0];
        // With the layout tag cleared, this root no longer passes inflate's check.
        this.rootLayout.setTag(null);
        this.signInButton = (Button) bindings[3];
        this.signUpButton = (Button) bindings[2];
        this.tutorialViewpager = (NonSwipingViewPager) bindings[4];
        setRootTag(root);
        invalidateAll();
    }

    public void invalidateAll() {
        synchronized (this) {
            // Any nonzero value marks pending work; with no child binding, nothing else is
            // invalidated.
            this.dirtyFlags = 1;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (this.dirtyFlags != 0) {
                return true;
            }
            // The whole answer comes from the lock-guarded flags, since no child binding exists.
            return false;
        }
    }

    @Override
    protected void executeBindings() {
        synchronized (this) {
            // Clearing is the only effect; no view is updated in this pass.
            long dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }
    }

    public static IntroductionBinding inflate(View view, DataBindingComponent bindingComponent) {
        if ("layout/activity_introduction_0".equals(view.getTag())) {
            return new IntroductionBinding(bindingComponent, view);
        }
        throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
    }
}
