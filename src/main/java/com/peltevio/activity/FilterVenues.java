/*
 * Lets the user pick venue categories on a three-column grid and areas through a separate screen,
 * and keeps a matching venue count on screen. onCreate builds the views and then reapplies any
 * earlier picks from the launching intent. Every category tap, restored category selection or
 * returned area choice goes through updateResults, which asks VenueRepository for a count, shows
 * or hides the results bar and refreshes the Done menu item. Area picks come back from SelectAreas
 * under request code 3245 and are held in fields that returnFilters later packs into the result
 * intent before finishing.
 */
package com.peltevio.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.repository.VenueRepository;

import com.peltevio.R;
import com.peltevio.util.AppHelper;
import com.peltevio.util.SelectableAdapter;
import android.support.v4.content.ContextCompat;

import java.util.HashSet;

/**
 * Filter screen where venue categories and areas are picked. It shows a live venue count and hands
 * the picks back to the caller. The caller can pass a previous selection as the extras read in
 * restoreFilters.
 */
public class FilterVenues extends BaseActivity {

    private TextView resultsNumber;
    private Button viewResultsButton;
    private Button selectAreasButton;
    private CategoryAdapter adapter;
    private LinearLayout resultsLayout;
    private HashSet<String> selectedAreas;
    /**
     * Area positions in the form SelectAreas returns them; they are sent back to SelectAreas when
     * it is reopened and to the caller on return.
     */
    private int selectedAreaPositions[];
    private String selectedAreasText;
    /**
     * Number of chosen areas, added to the selected category count to form selected_filters_count
     * in returnFilters.
     */
    private int areasCount;
    /**
     * Last count from VenueRepository; it starts at 0, so the Done item stays disabled until a
     * count above zero has been fetched.
     */
    private int resultCount;

    /**
     * Indexed by grid position together with the category names and categoryIconsPurple, so all
     * three must keep the same order, and each icon array needs at least as many entries as there
     * are names, because getItemCount uses the names' length.
     */
    private int categoryIcons[] = new int[]{R.drawable.ic_category_teacup,
            R.drawable.ic_category_sandwich,
            R.drawable.ic_category_bowl,
            R.drawable.ic_category_cocktail,
            R.drawable.ic_category_burger,
            R.drawable.ic_category_cloche,
            R.drawable.ic_category_friends,
            R.drawable.ic_category_heart,
            R.drawable.ic_category_shirt};

