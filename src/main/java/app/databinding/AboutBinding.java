/*
 * Gives an about screen's views to callers as typed fields, found once when the binding is built,
 * along with a nested binding for an included toolbar. The constructor has the base class walk the
 * view tree into an 18-slot array, guided by INCLUDES and sViewsWithIds, then casts the slots into
 * fields. Pending work is a flag word guarded by the object's lock. invalidateAll,
 * hasPendingBindings and executeBindings each pass their request on to the toolbar binding.
 * Instances come from inflate, which accepts only a view tagged for this layout.
 */
package app.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.peltevio.R;

public class AboutBinding extends ViewDataBinding {

    private static final ViewDataBinding.IncludedLayouts INCLUDES;
    private static final SparseIntArray sViewsWithIds;
    public final TextView andText;
    public final ImageView cakeLogo;
    public final android.widget.Button cakePlusTc;
    public final TextView dogfoodView;
    public final android.widget.Button faqBtn;
    public final android.widget.Button fbFollowBtn;
    public final android.widget.Button instaFollowBtn;
    public final RelativeLayout logoLayout;
    private final RelativeLayout rootLayout;
    public final android.widget.Button openSourceBtn;
    public final android.widget.Button ppButton;
    public final android.widget.Button rateApp;
    public final ScrollView scrollView;
    public final LinearLayout supportButtons;
    public final android.widget.Button termsBtn;
    public final ToolbarBinding toolbar;
    public final android.widget.Button twitterFollowBtn;
    public final TextView versionView;
    private long dirtyFlags;

    static {
        INCLUDES = new ViewDataBinding.IncludedLayouts(18);
        // The include sits inside the view in slot 1 rather than the root in slot 0; its binding
        // is stored in slot 2 and built from R.layout.toolbar.
        INCLUDES.setIncludes(1, new String[]{"toolbar"}, new int[]{2}, new int[]{R.layout.toolbar});
        sViewsWithIds = new SparseIntArray();
        // Maps each view id to its array slot, 3 to 17 here. Slots 0 to 2 are taken by the scroll
        // view, the relative layout and the toolbar, which is why 18 is passed to mapBindings.
        sViewsWithIds.put(R.id.logo_layout, 3);
        sViewsWithIds.put(R.id.cake_logo, 4);
        sViewsWithIds.put(R.id.version_view, 5);
        sViewsWithIds.put(R.id.dogfood_view, 6);
        sViewsWithIds.put(R.id.support_buttons, 7);
        sViewsWithIds.put(R.id.faq_btn, 8);
        sViewsWithIds.put(R.id.rate_app, 9);
        sViewsWithIds.put(R.id.fb_follow_btn, 10);
        sViewsWithIds.put(R.id.insta_follow_btn, 11);
        sViewsWithIds.put(R.id.twitter_follow_btn, 12);
        sViewsWithIds.put(R.id.open_source_btn, 13);
        sViewsWithIds.put(R.id.cake_plus_tc, 14);
        sViewsWithIds.put(R.id.terms_btn, 15);
        sViewsWithIds.put(R.id.and, 16);
        sViewsWithIds.put(R.id.pp_button, 17);
    }

    public AboutBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 1);
        // All bits set, so the binding reads as dirty until the invalidateAll call below.
        this.dirtyFlags = -1;
        Object[] bindings = mapBindings(bindingComponent, root, 18, INCLUDES, sViewsWithIds);
        this.andText = (TextView) bindings[16];
        this.cakeLogo = (ImageView) bindings[4];
        this.cakePlusTc = (android.widget.Button) bindings[14];
        this.dogfoodView = (TextView) bindings[6];
        this.faqBtn = (android.widget.Button) bindings[8];
        this.fbFollowBtn = (android.widget.Button) bindings[10];
        this.instaFollowBtn = (android.widget.Button) bindings[11];
        this.logoLayout = (RelativeLayout) bindings[3];
        // Held only so its tag can be cleared; this is the include's parent, while the scroll view
        // in slot 0 is the root.
        this.rootLayout = (RelativeLayout) bindings[1];
        this.rootLayout.setTag(null);
        this.openSourceBtn = (android.widget.Button) bindings[13];
        this.ppButton = (android.widget.Button) bindings[17];
        this.rateApp = (android.widget.Button) bindings[9];
        this.scrollView = (ScrollView) bindings[0];
        // Clears the layout tag that inflate checked, so passing this same root to inflate again
        // would throw.
        this.scrollView.setTag(null);
        this.supportButtons = (LinearLayout) bindings[7];
        this.termsBtn = (android.widget.Button) bindings[15];
        this.toolbar = (ToolbarBinding) bindings[2];
        // Makes this binding the toolbar's container, so rebind requests from the toolbar route
        // through here.
        setContainedBinding(this.toolbar);
        this.twitterFollowBtn = (android.widget.Button) bindings[12];
        this.versionView = (TextView) bindings[5];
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
            // Reading and zeroing in one locked step means an invalidation that arrives later
            // survives for the next pass instead of being wiped.
            long dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }
        executeBindingsOn(this.toolbar);
    }

    public static AboutBinding inflate(View view, DataBindingComponent bindingComponent) {
        // Calling equals on the literal means a null tag gives false and reaches the exception,
        // whose message then ends in null.
        if ("layout/activity_about_0".equals(view.getTag())) {
            return new AboutBinding(bindingComponent, view);
        }
        throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
    }
}
