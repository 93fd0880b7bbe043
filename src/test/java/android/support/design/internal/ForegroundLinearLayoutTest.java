/*
 * Robolectric test that draws a 200 by 100 ForegroundLinearLayout into a bitmap and checks the
 * order and bounds of what was drawn: the child first, then the foreground placed by its gravity.
 */
package android.support.design.internal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ForegroundLinearLayoutTest {

    @Test
    public void foregroundDrawnOverTheChildrenAtItsGravity() {
        List<String> drawn = new ArrayList<>();
        ForegroundLinearLayout layout = new ForegroundLinearLayout(RuntimeEnvironment.getApplication());
        // The child records when it draws, and its size of 200 by 100 fills the layout.
        layout.addView(new View(RuntimeEnvironment.getApplication()) {
            @Override
            protected void onDraw(Canvas canvas) {
                drawn.add("child");
            }
        }, 200, 100);
        // The intrinsic size of 20 by 10 sets the foreground's box, and draw records its bounds
        // instead of painting.
        layout.setForeground(new ColorDrawable(Color.GREEN) {
            @Override
            public int getIntrinsicWidth() {
                return 20;
            }

            @Override
            public int getIntrinsicHeight() {
                return 10;
            }

            @Override
            public void draw(Canvas canvas) {
                drawn.add("foreground at " + getBounds().toShortString());
            }
        });
        // Bottom-right in 200 by 100 puts the 20 by 10 box at left 200 - 20 = 180 and top 100 - 10
        // = 90, the expected Rect(180, 90, 200, 100).
        layout.setForegroundGravity(Gravity.BOTTOM | Gravity.RIGHT);
        layout.measure(View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY));
        // measure and layout give the view its size before draw, so gravity has bounds to place
        // the box in.
        layout.layout(0, 0, 200, 100);

        layout.draw(new Canvas(Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888)));

        assertEquals(List.of("child", "foreground at " + new Rect(180, 90, 200, 100).toShortString()), drawn);
        // our class, not the design library's copy, ran: draw cleared its recompute flag
        assertFalse(layout.boundsChanged);
    }
}