    /**
     * Selected-state icons, used by bindItemViewHolder in place of categoryIcons when a position
     * is selected.
     */
    private int categoryIconsPurple[] = new int[]{R.drawable.ic_category_teacup_purple,
            R.drawable.ic_category_sandwich_purple,
            R.drawable.ic_category_bowl_purple,
            R.drawable.ic_category_cocktail_purple,
            R.drawable.ic_category_burger_purple,
            R.drawable.ic_category_cloche_purple,
            R.drawable.ic_category_friends_purple,
            R.drawable.ic_category_heart_purple,
            R.drawable.ic_category_shirt_purple};

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_filter_venues);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(getString(R.string.filters));
            getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_close_purple);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        // setupViews must run first, because restoreFilters uses the adapter and
        // selectAreasButton that it creates.
        setupViews();
        restoreFilters();
    }

    private void restoreFilters() {

        Bundle extras = getIntent().getExtras();
        // The button keeps its layout text unless the caller passed an area label.
        String areasText = extras.getString("selected_areas_text");
        if (areasText != null) {
            selectAreasButton.setText(areasText);
            selectAreasButton.setTextColor(ContextCompat.getColor(this, R.color.warm_purple));
        }
        // The areas chosen before are rebuilt from their positions, so they count and go back
        // to the caller even when SelectAreas is not opened again.
        selectedAreaPositions = extras.getIntArray("selected_area_positions");
        if (selectedAreaPositions != null) {
            selectedAreas = new HashSet<>();
            for (int i : selectedAreaPositions) {
                // Each stored position is turned into an area slug by the adapter; the HashSet
                // drops repeated slugs, while areasCount below takes the array length.
                selectedAreas.add(adapter.areaSlug(i));
            }
            areasCount = selectedAreaPositions.length;
            selectedAreasText = areasText;
        }

        int selectedCategoryPositions[] = extras.getIntArray("selected_category_positions");
        if (selectedCategoryPositions != null) {
            // The adapter is new here, so each toggle selects its position; a position listed
            // twice would be toggled on and then off again.
            for (int i : selectedCategoryPositions) {
                adapter.toggleSelection(i);
            }

            // Runs only when category positions were passed, so restored areas alone do not
            // trigger a count here.
            updateResults(
                    adapter.getSelectedCategories(),
                    adapter.getSelectedCount(), selectedAreas);
        }
    }

    private void setupViews() {

        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.category_grid);
        // Three columns, so for example nine categories fill three rows.
        recyclerView.setLayoutManager(new GridLayoutManager(this, 3));
        String categoryNames[] = getResources().getStringArray(R.array.discover_category_names);
        adapter = new CategoryAdapter(this, categoryNames, categoryIcons, categoryIconsPurple);
        recyclerView.setAdapter(adapter);

        resultsLayout = (LinearLayout) findViewById(R.id.results_layout);
        resultsNumber = (TextView) resultsLayout.findViewById(R.id.results_number);
        selectAreasButton = (Button) findViewById(R.id.select_areas_btn);
        viewResultsButton = (Button) findViewById(R.id.view_results_btn);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {

        // Re-evaluated after each invalidateOptionsMenu call in updateResults, so Done tracks the
        // latest count.
        menu.findItem(R.id.action_done).setEnabled(resultCount != 0);
        return true;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        getMenuInflater().inflate(R.menu.action_done_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Any item other than Done closes the screen without setting a result.
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
            case R.id.action_done:
                returnFilters();
                break;
            default:
                finish();
        }
        return true;
    }

    /**
     * Recomputes the venue count for the given categories and areas, updating the results bar, the
     * view button and the Done item from that one number.
     */
    private void updateResults(HashSet<String> categories, int categoryCount, HashSet<String> areas) {

        String resultString;
        // The bar hides only when there are no categories and areas is null; an empty area set
        // returned from SelectAreas still takes the counting branch.
        if (categoryCount <= 0 && areas == null) {
            // No categories selected and no areas chosen
            setResultsVisible(false);
            resultsLayout.setVisibility(View.GONE);
        } else {

            resultCount = (Integer) new VenueRepository().countVenues(true, categories, areas, false);
            resultString = String.format(getString(R.string.results_no), resultCount);
            // A count of 0 disables the view button, and through resultCount it also disables
            // Done.
            viewResultsButton.setEnabled(resultCount > 0);

            // Animates only on the hidden-to-visible change, so later taps update the number
            // without replaying the slide-up.
            if (resultsLayout.getVisibility() != View.VISIBLE) {
                setResultsVisible(true);
            }
            resultsNumber.setText(resultString);
        }
        // Makes the system call onPrepareOptionsMenu again with the new resultCount.
        invalidateOptionsMenu();
    }

    /**
     * Gives the same result as the Done menu item.
     */
    public void viewClicked(View view) {

        returnFilters();
    }

    /**
     * returnFilters keeps the same extra keys that restoreFilters reads, so the caller
     * can reopen this screen with the same state.
     */
    private void returnFilters() {

        // Returns the selected categories and areas to the caller
        int[] selectedCategories = AppHelper.toIntArray(adapter.getSelectedPositions()
                .toArray(new Integer[adapter.getSelectedPositions().size()]));
        // For example, two categories and three areas give 5.
        int selectedFilters = adapter.getSelectedCount() + areasCount;

        Intent resultIntent = new Intent();
        resultIntent.putExtra("selected_filters_count", selectedFilters);
        resultIntent.putExtra("selected_categories", adapter.getSelectedCategories());
        // Null when no areas were restored or returned, in which case the extra holds null.
        resultIntent.putExtra("selected_areas", selectedAreas);
        resultIntent.putExtra("selected_areas_text", selectedAreasText);
        resultIntent.putExtra("selected_area_positions", selectedAreaPositions);
        resultIntent.putExtra("selected_category_positions", selectedCategories);
        // This screen always reports the cashback filter as off.
        resultIntent.putExtra("cashback_filter", false);
        setResult(RESULT_OK, resultIntent);

        finish();
    }

    public void selectAreasClicked(View view) {

        Intent startSelectAreas = new Intent(this, SelectAreas.class);
        // Current positions go out under the same key SelectAreas sends them back with.
        startSelectAreas.putExtra("selected_area_positions", selectedAreaPositions);
        // The same request code is matched in onActivityResult.
        startActivityForResult(startSelectAreas, 3245);
    }

    /**
     * Starts the slide animation on the bar and sets the final visibility at once.
     */
    private void setResultsVisible(boolean visible) {

        Animation animation;
        if (visible) {
            animation = AnimationUtils.loadAnimation(this, R.anim.slide_up_in);
            resultsLayout.startAnimation(animation);
            resultsLayout.setVisibility(View.VISIBLE);
        } else {
            animation = AnimationUtils.loadAnimation(this, R.anim.slide_down_out);
            resultsLayout.startAnimation(animation);
            resultsLayout.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled result or a missing intent leaves the previous area choice untouched.
        if (requestCode == 3245 && resultCode == RESULT_OK &&
                data != null) {

            areasCount = data.getIntExtra("selected_areas_count", 0);
            selectedAreas = (HashSet<String>) data.getSerializableExtra("selected_areas");
            selectedAreasText = data.getStringExtra("selected_areas_text");
            selectedAreaPositions = data.getIntArrayExtra("selected_area_positions");
            // A non-empty set shows its label in purple, and an empty set resets the button to the
            // all-areas label in dark grey.
            if (selectedAreas.size() > 0) {
                selectAreasButton.setText(selectedAreasText);
                selectAreasButton.setTextColor(ContextCompat.getColor(this, R.color.warm_purple));
            } else {
                selectAreasButton.setText(getString(R.string.all_areas));
                selectAreasButton.setTextColor(ContextCompat.getColor(this, R.color.very_dark_grey));
            }

            // Recounts with the current categories and the new areas.
            updateResults(
                    adapter.getSelectedCategories(),
                    adapter.getSelectedCount(), selectedAreas);
        }
    }

    /**
     * Category grid adapter; the selection state comes from SelectableAdapter, and every row uses
     * view type 1.
     */
    private class CategoryAdapter extends SelectableAdapter<RecyclerView.ViewHolder> {

        private LayoutInflater inflater;
        private Context context;
        String[] labels;
        int[] purpleIcons;
        int[] icons;

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

            bindItemViewHolder((CategoryViewHolder) holder, position);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {

            return createItemViewHolder(viewGroup, viewType);
        }

        private CategoryAdapter(Context context, String[] labels, int[] icons, int[] purpleIcons) {

            this.context = context;
            inflater = LayoutInflater.from(context);
            this.labels = labels;
            this.icons = icons;
            this.purpleIcons = purpleIcons;
        }


        /**
         * Inflates only for view type 1 and returns null otherwise; getItemViewType always reports
         * 1.
         */
        public CategoryViewHolder createItemViewHolder(ViewGroup viewGroup, int viewType) {

            CategoryViewHolder itemVH = null;
            if (viewType == 1) {
                View itemV = inflater.inflate(R.layout.category_item, viewGroup, false);
                itemVH = new CategoryViewHolder(itemV, viewType);
            }

            return itemVH;
        }


        /**
         * A selected position shows the purple icon and purple text, and any other position shows
         * the plain icon in grey.
         */
        public void bindItemViewHolder(CategoryViewHolder holder, int position) {

            if (holder.viewType == 1) {
                holder.nameView.setText(labels[position]);

                if (isSelected(position)) {
                    holder.iconView.setImageResource(purpleIcons[position]);
                    holder.nameView.setTextColor(ContextCompat.getColor(context, R.color.warm_purple));
                } else {
                    holder.iconView.setImageResource(icons[position]);
                    holder.nameView.setTextColor(ContextCompat.getColor(context, R.color.warm_grey));

                }
            }
        }

        @Override
        public int getItemViewType(int position) {

            return 1;
        }


        @Override
        public int getItemCount() {

            return labels.length;
        }

        /**
         * The keys of getSelectedItems are the selected positions, and each is mapped to a
         * category slug, so the set holds slugs rather than positions.
         */
        public HashSet<String> getSelectedCategories() {

            HashSet<String> selectedCategories = new HashSet<>(getSelectedItems().size());
            for (int i = 0; i < getSelectedItems().size(); i++) {
                selectedCategories.add(occasionSlug(getSelectedItems().keyAt(i)));
            }

            return selectedCategories;
        }


        /**
         * The row layout, icon and name share this listener, so a tap on any of them toggles the
         * same category.
         */
        class CategoryViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

            int viewType;
            TextView nameView;
            ImageView iconView;
            LinearLayout itemLayout;

            private CategoryViewHolder(View itemView, int viewType) {

                super(itemView);

                if (viewType == 1) {

                    itemLayout = (LinearLayout) itemView.findViewById(R.id.item_layout);
                    nameView = (TextView) itemView.findViewById(R.id.category_name);
                    iconView = (ImageView) itemView.findViewById(R.id.category_icon);
                    itemLayout.setOnClickListener(this);
                    iconView.setOnClickListener(this);
                    nameView.setOnClickListener(this);
                    this.viewType = viewType;
                }
            }

            @Override
            public void onClick(View v) {

                // Reads the position at click time, so the position is correct even after the view
                // has been rebound to another row.
                int position = getAdapterPosition();
                CategoryAdapter.this.toggleSelection(position);

                // Recounts with the new category set and whatever areas are currently stored in
                // the activity.
                updateResults(
                        CategoryAdapter.this.getSelectedCategories(),
                        CategoryAdapter.this.getSelectedCount(), selectedAreas);
            }
        }

    }
}
