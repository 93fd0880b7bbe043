/*
 * Shows third-party libraries with their licenses, grouped under sticky headers that name each
 * library's author. onCreate sets up the collapsing toolbar and tells OpenSourcePresenter the view
 * was created. setupToolbar and setupLibraryList are the OpenSourceView callbacks that build the
 * toolbar and the list. Three parallel arrays feed LibraryAdapter: names and license share a row
 * index, while authors is indexed by header id. As the app bar collapses, binding.title fades with
 * the scroll offset.
 */
package com.peltevio.activity;

import app.databinding.OpenSourceBinding;
import app.decor.StickyHeaderAdapter;
import app.decor.StickyHeaderItemDecoration;
import app.presenter2.OpenSourcePresenter;
import app.ui.OpenSourceView;
import android.support.v4.content.ContextCompat;
import android.databinding.DataBindingUtil;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.peltevio.R;

public class OpenSourceLibraries extends BaseActivity implements AppBarLayout.OnOffsetChangedListener, OpenSourceView {

    private OpenSourceBinding binding;
    /**
     * Created with this activity as its view; onViewCreated and onStop are forwarded to it.
     */
    private OpenSourcePresenter presenter = new OpenSourcePresenter(this);

    /**
     * names and license are matched by index, so both must keep the same order; each entry of
     * names becomes one row.
     */
    private String[] names = {"Material-BottomNavigation", "ASOP", "AppCompat", "CardView", "Custom Tabs", "Design", "RecyclerView", "Braintree", "Branch SDK", "Card.io SDK",
            "Joda-Time", "Greencard", "header-decor", "Facebook SDK", "Gson", "CircleImageView", "MaterialSearchView", "Realm Java", "CircleIndicator", "Picasso", "Uber SDK", "tooltip-view"};
    private String[] license = {"MIT", "Apache 2.0", "Apache 2.0", "Apache 2.0", "Apache 2.0", "Apache 2.0", "Apache 2.0", "MIT",
            "MIT", "MIT", "Apache 2.0", "MIT", "Apache 2.0", "Facebook Platform License", "Apache 2.0", "Apache 2.0", "Apache 2.0", "Apache 2.0", "Apache 2.0", "Apache 2.0", "MIT", "MIT"};
    /**
     * Indexed by the header id from getHeaderId, not by row position, so it holds one entry per
     * header.
     */
    private String[] authors = {"Jordan Sample","Android", "Braintree", "Branch Metrics", "Card.io", "Casey Example", "Dcode Technologies",
            "Morgan Placeholder", "Facebook", "Google", "Riley Demo", "Taylor Q. Testa", "Realm", "relex", "Square", "Uber", "Venmo" };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window.setStatusBarColor needs API level 21 or higher.
        getWindow().setStatusBarColor(Color.TRANSPARENT);
        binding = DataBindingUtil.setContentView(this, R.layout.activity_open_source);

        binding.collapsingToolbarLayout.setExpandedTitleTextAppearance(R.style.OpenSourceExpandedTitleAppearance);
        binding.collapsingToolbarLayout.setCollapsedTitleTextAppearance(R.style.ToolbarTitleAppearance);
        binding.collapsingToolbarLayout.setTitle(getString(R.string.open_source_libraries));
        // The expanded collapsing title gets a transparent color, so only binding.title, faded in
        // onOffsetChanged, shows in the expanded bar.
        binding.collapsingToolbarLayout.setExpandedTitleColor(ContextCompat.getColor(this, android.R.color.transparent));

