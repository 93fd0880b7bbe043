/*
 * Binds the avatar overlay's close button, VIP border, circular profile image, user name, and
 * leave and remove buttons to typed fields. Six ids map to slots 1 to 6, and the RelativeLayout
 * root fills slot 0 of a 7-slot array. bind() checks the root's layout tag before it constructs
 * anything. No variables are bound, so the dirty flags only record whether a binding pass is still
 * pending.
 */
package app.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.peltevio.R;

import de.hdodenhof.circleimageview.CircleImageView;

public class AvatarOverlayBinding extends ViewDataBinding {

    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();

    static {
        sViewsWithIds.put(R.id.close_btn, 1);
        sViewsWithIds.put(R.id.vip_border, 2);
        sViewsWithIds.put(R.id.user_profile_image, 3);
        sViewsWithIds.put(R.id.user_name, 4);
        sViewsWithIds.put(R.id.leave_tab_btn, 5);
        sViewsWithIds.put(R.id.remove_user_btn, 6);
    }

    /**
     * Starts with all bits set, so the binding is pending until executeBindings() clears it.
     */
    private long mDirtyFlags = -1L;

    public final ImageView closeButton;
    public final Button leaveTabButton;
    public final Button removeUserButton;
    public final TextView userName;
    public final CircleImageView userProfileImage;
    public final ImageView vipBorder;
    /**
     * Root view from slot 0. Unlike the receipt binding, this layout exposes its root as a public
     * field.
     */
    public final RelativeLayout root;

    public AvatarOverlayBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 0);
        // 7 slots: the root at slot 0 plus the six ids listed above.
        final Object[] bindings = mapBindings(bindingComponent, root, 7, sIncludes, sViewsWithIds);
        this.root = (RelativeLayout) bindings[0];
        this.root.setTag(null);
        this.closeButton = (ImageView) bindings[1];
        this.leaveTabButton = (Button) bindings[5];
        this.removeUserButton = (Button) bindings[6];
        this.userName = (TextView) bindings[4];
        this.userProfileImage = (CircleImageView) bindings[3];
        this.vipBorder = (ImageView) bindings[2];
        setRootTag(root);
        invalidateAll();
    }

    public void invalidateAll() {
        synchronized (this) {
                // A nonzero value is all that hasPendingBindings() tests for, and
                // executeBindings() returns the flags to 0.
                mDirtyFlags = 0x1L;
        }
        requestRebind();
    }

    // Reports whether bindings are still pending
    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    // Clears the dirty flags; this layout has no bound variables
    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized (this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
    }

    public static AvatarOverlayBinding bind(View view, DataBindingComponent bindingComponent) {
        // view must have a tag
        Object tag = view.getTag();
        // A null tag, or the tag of any other layout, fails this check and throws a
        // RuntimeException that includes the tag it found.
        if (!"layout/avatar_overlay_0".equals(tag)) {
            throw new RuntimeException("view tag isn't correct on view:" + tag);
        }
        return new AvatarOverlayBinding(bindingComponent, view);
    }
}
