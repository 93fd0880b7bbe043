/*
 * Base RecyclerView adapter that records which adapter positions are selected, keyed by position
 * rather than by item. Subclasses create and bind view holders and can call isSelected while
 * binding. toggleSelection changes the set and requests a rebind of that row. The adapter also
 * maps fixed positions to area names, area slugs and occasion slugs, so selected positions can be
 * turned into display text.
 */
package com.peltevio.util;

import android.support.v7.widget.RecyclerView;
import android.util.SparseBooleanArray;

import java.util.ArrayList;
import java.util.List;

public abstract class SelectableAdapter<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {

    /**
     * Only true entries are ever stored, because deselecting deletes the key. The array's size is
     * therefore the selected count.
     */
    private SparseBooleanArray selectedItems = new SparseBooleanArray();

    public boolean isSelected(int position) {
        // Builds the full position list on every call, so each check costs time in proportion to
        // the number of selected items.
        return getSelectedPositions().contains(position);
    }

    public void toggleSelection(int position) {
        if (selectedItems.get(position, false)) {
            selectedItems.delete(position);
        } else {
            selectedItems.put(position, true);
        }
        // Tells the RecyclerView to rebind this row so that its selected state is redrawn.
        notifyItemChanged(position);
    }

    public int getSelectedCount() {
        return selectedItems.size();
    }

    /**
     * SparseBooleanArray keeps its keys sorted, so positions come back in ascending order.
     */
    public List<Integer> getSelectedPositions() {

        List<Integer> items =
                new ArrayList<>(selectedItems.size());
        for (int i = 0; i < selectedItems.size(); ++i) {
            items.add(selectedItems.keyAt(i));
        }
        return items;
    }

    public SparseBooleanArray getSelectedItems() {
        // Returns the live array. Changes made through it skip notifyItemChanged, so rows are not
        // redrawn.
        return selectedItems;
    }

    /**
     * Joins the names in position order with ", ". For example, positions {0, 2, 5} give "Central
     * London, South London, Outside London", a single {3} gives "East London", and no selection
     * gives "".
     */
    public String getSelectedAreaNames() {
        StringBuilder openings = new StringBuilder();
        List<Integer> positions = getSelectedPositions();
        for (int i = 0; i< getSelectedItems().size(); ++i) {
            if (i == 0) {
                openings.append(getSelectedItems().size() == 1 ? areaName(positions.get(i)) :  areaName(positions.get(i)) + ", ");
            } else if (i == getSelectedItems().size() - 1) {
                openings.append(areaName(positions.get(i)));
            } else {
                openings.append(areaName(positions.get(i)) + ", ");
            }
        }
        return openings.toString();
    }

    private String areaName(int position) {
        // Positions outside 0 to 5 map to "", which still takes its place in the joined text: {1,
        // 9} gives "North London, ".
        String slug = "";
        switch (position) {
            case 0:
                slug = "Central London";
                break;
            case 1:
                slug = "North London";
                break;
            case 2:
                slug = "South London";
                break;
            case 3:
                slug = "East London";
                break;
            case 4:
                slug = "West London";
                break;
            case 5:
                slug = "Outside London";
                break;
        }
        return slug;
    }

    /**
     * Positions 0 to 8 each have a slug, and any other position returns "".
     */
    public String occasionSlug(int position) {
        String slug = "";
        switch (position) {
            case 0:
                slug = "breakfast";
                break;
            case 1:
                slug = "lunch";
                break;
            case 2:
                slug = "dinner";
                break;
            case 3:
                slug = "cocktails";
                break;
            case 4:
                slug = "nothing-fancy";
                break;
            case 5:
                slug = "worth-the-money";
                break;
            case 6:
                slug = "big-groups";
                break;
            case 7:
                slug = "date-vibes";
                break;
            case 8:
                slug = "corporate-card";
                break;
        }
        return slug;
    }

    /**
     * Uses the same position order as areaName, so the same selection can be shown by name and
     * sent as slugs.
     */
    public String areaSlug(int position) {
        String slug = "";
        switch (position) {
            case 0:
                slug = "central-london";
                break;
            case 1:
                slug = "north-london";
                break;
            case 2:
                slug = "south-london";
                break;
            case 3:
                slug = "east-london";
                break;
            case 4:
                slug = "west-london";
                break;
            case 5:
                slug = "outside-london";
                break;
        }
        return slug;
    }
}
