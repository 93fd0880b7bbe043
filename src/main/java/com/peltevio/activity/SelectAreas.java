/*
 * Lets the user tick any number of six fixed areas and returns the choice to the calling activity.
 * Earlier choices arrive as the selected_area_positions extra and are re-applied to the adapter;
 * Done returns the count, area slugs, display names and positions as result extras, while the home
 * arrow closes without setting a result. The adapter's selection state, kept by SelectableAdapter,
 * is the only record of what is ticked, and rows read it on every bind.
 */
package com.peltevio.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.peltevio.R;
import com.peltevio.util.AppHelper;
import com.peltevio.util.SelectableAdapter;

import java.util.HashSet;

import android.support.v4.content.ContextCompat;

public class SelectAreas extends BaseActivity {

    /**
     * Row order defines positions 0 to 5, which are what the positions extra stores, so reordering
     * changes what saved selections mean.
     */
    private String[] areaNames = new String[] {
            "Central London",
            "North London",
            "South London",
            "East London",
            "West London",
            "Outside London"
    };
    private AreasAdapter areasAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_areas);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(getString(R.string.all_areas));
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }

        setupList();
        // Must follow setupList because it writes into areasAdapter.
        restoreSelection();
    }

    private void setupList() {
        RecyclerView areasList = (RecyclerView)findViewById(R.id.areas_list);
        areasList.setLayoutManager(new LinearLayoutManager(this));
        areasAdapter = new AreasAdapter(this, areaNames);
        areasList.setAdapter(areasAdapter);
    }

    private void restoreSelection() {
        Bundle extras = getIntent().getExtras();
        // Extras must be non-null; a missing array leaves nothing selected.
        int[] selectedAreaPositions = extras.getIntArray("selected_area_positions");
        if (selectedAreaPositions != null) {
            for (int selectedAreaPosition : selectedAreaPositions) {
                // Each stored position is toggled once on an empty selection, so it ends selected;
                // a position listed twice would toggle back off.
                areasAdapter.toggleSelection(selectedAreaPosition);
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.select_areas_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // Finishing without setResult gives the caller RESULT_CANCELED and no data.
                finish();
                break;
            case R.id.action_done:
                // The selected positions become an int array so the caller can pass them back as
                // selected_area_positions next time, where restoreSelection reads them.
                Integer[] selectedAreaPositionsArray = areasAdapter.getSelectedPositions().toArray(new Integer[areasAdapter.getSelectedPositions().size()]);
                int[] selectedAreaPositions = AppHelper.toIntArray(selectedAreaPositionsArray);

                Intent data = new Intent();
                data.putExtra("selected_areas_count", areasAdapter.getSelectedCount());
                data.putExtra("selected_areas", areasAdapter.getSelectedAreas());
                data.putExtra("selected_areas_text", areasAdapter.getSelectedAreaNames());
                data.putExtra("selected_area_positions", selectedAreaPositions);
                setResult(RESULT_OK, data);
                finish();
                break;
        }

        return true;
    }

    private static class AreasAdapter extends SelectableAdapter<AreasAdapter.AreaViewHolder> {

        private LayoutInflater inflater;
        private Context context;
        String[] areaNames;

        public AreasAdapter(Context context, String[] areaNames) {
            this.context = context;
            inflater = LayoutInflater.from(context);
            this.areaNames = areaNames;
        }

        @Override
        public AreaViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createRow(parent, viewType);
        }

        @Override
        public void onBindViewHolder(AreaViewHolder holder, int position) {
            bindRow(holder, position);
        }

        @Override
        public int getItemCount() {
            return areaNames.length;
        }

        @Override
        public int getItemViewType(int position) {
            // Every row has this one type, so createRow always inflates and never returns null
            // here.
            return AreaViewHolder.VIEW_TYPE_DEFAULT;
        }

        public AreaViewHolder createRow(ViewGroup parent, int viewType) {
            View view;
            AreaViewHolder viewHolder = null;

            if (viewType == AreaViewHolder.VIEW_TYPE_DEFAULT) {
                view = inflater.inflate(R.layout.select_area_item, parent, false);
                viewHolder = new AreaViewHolder(view, viewType);
            }

            return viewHolder;
        }

        public void bindRow(AreaViewHolder holder, int position) {
            if (holder.viewType == AreaViewHolder.VIEW_TYPE_DEFAULT) {
                holder.areaText.setText(areaNames[position]);
                // Both branches set the colour and the tick, since a recycled holder still shows
                // its previous row's state.
                if (isSelected(position)) {
                    holder.areaText.setTextColor(ContextCompat.getColor(context, R.color.warm_purple));
                    holder.tickImage.setVisibility(View.VISIBLE);
                } else {
                    holder.areaText.setTextColor(ContextCompat.getColor(context, R.color.warm_grey));
                    holder.tickImage.setVisibility(View.GONE);
                }
            }
        }

        public HashSet<String> getSelectedAreas() {
            // Each key of getSelectedItems() is a selected position, mapped to a slug by areaSlug;
            // the HashSet keeps no order, unlike the positions array.
            HashSet<String> selectedAreas = new HashSet<>(getSelectedItems().size());
            for (int i = 0; i < getSelectedItems().size(); i++) {
                String areaSlug = areaSlug(getSelectedItems().keyAt(i));
                selectedAreas.add(areaSlug);
            }

            return selectedAreas;
        }

        /**
         * Non-static, so onClick can call the enclosing adapter's toggleSelection.
         */
        public class AreaViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

            static final int VIEW_TYPE_DEFAULT = 1;
            int viewType;

            LinearLayout rowLayout;
            TextView areaText;
            ImageView tickImage;

            public AreaViewHolder(View view, int viewType) {
                super(view);

                if (viewType == VIEW_TYPE_DEFAULT) {
                    rowLayout = (LinearLayout) view.findViewById(R.id.row_layout);
                    areaText = (TextView) view.findViewById(R.id.area);
                    tickImage = (ImageView) view.findViewById(R.id.selected_tick);

                    // Row, text and tick share one listener, so a tap anywhere on the row toggles
                    // it.
                    rowLayout.setOnClickListener(this);
                    areaText.setOnClickListener(this);
                    tickImage.setOnClickListener(this);
                    this.viewType = VIEW_TYPE_DEFAULT;
                }
            }

            @Override
            public void onClick(View v) {
                // getAdapterPosition gives the row's position at tap time rather than the one it
                // was bound with.
                toggleSelection(getAdapterPosition());
            }
        }
    }
}
