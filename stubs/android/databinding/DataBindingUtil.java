// Stand-in for the data binding runtime (com.android.databinding:library): sets an activity's
// layout and returns the binding of that layout's views.
package android.databinding;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

public class DataBindingUtil {

    private DataBindingUtil() {
    }

    /**
     * Sets the layout as the activity's content and binds it. The binding class is the one the
     * mapper registers for layoutId.
     */
    public static <T extends ViewDataBinding> T setContentView(Activity activity, int layoutId) {
        activity.setContentView(layoutId);
        ViewGroup content = (ViewGroup) activity.getWindow().getDecorView()
                .findViewById(android.R.id.content);
        // Binds only the first child; the library binds every root view that a merge layout adds.
        return bind(null, content.getChildAt(0), layoutId);
    }

    @SuppressWarnings("unchecked")
    static <T extends ViewDataBinding> T bind(DataBindingComponent bindingComponent, View root,
            int layoutId) {
        return (T) DataBinderMapper.getDataBinder(bindingComponent, root, layoutId);
    }
}
