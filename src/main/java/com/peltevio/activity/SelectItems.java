/*
 * Lets the user pick which items of a tab to pay for and confirms that choice with the server
 * before handing over to PaymentSummary. A loader reads the tab's items from TabItemStore into
 * ItemAdapter. Taps toggle unlocked items in selectedItems, and each change recomputes the shared
 * total and the confirm button state. Confirming runs SubmitItemsTask, which sends the encoded
 * selection and then either opens PaymentSummary or shows an error, reloading the items for some
 * error codes. While the activity is started, a local broadcast receiver watches for tab updates
 * that change the amount due or lock or close the tab.
 */
package com.peltevio.activity;

import app.api.ApiException;
import app.api.ItemListCodec;
import app.api.TabApi;
import app.callback.RefreshCallback;
import app.repository.TabItemStore;
import app.repository.TabStore;
import app.repository.VenueRepository;

import app.task.LoadCreditsTask;

import android.app.AlertDialog;
import android.app.LoaderManager;
import android.content.AsyncTaskLoader;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.Loader;
import android.graphics.Paint;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.peltevio.R;
import com.peltevio.pojo.Tab;
import com.peltevio.pojo.TabItem;
import com.peltevio.util.AppHelper;
import com.peltevio.util.MoneyFormat;
import com.peltevio.view.FontManager;

