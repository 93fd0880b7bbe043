// Stand-in for the data binding runtime (com.android.databinding:library): the base class of the
// bindings in app.databinding. The served 1.3.1 lacks setContainedBinding and declares abstract
// members these bindings do not implement, so only the members they call are written here.
package android.databinding;

import android.os.Handler;
import android.os.Looper;
import android.util.SparseIntArray;
import android.view.View;
import android.view.ViewGroup;

import com.peltevio.R;

public abstract class ViewDataBinding {

    private static final String BINDING_TAG_PREFIX = "binding_";

    private static final String LAYOUT_TAG_PREFIX = "layout/";

    /**
     * Runs the bindings as soon as the posted message is handled; the library's rebind first waits
     * until the root view is attached to a window, on API 19 and up.
     */
    private final Runnable rebindRunnable = new Runnable() {
        @Override
        public void run() {
            synchronized (ViewDataBinding.this) {
                pendingRebind = false;
            }
            executePendingBindings();
        }
    };

    private final Handler uiThreadHandler = new Handler(Looper.getMainLooper());

    private ViewDataBinding containingBinding;

    private boolean pendingRebind;

    private boolean executingBindings;

    /**
     * All three arguments are ignored, so no binding here keeps its root or component; the
     * library's constructor stores them and makes a listener slot for each local field.
     */
    protected ViewDataBinding(DataBindingComponent bindingComponent, View root, int localFieldCount) {
    }

    public abstract void invalidateAll();

    public abstract boolean hasPendingBindings();

    protected abstract void executeBindings();

    /**
     * Runs the pending bindings now. A contained binding hands this to the binding that holds it,
     * which runs its own and then its children's.
     */
    public void executePendingBindings() {
        if (containingBinding != null) {
            containingBinding.executePendingBindings();
            return;
        }
        executeBindingsInternal();
    }

    private void executeBindingsInternal() {
        if (executingBindings) {
            requestRebind();
            return;
        }
        if (!hasPendingBindings()) {
            return;
        }
        executingBindings = true;
        executeBindings();
        executingBindings = false;
    }

    protected static void executeBindingsOn(ViewDataBinding other) {
        other.executeBindingsInternal();
    }

    /**
     * Schedules one pass of executePendingBindings on the main thread. Calls made before that pass
     * runs share it.
     */
    protected void requestRebind() {
        if (containingBinding != null) {
            containingBinding.requestRebind();
            return;
        }
        synchronized (this) {
            if (pendingRebind) {
                return;
            }
            pendingRebind = true;
        }
        // Always posts to a main-looper Handler, whereas the library posts a Choreographer frame
        // callback on API 16 and up.
        uiThreadHandler.post(rebindRunnable);
    }

    protected void setContainedBinding(ViewDataBinding included) {
        included.containingBinding = this;
    }

    protected void setRootTag(View view) {
        view.setTag(R.id.dataBinding, this);
    }

    private static ViewDataBinding getBinding(View view) {
        return (ViewDataBinding) view.getTag(R.id.dataBinding);
    }

    /**
     * Walks the inflated tree under root and returns its views in their slots: the root by its
     * tag "layout/<name>_0", views without an id by their tag "binding_N", the others by id
     * through viewsWithIds, and each included layout as its own binding.
     */
    protected static Object[] mapBindings(DataBindingComponent bindingComponent, View root,
            int numBindings, IncludedLayouts includes, SparseIntArray viewsWithIds) {
        Object[] bindings = new Object[numBindings];
        mapBindings(bindingComponent, root, bindings, includes, viewsWithIds, true);
        return bindings;
    }

    private static void mapBindings(DataBindingComponent bindingComponent, View view,
            Object[] bindings, IncludedLayouts includes, SparseIntArray viewsWithIds,
            boolean isRoot) {
        if (getBinding(view) != null) {
            // The view already belongs to a binding of its own.
            return;
        }
        Object tag = view.getTag();
        String tagText = tag instanceof String ? (String) tag : null;
        int index = -1;
        if (isRoot && tagText != null && tagText.startsWith(LAYOUT_TAG_PREFIX)) {
            index = Integer.parseInt(tagText.substring(tagText.lastIndexOf('_') + 1));
        } else if (tagText != null && tagText.startsWith(BINDING_TAG_PREFIX)) {
            index = Integer.parseInt(tagText.substring(BINDING_TAG_PREFIX.length()));
        } else if (viewsWithIds != null && view.getId() != View.NO_ID) {
            index = viewsWithIds.get(view.getId(), -1);
        }
        if (index >= 0 && bindings[index] == null) {
            bindings[index] = view;
        }
        if (!(view instanceof ViewGroup)) {
            return;
        }
        ViewGroup group = (ViewGroup) view;
        String[] includedNames = null;
        int[] includedSlots = null;
        int[] includedLayoutIds = null;
        if (includes != null && index >= 0) {
            includedNames = includes.layouts[index];
            includedSlots = includes.indexes[index];
            includedLayoutIds = includes.layoutIds[index];
        }
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            int include = includedNames == null ? -1 : indexOfInclude(includedNames, child.getTag());
            if (include >= 0 && bindings[includedSlots[include]] == null) {
                bindings[includedSlots[include]] = DataBindingUtil.bind(bindingComponent, child,
                        includedLayoutIds[include]);
            } else {
                mapBindings(bindingComponent, child, bindings, includes, viewsWithIds, false);
            }
        }
    }

    /**
     * The root of an included layout carries the tag "layout/<name>_0" of that layout.
     */
    private static int indexOfInclude(String[] names, Object tag) {
        for (int i = 0; i < names.length; i++) {
            if ((LAYOUT_TAG_PREFIX + names[i] + "_0").equals(tag)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * For each slot of a binding, the layouts included directly under the view in that slot: their
     * names, the slots their bindings go to, and their layout ids.
     */
    protected static class IncludedLayouts {
        public final String[][] layouts;
        public final int[][] indexes;
        public final int[][] layoutIds;

        public IncludedLayouts(int bindingCount) {
            layouts = new String[bindingCount][];
            indexes = new int[bindingCount][];
            layoutIds = new int[bindingCount][];
        }

        public void setIncludes(int index, String[] layouts, int[] indexes, int[] layoutIds) {
            this.layouts[index] = layouts;
            this.indexes[index] = indexes;
            this.layoutIds[index] = layoutIds;
        }
    }
}
