/*
 * Lists the user's saved payment cards, lets them add, delete by swiping left, and tap a card to
 * make it the default. Cards come from CreditCardStore; add goes to AddPaymentMethod for a result,
 * after which the store is read again. A swipe asks for confirmation, unless the user has a
 * current tab and no more than one valid card, when deletion is refused. Deletion and setting the
 * default are both AsyncTasks that call CardApi off the main thread and update the adapter on the
 * main thread when they finish. A Realm instance is opened with the list and closed in onDestroy.
 */
package com.peltevio.activity;

import app.api.ApiException;
import app.api.CardApi;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.repository.CreditCardStore;
import app.repository.TabStore;

import com.peltevio.R;
import com.peltevio.pojo.CreditCard;
import com.peltevio.util.ScreenTracker;
import com.peltevio.view.FontManager;

import io.realm.Realm;

import java.util.List;

public class PaymentMethods extends BaseActivity {

    /**
     * Shared by the swipe callback, dialogs and tasks to rebind, read and remove rows.
     */
    private CardsAdapter cardsAdapter;
    /**
     * Activity-level copy of the card list; the adapter is handed this same list whenever it is
     * loaded here.
     */
    private List<CreditCard> cards;
    private Realm realm;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_table);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(getString(R.string.payment_methods));
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }

        initCardsList();
    }

    private void initCardsList() {
        RecyclerView list = (RecyclerView) findViewById(R.id.credit_cards_list);
        // Opened before the cards are read and kept open until onDestroy.
        realm = Realm.getDefaultInstance();
        cards = loadCards();
        cardsAdapter = new CardsAdapter(this, cards);
        list.setHasFixedSize(true);
        list.setAdapter(cardsAdapter);
        list.setLayoutManager(new LinearLayoutManager(this));
        // Swipes on rows go to swipeCallback, which decides whether the card may be removed.
        new ItemTouchHelper(swipeCallback).attachToRecyclerView(list);

        findViewById(R.id.delete_instruction).setVisibility(View.VISIBLE);
    }

    /**
     * No drag directions and only left swipes are allowed, so rows cannot be reordered.
     */
    private ItemTouchHelper.SimpleCallback swipeCallback = new ItemTouchHelper.SimpleCallback(0,
            ItemTouchHelper.LEFT) {

        @Override
        public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
            return false;
        }

        @Override
        public void onSwiped(RecyclerView.ViewHolder viewHolder, int position) {
            // The holder's current adapter position is used rather than the passed value.
            int adapterPos = viewHolder.getAdapterPosition();

            // With a current tab, at least one valid card must remain: two valid cards allow a
            // delete prompt, one shows the refusal. Without a tab any card can be deleted.
            if (hasCurrentTab()) {
                CreditCardStore cardStore = new CreditCardStore();
                if (cardStore.countValid() > 1) {
                    confirmDelete(adapterPos);
                } else {
                    showCannotRemoveDialog();
                    // Rebinding the swiped row brings it back into view, since nothing was
                    // removed.
                    cardsAdapter.notifyItemChanged(adapterPos);
                }
            } else {
                confirmDelete(adapterPos);
            }
        }
    };

    private boolean hasCurrentTab() {
        // A tab exists when the store finds one for the current user.
        return new TabStore().findCurrentUserTab() != null;
    }

    private List<CreditCard> loadCards() {
        CreditCardStore store = new CreditCardStore();

        return store.listAll();
    }

    /**
     * Choosing No, or dismissing the dialog, rebinds the swiped row so it comes back into view.
     * Choosing Yes deletes the card at this position if that position is still in the list.
     */
    private void confirmDelete(final int position) {

        new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.AlertDialogCustom)).setTitle(R.string.confirm_deletion)
                .setMessage(R.string.delete_payment_method_confirm)
                .setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        cardsAdapter.notifyItemChanged(position);
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        cardsAdapter.notifyItemChanged(position);
                    }
                })
                .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        // The event is tracked before the delete is attempted, so it is recorded
                        // even if the request later fails.
                        new ScreenTracker(PaymentMethods.this).trackEvent(PaymentMethods.this.getClass().getSimpleName(),
                                "Delete card pressed");

                        try {
                            // A position no longer in the list throws IndexOutOfBoundsException,
                            // which is caught here so no task starts.
                            int cardId = cardsAdapter.getCardId(position);
                            // Both the id and position are passed so the task can make the server
                            // call and then remove the same row.
                            new DeleteCardTask().execute(cardId, position);

                        } catch (IndexOutOfBoundsException ex) {
                            ex.printStackTrace();
                        }
                    }
                })
                .show();
    }

    private void showCannotRemoveDialog() {

        new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.AlertDialogCustom)).setTitle(R.string.cannot_remove_payment_method)
                .setMessage(R.string.cannot_delete_payment_method_message)
                .setPositiveButton(R.string.ok, null)
                .show();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closes the Realm opened in initCardsList.
        realm.close();
    }

    public void addCreditCardClicked(View view) {
        // Adding is allowed only while fewer than four valid cards are stored; otherwise a dialog
        // explains why not.
        if (canAddCard()) {
            openAddCard();
        } else {
            showCannotAddDialog();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
        }
        return true;
    }

    private boolean canAddCard() {
        CreditCardStore cardStore = new CreditCardStore();
        // Three valid cards still allow an add; four do not.
        return cardStore.countValid() < 4;
    }

    private void showCannotAddDialog() {

        new AlertDialog.Builder(new ContextThemeWrapper(this,
                R.style.AlertDialogCustom))
                .setTitle(R.string.cannot_add_another_payment_method_title)
                .setMessage(R.string.cannot_add_another_payment_method
                )
                .setPositiveButton(R.string.ok, null)
                .show();
    }

    private void showDeleteFailedDialog() {

        new AlertDialog.Builder(
                new ContextThemeWrapper(this, R.style.AlertDialogCustom))
                .setTitle(R.string.deletion_failed)
                .setMessage(R.string.delete_credit_card_failed)
                .setPositiveButton(R.string.ok, null)
                .show();
    }

    private void openAddCard() {

        Intent intent = new Intent(this, AddPaymentMethod.class);
        intent.putExtra("journey_type", 7);
        // The request code is matched in onActivityResult to know a card may have been added.
        startActivityForResult(intent, 309);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only a successful add reloads the list; a cancelled add leaves it as it was.
        if (requestCode == 309 && resultCode == Activity.RESULT_OK) {

            cards = new CreditCardStore().listAll();
            cardsAdapter.setCards(cards);
        }
    }

    /**
     * Binds one row per card from its own reference to the card list, which setCards replaces and
     * the delete task edits.
     */
    private class CardsAdapter extends RecyclerView.Adapter {
        private LayoutInflater inflater;
        private List<CreditCard> cards;
        private Context context;

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindCardHolder((CardViewHolder) holder, position);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createCardHolder(parent, viewType);
        }

        CardsAdapter(Context context, List<CreditCard> cards) {
            inflater = LayoutInflater.from(context);
            this.cards = cards;
            this.context = context;
        }

        void setCards(List<CreditCard> cards) {
            this.cards = cards;
            // Replaces the list and rebinds all rows, so a new default badge shows on every row.
            notifyDataSetChanged();
        }

        @Override
        public int getItemCount() {
            return cards.size();
        }

        public CardViewHolder createCardHolder(ViewGroup parent, int viewType) {
            View view = inflater.inflate(R.layout.credit_card_row, parent, false);
            return new CardViewHolder(view);
        }

        public void bindCardHolder(CardViewHolder holder, int position) {
            holder.cardName.setText(cards.get(position).getCardType());
            // The suffix is wrapped in brackets, so a suffix of 1234 shows as (1234).
            holder.cardSuffix.setText("(" + cards.get(position).getSuffix() + ")");
            holder.cardTypeImage.setImageResource(cards.get(position).getCardTypeImageResource());
            // The badge is shown only on the card marked default and hidden on the others.
            holder.defaultBadge.setVisibility(cards.get(position).isDefaultCard() ? View.VISIBLE : View.GONE);
        }


        int getCardId(int position) {
            return cards.get(position).getId();
        }

        /**
         * Every visible part of the row shares one click handler, so a tap anywhere on the card
         * acts the same way.
         */
        class CardViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

            TextView cardName;
            TextView cardSuffix;
            ImageView cardTypeImage;
            int viewType;
            TextView defaultBadge;

            RelativeLayout cardRow;

            CardViewHolder(View itemView) {
                super(itemView);

                cardName = (TextView) itemView.findViewById(R.id.card_name);
                cardName.setOnClickListener(this);
                cardSuffix = (TextView) itemView.findViewById(R.id.card_suffix);
                cardSuffix.setOnClickListener(this);
                // The adapter's context supplies the typeface, as the holder is an inner class of
                // the adapter.
                cardSuffix.setTypeface(FontManager.loadRegularTypeface(context));
                cardTypeImage = (ImageView) itemView.findViewById(R.id.card_type);
                cardTypeImage.setOnClickListener(this);
                cardRow = (RelativeLayout) itemView.findViewById(R.id.card_row);
                cardRow.setOnClickListener(this);
                defaultBadge = (TextView) itemView.findViewById(R.id.default_badge);
                viewType = 1;
            }

            @Override
            public void onClick(View v) {
                // Tapping any part of a row makes that card the default. A row being removed has
                // no position and takes no tap.
                if (getAdapterPosition() == RecyclerView.NO_POSITION) return;
                new SetDefaultCardTask().execute(getCardId(getAdapterPosition()));
            }
        }
    }

    /**
     * Sets the tapped card as default on the server and reloads the card list in the background.
     */
    private class SetDefaultCardTask extends AsyncTask<Integer, Void, Boolean> {
        int cardId;

        @Override
        protected Boolean doInBackground(Integer... params) {
            return setDefaultCard(params);
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            onSetDefaultFinished(aBoolean);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        protected Boolean setDefaultCard(Integer... params) {
            CardApi cardApi = new CardApi(PaymentMethods.this);
            cardId = params[0];
            try {
                cardApi.setDefault(cardId);
                // The list is read again only after the server call succeeds, so a failure keeps
                // the old list and badge.
                cards = loadCards();

            } catch (ApiException e) {
                e.printStackTrace();
                return false;
            }

            return true;
        }

        /**
         * Runs on the main thread, where the adapter is given the list loaded in the background.
         */
        protected void onSetDefaultFinished(Boolean success) {

            if (success) {
                cardsAdapter.setCards(cards);
            } else {
                Toast.makeText(PaymentMethods.this, "Error: failed setting default card", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Deletes a card on the server with a blocking progress dialog, then removes it from the local
     * store and the list.
     */
    private class DeleteCardTask extends AsyncTask<Integer, Void, Boolean> {
        int cardId;
        int position;
        ProgressDialog progressDialog;

        @Override
        protected Boolean doInBackground(Integer... params) {
            return deleteCard(params);
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            onDeleteFinished(aBoolean);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The dialog is indeterminate and stays up until onDeleteFinished dismisses it.
            progressDialog = ProgressDialog.show(PaymentMethods.this, null, "Deleting...", true);
        }

        protected Boolean deleteCard(Integer... params) {
            CardApi cardApi = new CardApi(PaymentMethods.this);
            cardId = params[0];
            // The position is kept alongside the id because the local delete and the row removal
            // are done by position.
            position = params[1];
            try {
                // Only the server delete runs here; local data is touched after it succeeds, on
                // the main thread.
                cardApi.delete(cardId);
            } catch (ApiException e) {
                e.printStackTrace();
                return false;
            }

            return true;
        }

        protected void onDeleteFinished(Boolean success) {
            // The dialog is closed before either outcome is shown.
            progressDialog.dismiss();
            if (success) {
                // The card is read from the list at this position before the adapter drops that
                // row, so both steps address the same card.
                new CreditCardStore().deleteCard(cards.get(position));
                // Removing the default card would leave none, so another is marked default in the
                // store.
                if (!new CreditCardStore().hasDefaultCard()) {
                    new CreditCardStore().markDefaultCard();
                }
                Toast.makeText(PaymentMethods.this, R.string.delete_card_success, Toast.LENGTH_SHORT).show();
                // The row is removed from the adapter's list, then the views are told which
                // position went away.
                cardsAdapter.cards.remove(position);
                cardsAdapter.notifyItemRemoved(position);
                // Rows from the removed position on are rebound so their positions match the
                // shortened list.
                cardsAdapter.notifyItemRangeChanged(position, cardsAdapter.getItemCount());
            } else {
                showDeleteFailedDialog();
            }

        }
    }


}
