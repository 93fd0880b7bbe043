/*
 * Shows the current user's past payments as a list, with an empty-state row when there are none.
 * The list is first filled from the local payment store, then a background sync through
 * ItemListCodec runs; when it succeeds the store is read again and the adapter is given the new
 * list. A second task loads credits with this activity as its RefreshCallback, and onRefresh
 * rebuilds the toolbar subtitle from the credit balance. The loading view is faded out once the
 * sync finishes, whether or not it succeeded. Tapping a row opens TabReceipt for that payment's
 * id.
 */
package com.peltevio.activity;

import app.api.ApiException;
import app.api.ItemListCodec;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.repository.PaymentStore;
import app.repository.UserStore;

import app.callback.RefreshCallback;

import app.task.LoadCreditsTask;

import com.peltevio.R;
import com.peltevio.pojo.Payment;
import com.peltevio.util.AppHelper;
import com.peltevio.view.FontManager;

import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

public class PaymentHistory extends BaseActivity implements RefreshCallback {

    /**
     * Kept as a field so the sync task can hand it the reloaded payments.
     */
    private PaymentsAdapter adapter;
    private RecyclerView paymentsList;
    /**
     * Shown while the first sync runs and hidden for good by showPaymentsList.
     */
    private LinearLayout loadingView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_tabs);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(getString(R.string.receipts));
            getSupportActionBar().setSubtitle(AppHelper.formatCreditBalance(this));
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }
        initPaymentsList();

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // Every item, handled or not, is reported as consumed because the method always
                // returns true.
                finish();
                break;
        }
        return true;
    }

    private void initPaymentsList() {
        loadingView = (LinearLayout) findViewById(R.id.receipts_loading_views);
        paymentsList = (RecyclerView) findViewById(R.id.payments_list);
        // Requires a current user in UserStore; this first read shows whatever is stored locally
        // before the sync.
        List<Payment> payments = new PaymentStore().listByUser(new UserStore().findCurrentUser().getId().intValue());

        // The adapter is in place before the tasks start, so their results have a list to update.
        paymentsList.setLayoutManager(new LinearLayoutManager(this));
        adapter = new PaymentsAdapter(this, payments);
        paymentsList.setAdapter(adapter);

        // Both tasks run in the background; the payments task drives the list, the credits task
        // only the subtitle.
        new LoadPaymentsTask().execute();
        new LoadCreditsTask(this, this).execute();
    }

    @Override
    public void onRefresh() {
        if (getSupportActionBar() != null) {
            getSupportActionBar().setSubtitle(AppHelper.formatCreditBalance(this));
        }
    }

    /**
     * Acts only while the list is still GONE, so later calls leave the views as they are.
     */
    private void showPaymentsList() {
        Animation fadeout = AnimationUtils.loadAnimation(this, R.anim.fade_out);

        if (paymentsList.getVisibility() == View.GONE) {
            loadingView.startAnimation(fadeout);
            loadingView.setVisibility(View.GONE);
            paymentsList.setVisibility(View.VISIBLE);

            if (getSupportActionBar() != null) {
                getSupportActionBar().show();
            }
        }

    }

    /**
     * Syncs payments off the main thread and keeps the exception message for the error path.
     */
    private class LoadPaymentsTask extends AsyncTask<Void, Void, Boolean> {

        String errorMessage;

        @Override
        protected Boolean doInBackground(Void... params) {
            try {
                // Any ApiException from the sync is turned into a false result with its message
                // saved.
                new ItemListCodec(PaymentHistory.this).sync();
            } catch (ApiException e) {
                errorMessage = e.getMessage();
                return false;
            }

            return true;
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            onSyncComplete(aBoolean);
        }

        protected void onSyncComplete(Boolean success) {
            // The list replaces the loading view on both outcomes, so a failed sync still shows
            // the locally stored payments.
            super.onPostExecute(success);
            PaymentHistory.this.showPaymentsList();

            if (success) {

                // The store is read again so rows written by the sync replace the list shown at
                // start.
                List<Payment> payments = new PaymentStore().listByUser(new UserStore().findCurrentUser().getId().intValue());
                adapter.setPayments(payments);
                paymentsList.setVisibility(View.VISIBLE);

            } else {

                // On failure the saved exception message goes to showErrorMessage and the earlier
                // list stays in place.
                showErrorMessage(errorMessage);
            }
        }
    }

    /**
     * Two row kinds: type 1 for a payment and type 0 for a single empty-state row shown when the
     * list is empty.
     */
    private class PaymentsAdapter extends RecyclerView.Adapter {

        private List<Payment> payments;
        private LayoutInflater inflater;

        PaymentsAdapter(Context context, List<Payment> payments) {
            this.payments = payments;
            inflater = LayoutInflater.from(context);
        }

        private int getPaymentId(int position) {
            // Used by the row click to find which payment to open.
            return payments.get(position).getId();
        }

        private void setPayments(List<Payment> payments) {
            this.payments = payments;
            // Replaces the whole list and rebinds every row rather than diffing old and new.
            adapter.notifyDataSetChanged();
        }

        @Override
        public int getItemCount() {
            // An empty list still reports one item so the empty-state row is drawn: zero payments
            // give a count of 1, three give 3.
            return payments.size() == 0 ? 1 : payments.size();
        }

        @Override
        public int getItemViewType(int position) {
            // The type depends only on whether the list has payments, so all rows share one type:
            // 1 when there are payments, 0 for the single empty row.
            return payments != null && payments.size() > 0 ? 1 : 0;
        }

        @Override
        public PaymentViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createRowHolder(parent, viewType);
        }

        public PaymentViewHolder createRowHolder(ViewGroup parent, int viewType) {
            PaymentViewHolder holder = null;

            // Each type inflates its own layout, and the holder records the type so binding knows
            // which views exist.
            if (viewType == 0) {
                View view = inflater.inflate(R.layout.payment_history_empty, parent, false);
                holder = new PaymentViewHolder(view, viewType);

            } else if (viewType == 1) {
                View view = inflater.inflate(R.layout.payment_history_row, parent, false);
                holder = new PaymentViewHolder(view, viewType);
            }

            return holder;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindRowHolder((PaymentViewHolder) holder, position);
        }

        public void bindRowHolder(PaymentViewHolder holder, int position) {

            if (holder.viewType == 1) {

                // With no image URL a plain background colour is loaded instead, and the same
                // colour is used when loading fails.
                if (payments.get(position).getVenueImageUrl() != null && !payments.get(position).getVenueImageUrl().isEmpty()) {
                    Picasso.with(PaymentHistory.this).load(payments.get(position).getVenueImageUrl())
                            .error(R.color.background_white)
                            .into(holder.venueImage);
                } else {
                    Picasso.with(PaymentHistory.this).load(R.color.background_white)
                            .error(R.color.background_white)
                            .into(holder.venueImage);
                }
                holder.dateView.setText(payments.get(position).getFormattedPaymentDate());
                holder.venueNameView.setText(payments.get(position).getVenueName());
                holder.amountView.setText(payments.get(position).getFormattedAmount());

            } else if (holder.viewType == 0) {
                // The empty row has no data, so binding only sets its fonts.
                holder.emptyTitleView.setTypeface(FontManager.loadRegularTypeface(PaymentHistory.this));
                holder.emptyMessageView.setTypeface(FontManager.loadRegularTypeface(PaymentHistory.this));
            }
        }

        /**
         * Holds views for one of the two layouts; only the fields for its viewType are looked up,
         * the rest stay null.
         */
        class PaymentViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

            private RelativeLayout paymentRow;
            private CircleImageView venueImage;
            private TextView dateView;
            private TextView venueNameView;
            private TextView amountView;
            int viewType;
            private TextView emptyTitleView;
            private TextView emptyMessageView;


            public PaymentViewHolder(View itemView, int viewType) {
                super(itemView);

                if (viewType == 0) {
                    emptyTitleView = (TextView) itemView.findViewById(R.id.empty_view_title);
                    emptyMessageView = (TextView) itemView.findViewById(R.id.empty_view_message);
                    this.viewType = 0;
                } else if (viewType == 1) {
                    paymentRow = (RelativeLayout) itemView.findViewById(R.id.payment_row);
                    // Only payment rows listen for clicks; the empty row has no handler.
                    paymentRow.setOnClickListener(this);
                    venueImage = (CircleImageView) itemView.findViewById(R.id.venue_image);
                    dateView = (TextView) itemView.findViewById(R.id.date);
                    venueNameView = (TextView) itemView.findViewById(R.id.venue_name);
                    amountView = (TextView) itemView.findViewById(R.id.amount);
                    this.viewType = 1;
                }

            }

            @Override
            public void onClick(View v) {

                switch (v.getId()) {
                    case R.id.payment_row:
                        // Right after the list is reloaded, before the next layout, the row has no
                        // position.
                        if (getAdapterPosition() == RecyclerView.NO_POSITION) break;
                        Intent intent = new Intent(PaymentHistory.this, TabReceipt.class);
                        // The payment's id, not its list position, is passed so TabReceipt can
                        // look the payment up itself.
                        intent.putExtra("payment_id", getPaymentId(getAdapterPosition()));
                        PaymentHistory.this.startActivity(intent);
                        break;
                }
            }
        }
    }
}
