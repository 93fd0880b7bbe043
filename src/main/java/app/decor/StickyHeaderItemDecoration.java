/*
 * Reserves space above the first row of each group and paints the group headers over the list
 * instead of adding them as rows. Both passes use startsGroup to find group starts and getHeader
 * for one cached, laid-out header view per header id. The drawing pass walks rows from the bottom
 * up, so the position of the next header below is known when the top row's header is placed.
 */
package app.decor;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import java.util.HashMap;
import java.util.Map;

/**
 * Draws each header above the first row of its group, and keeps the header of the top row stuck
 * to the top of the list until the next header pushes it away.
 */
public class StickyHeaderItemDecoration extends RecyclerView.ItemDecoration {

    private StickyHeaderAdapter adapter;
    /**
     * One holder per header id, kept for the life of this decoration; a header is bound with the
     * first position seen for its id and is not rebound later.
     */
    private Map<Long, RecyclerView.ViewHolder> headers = new HashMap<>();

    public StickyHeaderItemDecoration(StickyHeaderAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        if (position != RecyclerView.NO_POSITION && startsGroup(position)) {
            // The gap equals the header's measured height, which leaves room for onDrawOver to
            // paint it.
            outRect.top = getHeader(parent, position).getHeight();
        }
    }

    @Override
    public void onDrawOver(Canvas canvas, RecyclerView parent, RecyclerView.State state) {
        // Stays MAX_VALUE when no group start is visible below the top row, so the clamp then only
        // stops the header at 0.
        int nextGroupTop = Integer.MAX_VALUE;
        for (int i = parent.getChildCount() - 1; i >= 0; i--) {
            View child = parent.getChildAt(i);
            int position = parent.getChildAdapterPosition(child);
            if (position == RecyclerView.NO_POSITION || adapter.getHeaderId(position) == -1) {
                continue;
            }
            boolean groupStart = startsGroup(position);
            // Headers are drawn only at group starts and for the top visible row; other rows
            // inside a group draw nothing.
            if (groupStart || i == 0) {
                View header = getHeader(parent, position);
                int top = child.getTop() - header.getHeight();
                // Example: a header 40 high over a top row at -100 gives -140, raised to 0; if the
                // next group's header sits at 20, min(0, 20 - 40) gives -20, so it is pushed up by
                // 20.
                if (i == 0) {
                    // The top row's header sticks, but never overlaps the next header down.
                    top = Math.min(Math.max(0, top), nextGroupTop - header.getHeight());
                }
                // save and restore keep the translation from carrying into later drawing.
                canvas.save();
                canvas.translate(child.getLeft(), top);
                header.draw(canvas);
                canvas.restore();
                if (groupStart) {
                    // Remembered for the row above, which the upward loop visits next.
                    nextGroupTop = top;
                }
            }
        }
    }

    private boolean startsGroup(int position) {
        long headerId = adapter.getHeaderId(position);
        // Example: ids [5, 5, 7] start groups at positions 0 and 2; a row with id -1 never starts
        // one.
        return headerId != -1 && (position == 0 || adapter.getHeaderId(position - 1) != headerId);
    }

    /**
     * Each header is made, bound and laid out once, the width of the list.
     */
    private View getHeader(RecyclerView parent, int position) {
        long headerId = adapter.getHeaderId(position);
        RecyclerView.ViewHolder holder = headers.get(headerId);
        if (holder == null) {
            holder = adapter.onCreateHeaderViewHolder(parent);
            adapter.onBindHeaderViewHolder(holder, position);
            View header = holder.itemView;
            // Measured at exactly the list's width with unconstrained height, then laid out at the
            // origin, because the header is never attached to a parent that would measure and lay
            // it out.
            header.measure(View.MeasureSpec.makeMeasureSpec(parent.getWidth(), View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            header.layout(0, 0, header.getMeasuredWidth(), header.getMeasuredHeight());
            headers.put(headerId, holder);
        }
        return holder.itemView;
    }
}
