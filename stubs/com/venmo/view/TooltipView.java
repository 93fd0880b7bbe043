// Stands in for Venmo's tooltip view (com.venmo.view.TooltipView, not served by any registry
// reached here): a text view that the layout fills and the screen shows and hides.
package com.venmo.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class TooltipView extends TextView {

    public TooltipView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