        binding.appBar.addOnOffsetChangedListener(this);
        presenter.onViewCreated();
    }

    @Override protected void onStop() {
        super.onStop();
        presenter.onStop();
    }

    /**
     * Does nothing on this screen, as does hideLoading.
     */
    @Override
    public void showLoading() {

    }

    @Override
    public void hideLoading() {

    }

    @Override
    public void setupToolbar() {
        setSupportActionBar(binding.toolbar);
        if (getSupportActionBar() != null) {
            // The action bar title is blanked, so only the collapsing toolbar's title shows.
            getSupportActionBar().setTitle("");
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
    }

    @Override
    public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
        // Alpha falls from 1 when the bar is fully expanded to 0 when it is fully collapsed.
        // Example: a total scroll range of 200 and an offset of -50 give 1 - 0.25 = 0.75.
        float percentage = 1f - Math.abs((float) verticalOffset / appBarLayout.getTotalScrollRange());
        binding.title.setAlpha(percentage);
    }

    @Override
    public void setupLibraryList() {
        RecyclerView list = (RecyclerView) findViewById(R.id.library_list);
        list.setHasFixedSize(true);

        LibraryAdapter adapter = new LibraryAdapter(this, names, license, authors);
        list.setAdapter(adapter);

        // The decoration asks the adapter for header ids and header views.
        StickyHeaderItemDecoration headerDecor = new StickyHeaderItemDecoration(adapter);
        list.setHasFixedSize(true);
        list.addItemDecoration(headerDecor);
    }

    /**
     * Each row shows a library name and license. Rows that share a header id are grouped under one
     * sticky header carrying the author name.
     */
    private class LibraryAdapter extends RecyclerView.Adapter implements StickyHeaderAdapter {

        private LayoutInflater inflater;
        private String[] names;
        private String[] license;
        private String[] authors;

        LibraryAdapter(Context context, String[] names, String[] license, String[] authors) {
            inflater = LayoutInflater.from(context);
            this.names = names;
            this.license = license;
            this.authors = authors;
        }

        @Override
        public int getItemCount() {
            // The row count comes from names alone.
            return names.length;
        }

        @Override
        public long getItemId(int position) {
            // Left at the RecyclerView defaults, as is getItemViewType, so all rows share one view
            // type.
            return super.getItemId(position);
        }

        @Override
        public int getItemViewType(int position) {
            return super.getItemViewType(position);
        }

        @Override
        public LibraryAdapter.LibraryHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createLibraryHolder(parent, viewType);
        }

        /**
         * The second argument receives the viewType from onCreateViewHolder.
         */
        public LibraryAdapter.LibraryHolder createLibraryHolder(ViewGroup parent, int viewType) {
            View view = inflater.inflate(R.layout.open_source_row, parent, false);
            return new LibraryHolder(view, viewType);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // The cast holds because onCreateViewHolder returns only LibraryHolder.
            bindLibraryHolder((LibraryHolder) holder, position);
        }

        /**
         * Sets the row's name and license from the same index.
         */
        public void bindLibraryHolder(LibraryAdapter.LibraryHolder holder, int position) {
            holder.name.setText(names[position]);
            holder.license.setText(license[position]);
        }

        @Override
        public RecyclerView.ViewHolder onCreateHeaderViewHolder(ViewGroup parent) {
            return createHeaderHolder(parent);
        }

        public LibraryAdapter.HeaderHolder createHeaderHolder(ViewGroup parent) {
            View view = inflater.inflate(R.layout.open_source_header_row, parent, false);
            return new LibraryAdapter.HeaderHolder(view);
        }

        /**
         * Header views are inflated from open_source_header_row; this bind receives the position
         * whose header is being drawn.
         */
        @Override public void onBindHeaderViewHolder(RecyclerView.ViewHolder viewholder, int position) {
            bindHeaderHolder((LibraryAdapter.HeaderHolder) viewholder, position);
        }

        /**
         * Maps a row position to its author with the same table as getHeaderId: positions 0 and 1
         * take authors[0] and authors[1], and positions 7 to 21 take authors[2] to authors[16].
         * Example: position 9 shows authors[4]. Positions 2 to 6 set no text.
         */
        public void bindHeaderHolder(LibraryAdapter.HeaderHolder holder, int position) {
            switch (position) {
                case 0: holder.name.setText(authors[0]); break;
                case 1: holder.name.setText(authors[1]); break;
                case 7: holder.name.setText(authors[2]); break;
                case 8: holder.name.setText(authors[3]); break;
                case 9: holder.name.setText(authors[4]); break;
                case 10: holder.name.setText(authors[5]); break;
                case 11: holder.name.setText(authors[6]); break;
                case 12: holder.name.setText(authors[7]); break;
                case 13: holder.name.setText(authors[8]); break;
                case 14: holder.name.setText(authors[9]); break;
                case 15: holder.name.setText(authors[10]); break;
                case 16: holder.name.setText(authors[11]); break;
                case 17: holder.name.setText(authors[12]); break;
                case 18: holder.name.setText(authors[13]); break;
                case 19: holder.name.setText(authors[14]); break;
                case 20: holder.name.setText(authors[15]); break;
                case 21: holder.name.setText(authors[16]); break;
            }
        }

        /**
         * Gives the header id that groups each row. Positions 0 and 1 get 0 and 1, positions 7
         * through 21 get 2 through 16, and positions 2 to 6 or any other position get -1.
         */
        @Override
        public long getHeaderId(int position) {
            long header;

            switch (position) {
                case 0: header = 0; break;
                case 1: header = 1; break;
                case 7: header = 2; break;
                case 8: header = 3; break;
                case 9: header = 4; break;
                case 10: header = 5; break;
                case 11: header = 6; break;
                case 12: header = 7; break;
                case 13: header = 8; break;
                case 14: header = 9; break;
                case 15: header = 10; break;
                case 16: header = 11; break;
                case 17: header = 12; break;
                case 18: header = 13; break;
                case 19: header = 14; break;
                case 20: header = 15; break;
                case 21: header = 16; break;
                default: header = -1;
            }
            return header;
        }


        /**
         * Holds the name and license views of one library row.
         */
        class LibraryHolder extends RecyclerView.ViewHolder {

            private TextView name;
            private TextView license;

            public LibraryHolder(View itemView, int viewType) {
                super(itemView);
                name = (TextView) itemView.findViewById(R.id.library_name);
                license = (TextView) itemView.findViewById(R.id.library_license);
            }
        }

        /**
         * Holds the single text view that a sticky header shows.
         */
        class HeaderHolder extends RecyclerView.ViewHolder {

            private TextView name;

            public HeaderHolder(View itemView) {
                super(itemView);
                name = (TextView) itemView.findViewById(R.id.header);
            }
        }

    }
}
