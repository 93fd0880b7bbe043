/*
 * Implemented by the list adapter that StickyHeaderItemDecoration reads: header ids decide the
 * grouping, and the two header methods create and fill the header views it draws.
 */
package app.decor;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

/**
 * An adapter whose rows fall under headers. Rows with the same header id share one header; -1
 * means a row has none.
 */
public interface StickyHeaderAdapter {
    long getHeaderId(int position);
    RecyclerView.ViewHolder onCreateHeaderViewHolder(ViewGroup parent);
    void onBindHeaderViewHolder(RecyclerView.ViewHolder holder, int position);
}