import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class SelectItems extends BaseActivity implements LoaderManager.LoaderCallbacks,
        AdapterView.OnItemClickListener,
        RefreshCallback {

    private int venueId;
    /**
     * Set in onCreateLoader, which the initLoader call in onStart triggers, so it is in place
     * before the adapter binds rows or the total is shown.
     */
    private DecimalFormat priceFormat;
    private int tabId;
    ItemAdapter itemAdapter;
    ListView listView;
    RelativeLayout staticButtonsLayout;
    /**
     * Items the user has ticked. onItemsLoaded reconciles this list against each reload, and it is
     * what gets encoded for the server and for PaymentSummary.
     */
    ArrayList<TabItem> selectedItems;
    /**
     * Sum of price times quantity over selectedItems, rebuilt from zero by recalculateTotal; being
     * static, it is shared by every instance of this activity.
     */
    static double totalPrice;
    TextView itemsCountView;
    Button confirmButton;
    String countryCode;
    /**
     * Reacts to local "tab-update" broadcasts that carry no error-message extra. It reads the tab
     * named by the broadcast's own tab_id from TabStore and shows the updated dialog when that
     * tab's amount due differs from the amount_due this screen was opened with, or when the tab is
     * locked or closed. For example, if the screen was opened with 12.50 and the tab now owes
     * 15.00, the dialog appears. A broadcast that carries an error is ignored.
     */
    private BroadcastReceiver tabUpdateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            int tabId = intent.getIntExtra("tab_id", -1);
            String error = intent.getStringExtra("error-message");
            if (error == null) {
                Tab tab = new TabStore().findById(tabId);
                if (tab.getAmountDue().doubleValue() != amountDue) {
                    showTabUpdatedDialog();
                } else if (tab.isLocked() || tab.isClosed()) {
                    showTabUpdatedDialog();
                }
            }
        }
    };
    /**
     * Amount due as passed in the launching intent; it is compared against broadcast updates and
     * forwarded unchanged to PaymentSummary.
     */
    private double amountDue;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_items);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        if(getSupportActionBar() != null) {
            getSupportActionBar().setTitle(getString(R.string.select_your_items));
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            getSupportActionBar().setSubtitle(AppHelper.formatCreditBalance(this));
        }
        // getExtras() is dereferenced directly, so the launching intent must carry an extras
        // bundle.
        tabId = getIntent().getExtras().getInt("tab_id");
        venueId = getIntent().getExtras().getInt("venue_id");
        amountDue = getIntent().getExtras().getDouble("amount_due");
        selectedItems = new ArrayList<>();
        itemsCountView = (TextView) findViewById(R.id.items_count);
        confirmButton = (Button) findViewById(R.id.confirm_button);
        confirmButton.setTypeface(FontManager.loadSemiboldTypeface(this));
        initItemList();
        // This activity also serves as the task's RefreshCallback, whose onRefresh redraws the
        // balance subtitle.
        new LoadCreditsTask(this, this).execute();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {

            case android.R.id.home:
                finish();
                break;

        }
        // Every menu item is reported as handled, not just Up.
        return true;
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Loader id 0 is the same id that reloadItems restarts.
        getLoaderManager().initLoader(0, null, this);
        // Paired with unregisterTabUpdateReceiver in onStop, so tabUpdateReceiver is attached only
        // while the activity is started.
        registerTabUpdateReceiver();
    }

    @Override
    protected void onStop() {
        super.onStop();
        unregisterTabUpdateReceiver();
    }

    private void initItemList() {
        itemAdapter = new ItemAdapter(this);
        listView = (ListView) findViewById(android.R.id.list);
        listView.setAdapter(itemAdapter);
        listView.setOnItemClickListener(this);
        staticButtonsLayout = (RelativeLayout) findViewById(R.id.static_buttons);
    }

    @Override
    public void onRefresh() {
        if(getSupportActionBar() != null) {
            getSupportActionBar().setSubtitle(AppHelper.formatCreditBalance(this));
        }
    }

    private void registerTabUpdateReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("tab-update");
        LocalBroadcastManager.getInstance(this).registerReceiver(tabUpdateReceiver, filter);
    }

    private void unregisterTabUpdateReceiver() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(tabUpdateReceiver);
    }

    /**
     * Example: two units at 3.50 with quantity 2 plus one at 1.00 with quantity 1 give 3.50*2 +
     * 1.00*1 = 8.00.
     */
    private void recalculateTotal() {
        totalPrice = 0;
        for (TabItem item : selectedItems) {
            totalPrice += item.getPrice() * item.getQuantity();
        }
    }

    /**
     * Shows the formatted total price of the selection, not a number of items.
     */
    private void updateItemsCountText() {
        itemsCountView.setText(priceFormat.format(totalPrice));
    }

    public void confirmButtonClicked(View v) {
        new SubmitItemsTask().execute();
    }

    /**
     * Chooses its direction from the spinner's current visibility rather than taking a flag, so
     * calls must come in pairs; SubmitItemsTask calls it once before the request and once after
     * it. Hiding the spinner re-enables the confirm button.
     */
    private void toggleProgress() {
        ProgressBar progressBar = (ProgressBar) findViewById(R.id.spinner);
        if (progressBar.getVisibility() == View.GONE) {
            progressBar.setVisibility(View.VISIBLE);
            confirmButton.setEnabled(false);
        } else {
            progressBar.setVisibility(View.GONE);
            confirmButton.setEnabled(true);
            confirmButton.setTextColor(ContextCompat.getColor(this, android.R.color.white));
        }
    }

    private void showSubmitErrorDialog(int resId, String errorMessage) {
        new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.AlertDialogCustom))
                .setTitle(resId)
                .setMessage(errorMessage)
                .setPositiveButton(R.string.ok, null)
                .show();
    }

    private void reloadItems() {
        getLoaderManager().restartLoader(0, null, this);
    }

    /**
     * Hands the selection, encoded by ItemListCodec, to PaymentSummary along with the tab, venue
     * and amount due. onActivityResult does not check request code 8 and reacts to any result.
     */
    private void openPaymentSummary() {
        Intent intent = new Intent(this, PaymentSummary.class);
        intent.putExtra("tab_id", tabId);
        intent.putExtra("selected_items", ItemListCodec.encode(selectedItems));
        intent.putExtra("condition", "item");
        intent.putExtra("venue_id", venueId);
        intent.putExtra("amount_due", amountDue);
        startActivityForResult(intent, 8);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK matters. With an errorMessage extra, the items are reloaded so the user
        // can choose again; otherwise success is passed up to the caller and this screen closes.
        // Any other result leaves the screen as it is.
        if (resultCode == RESULT_OK) {
            if (data != null && data.getExtras().containsKey("errorMessage")) {
                reloadItems();
            } else {
                setResult(RESULT_OK);
                finish();
            }
        }
    }


    @Override
    public Loader<List<TabItem>> onCreateLoader(int i, Bundle bundle) {
        // Looks up the venue's country code and sets priceFormat before the loader is returned,
        // since rows and the total are formatted with it.
        Tab tab = new TabStore().findById(tabId);
        countryCode = new VenueRepository().findById(tab.getVenueId()).getCountryCode();
        priceFormat = MoneyFormat.formatPounds();
        return new ItemsLoader(this, tabId);
    }

    @Override
    public void onLoadFinished(Loader loader, Object data) {
        this.onItemsLoaded(loader, (List<TabItem>) data);
    }

    /**
     * Reconciles selectedItems with a fresh load. First, each reloaded item that is now locked and
     * matches a selected one (by TabItem.equals) is dropped from the selection. It is swapped for
     * an unlocked item with the same name and price when one exists; for example, a selected 4.00
     * item that became locked is replaced by an unselected, unlocked item with the same name and
     * price. Then any selected item missing from the new list is removed. The adapter is refilled
     * and the total is redrawn last.
     */
    public void onItemsLoaded(Loader<List<TabItem>> listLoader, List<TabItem> updatedItems) {
        for (TabItem item : updatedItems) {
            if (item.isLocked() && selectedItems.contains(item)) {
                selectedItems.remove(item);
                addMatchingUnlockedItem(updatedItems, item);
            }
        }
        int count = selectedItems.size();
        for (int i = 0; i < count; i++) {
            TabItem tabItem = selectedItems.get(i);
            // Removing an entry shifts later entries left, so i and count are stepped back to
            // recheck the same index. For example, with [A, B, C] and B gone, C moves to index 1
            // and is checked next.
            if (!updatedItems.contains(tabItem)) {
                selectedItems.remove(tabItem);
                i--;
                count--;
            }
        }
        itemAdapter.setItems(updatedItems);
        itemAdapter.notifyDataSetChanged();

        recalculateTotal();
        updateItemsCountText();
    }

    /**
     * Adds at most one item: the first that is unlocked, not yet selected, and equal in price and
     * name to selectedItem. If none matches, the selection simply shrinks.
     */
    private void addMatchingUnlockedItem(List<TabItem> updatedItems, TabItem selectedItem) {
        for (TabItem item : updatedItems) {
            boolean matchesSelected = !item.isLocked() && (!selectedItems.contains(item))
                    && (item.getPrice().equals(selectedItem.getPrice()))
                    && (selectedItem.getName().equals(item.getName()));
            if (matchesSelected) {
                selectedItems.add(item);
                break;
            }
        }
    }

    @Override
    public void onLoaderReset(Loader loader) {
        // Passing null clears the adapter without touching the confirm button, because setItems
        // skips refreshConfirmState on null.
        itemAdapter.setItems(null);
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        TabItem item = itemAdapter.getItem(position);
        // Locked rows ignore taps. The tapped row is restyled in place instead of notifying the
        // adapter, and the total and confirm button then follow the new selection.
        if (!item.isLocked()) {
            if (selectedItems.contains(item)) {
                selectedItems.remove(item);
            } else {
                selectedItems.add(item);
            }

            styleItemRow(view, item);

            refreshConfirmState();
        }
    }

    /**
     * Called after every toggle and from ItemAdapter.setItems, so the button is disabled whenever
     * the selection is empty, including after a reload that empties it.
     */
    private void refreshConfirmState() {
        recalculateTotal();
        updateItemsCountText();
        if (selectedItems.isEmpty()) {
            confirmButton.setEnabled(false);
        } else {
            confirmButton.setEnabled(true);
            confirmButton.setTextColor(ContextCompat.getColor(this, android.R.color.white));
        }
    }

    /**
     * Caches the last list in items. onStartLoading redelivers the cache at once and reloads from
     * TabItemStore only if the content changed or nothing is cached. deliverItems stores a result
     * even while the loader is stopped but passes it on only when started. onReset cancels any
     * load and drops the cache. The class is static, so it holds no reference to the activity.
     */
    private static class ItemsLoader extends AsyncTaskLoader<List<TabItem>> {
        List<TabItem> items;
        int tabId;

        public ItemsLoader(Context context, int tabId) {
            super(context);
            this.tabId = tabId;
        }

        @Override
        public List<TabItem> loadInBackground() {
            return loadItems();
        }

        public List<TabItem> loadItems() {
            return new TabItemStore().listByTab(this.tabId);
        }

        @Override
        public void deliverResult(List<TabItem> data) {
            deliverItems(data);
        }

        public void deliverItems(List<TabItem> items) {
            this.items = items;
            if (isStarted()) {
                super.deliverResult(items);
            }
        }

        @Override
        protected void onStartLoading() {
            if (items != null && !isReset()) {
                deliverItems(items);
            }
            if (takeContentChanged() || items == null) {
                forceLoad();
            }
        }

        @Override
        protected void onStopLoading() {
            cancelLoad();
        }

        @Override
        protected void onReset() {
            super.onReset();

            onStopLoading();

            items = null;
        }
    }

    /**
     * Three looks, checked in order. A selected row gets the tick on, a grape background and white
     * text. An open row gets the tick off, a white background, warm grey text, and any
     * strike-through cleared by resetting the paint flags to 0. Any other row gets the locked
     * tick, light grey text and strike-through added.
     */
    private void styleItemRow(View convertView, TabItem item) {
        TextView itemNameView, itemPriceView;
        View backgroundView;
        ImageView tickImageView;

        itemNameView = (TextView) convertView.findViewById(R.id.item_name);
        itemPriceView = (TextView) convertView.findViewById(R.id.item_price);
        backgroundView = convertView.findViewById(R.id.item_bg);
        tickImageView = (ImageView) convertView.findViewById(R.id.select_icon);

        if (selectedItems.contains(item)) {
            tickImageView.setImageResource(R.drawable.item_tick_on);
            backgroundView.setBackgroundColor(ContextCompat.getColor(this, R.color.grape));
            itemNameView.setTextColor(ContextCompat.getColor(this, android.R.color.white));
            itemPriceView.setTextColor(ContextCompat.getColor(this, android.R.color.white));
        } else {
            if (item.isOpen()) {
                tickImageView.setImageResource(R.drawable.item_tick_off);
                backgroundView.setBackgroundColor(ContextCompat.getColor(this, android.R.color.white));
                itemNameView.setTextColor(ContextCompat.getColor(this, R.color.warm_grey));
                itemPriceView.setTextColor(ContextCompat.getColor(this, R.color.warm_grey));
                itemNameView.setPaintFlags(0);
                itemPriceView.setPaintFlags(0);
            } else {
                tickImageView.setImageResource(R.drawable.item_tick_locked);
                backgroundView.setBackgroundColor(ContextCompat.getColor(this, R.color.background_white));
                itemNameView.setTextColor(ContextCompat.getColor(this, R.color.light_grey));
                itemPriceView.setTextColor(ContextCompat.getColor(this, R.color.light_grey));
                itemNameView.setPaintFlags(itemNameView.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                itemPriceView.setPaintFlags(itemPriceView.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            }
        }
    }

    private class ItemAdapter extends ArrayAdapter<TabItem> {
        private LayoutInflater inflater;

        public ItemAdapter(Context context) {
            super(context, R.layout.select_item_row);
            this.inflater = LayoutInflater.from(context);
        }

        /**
         * Refreshes the confirm state after filling, so a reload updates the button even without a
         * tap.
         */
        public void setItems(List<TabItem> data) {
            clear();
            if (data != null) {
                addAll(data);
                refreshConfirmState();
            }
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = convertView;
            if (view == null) {
                view = inflater.inflate(R.layout.select_item_row, parent, false);
            }

            TabItem item = getItem(position);
            bindRow(view, item);

            return view;
        }

        private void bindRow(View view, TabItem item) {
            TextView itemNameView = (TextView) view.findViewById(R.id.item_name);
            itemNameView.setText(item.getName());

            TextView itemPriceView = (TextView) view.findViewById(R.id.item_price);
            // This local shadows the static totalPrice. The row shows the line total; for example,
            // price 2.50 with quantity 3 displays 7.50 through priceFormat.
            double totalPrice = item.getPrice() * item.getQuantity();
            itemPriceView.setText(priceFormat.format(totalPrice));
            styleItemRow(view, item);
        }
    }

    /**
     * Runs the confirm request off the main thread. error is set only on the failure path, and
     * onSubmitFinished reads it only when the result is false.
     */
    private class SubmitItemsTask extends AsyncTask<String, Void, Boolean> {
        ApiException error;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            toggleProgress();
        }

        @Override
        protected Boolean doInBackground(String... method) {
            return submitItems(method);
        }

        protected Boolean submitItems(String... method) {
            try {
                // The server receives the same ItemListCodec encoding that is later passed to
                // PaymentSummary.
                new TabApi(SelectItems.this).confirmItems(tabId, ItemListCodec.encode(selectedItems));
            } catch (ApiException e) {
                error = e;
                // 40: an item has already been paid for, so the tab is fetched again
                if (e.code == 40) {
                    removeStaleItems();
                }
                return false;
            }
            return true;
        }

        private void removeStaleItems() {
            // A failed refetch is only logged; the original error still decides which dialog is
            // shown.
            try {
                new TabApi(SelectItems.this).getTab(tabId);
            } catch (ApiException e) {
                e.printStackTrace();
            }
        }

        @Override
        protected void onPostExecute(Boolean result) {
            onSubmitFinished(result);
        }

        /**
         * On success, opens PaymentSummary. On failure, code 20 shows the tab-updated dialog
         * without reloading. Codes 40 and 41 reload the items before showing the server's message,
         * so stale rows are refreshed. Any other code shows the generic tab error with the
         * server's message.
         */
        protected void onSubmitFinished(Boolean result) {
            confirmButton.setEnabled(!result);
            toggleProgress();
            if (result) {
                openPaymentSummary();
            } else {
                if (error.code == 20) {
                    showSubmitErrorDialog(R.string.tab_updated, getString(R.string.tab_has_been_updated));
                } else if (error.code == 40) {
                    reloadItems();
                    showSubmitErrorDialog(R.string.item_has_been_paid_for, error.getMessage());
                } else if (error.code == 41) {
                    reloadItems();
                    showSubmitErrorDialog(R.string.item_removed, error.getMessage());
                } else {
                    showSubmitErrorDialog(R.string.tab_error, error.getMessage());
                }
            }
        }
    }
}
