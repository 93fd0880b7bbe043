/*
 * Lists the stored credit cards so the user can pick one, and returns the chosen card id to the
 * caller in the "s" result extra. The card matching the incoming "s" extra is ticked, and tapping
 * a row returns its id at once. Adding a card opens AddPaymentMethod when fewer than four valid
 * cards exist, and a card added there is returned straight away. A default Realm instance opened
 * while building the list stays open until onDestroy closes it.
 */
package com.peltevio.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.repository.CreditCardStore;

import com.peltevio.R;
import com.peltevio.pojo.CreditCard;
import com.peltevio.view.FontManager;

import android.support.v4.content.ContextCompat;

import io.realm.Realm;

import java.util.List;

public class SelectPaymentMethod extends BaseActivity {

    /**
     * Defaults to 0 when the "s" extra is absent, so no row is ticked unless a card has id 0.
     */
    private int selectedCardId;
    private Realm realm;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_table);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if(getSupportActionBar() != null) {
            getSupportActionBar().setTitle(getString(R.string.select_card_title));
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }
        selectedCardId = getIntent().getIntExtra("s", 0);
        initCardsList();
    }


    private void initCardsList() {
        RecyclerView creditCardsRecycler = (RecyclerView) findViewById(R.id.credit_cards_list);
        // onDestroy closes this instance, so it has to be obtained here, on the onCreate path.
        realm = Realm.getDefaultInstance();
        List<CreditCard> cardList = new CreditCardStore().listAll();
        CreditCardAdapter adapter = new CreditCardAdapter(this, cardList);
        creditCardsRecycler.setLayoutManager(new LinearLayoutManager(this));
        creditCardsRecycler.setAdapter(adapter);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {

            case android.R.id.home:
                finish();
                break;

        }
        // Every menu item is reported as handled.
        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only results for the add-card request (309) count. On RESULT_OK, the new card's id is
        // read from the "ccid" extra and returned immediately, so the caller receives the added
        // card as the choice.
        if (requestCode == 309) {
            if (resultCode == RESULT_OK) {
                selectedCardId = data.getExtras().getInt("ccid");
                returnSelectedCard();
            }
        }
    }

    /**
     * Sends selectedCardId back under the same "s" key this screen was opened with, then closes.
     */
    private void returnSelectedCard() {
        Intent intent = new Intent();
        intent.putExtra("s", selectedCardId);
        setResult(RESULT_OK, intent);
        finish();
    }

    public void addCreditCardClicked(View v) {
        if (canAddCard()) {
            Intent intent = new Intent(this, AddPaymentMethod.class);
            intent.putExtra("journey_type", 7);
            startActivityForResult(intent, 309);
        } else {
            showCannotAddDialog();
        }
    }

    private boolean canAddCard() {
        // Example: three valid cards allow adding; four or more show the cannot-add dialog.
        return new CreditCardStore().countValid() < 4;
    }

    private void showCannotAddDialog() {
        new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.AlertDialogCustom))
                .setTitle(R.string.cannot_add_another_payment_method_title)
                .setMessage(R.string.cannot_add_another_payment_method)
                .setPositiveButton(R.string.ok, null)
                .show();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        realm.close();
    }

    /**
     * Binds the card list passed to the constructor. Colours are resolved once there rather than
     * for each row.
     */
    private class CreditCardAdapter extends RecyclerView.Adapter<CreditCardAdapter.CardViewHolder> {

        private LayoutInflater inflater;

        private List<CreditCard> cards;

        private int selectedBackground;

        private int unselectedBackground;

        private int unselectedText;

        CreditCardAdapter(Context context, List<CreditCard> cardList) {
            this.inflater = LayoutInflater.from(context);
            this.cards = cardList;
            this.selectedBackground = ContextCompat.getColor(context, R.color.warm_purple);
            this.unselectedBackground = ContextCompat.getColor(context, R.color.white);
            this.unselectedText = ContextCompat.getColor(context, R.color.warm_grey);
        }

        @Override
        public int getItemCount() {
            return this.cards.size();
        }

        @Override
        public CardViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = inflater.inflate(R.layout.select_credit_card_row, parent, false);
            return new CardViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(CardViewHolder holder, int position) {
            bindCard(holder, position);
        }

        class CardViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

            TextView cardNameView;

            TextView suffixView;

            ImageView typeImageView;

            ImageView selectedImageView;

            RelativeLayout backgroundLayout;

            CardViewHolder(View cardView) {
                super(cardView);
                cardNameView = (TextView) cardView.findViewById(R.id.card_name);
                suffixView = (TextView) cardView.findViewById(R.id.card_suffix);
                suffixView.setTypeface(FontManager.loadRegularTypeface(SelectPaymentMethod.this));
                typeImageView = (ImageView) cardView.findViewById(R.id.card_type);
                selectedImageView = (ImageView) cardView.findViewById(R.id.selected_image);
                backgroundLayout = (RelativeLayout) cardView.findViewById(R.id.card_background);
                // Only the background layout is registered, so onClick's switch has a single case.
                backgroundLayout.setOnClickListener(this);
            }

            @Override
            public void onClick(View view) {
                switch (view.getId()) {
                    case R.id.card_background:
                    {
                        // getAdapterPosition resolves the row at click time, so the id matches the
                        // card currently bound to this holder.
                        selectedCardId = cardIdAt(getAdapterPosition());
                        returnSelectedCard();
                        break;
                    }
                }
            }
        }

        public void bindCard(CardViewHolder holder, int position) {
            holder.cardNameView.setText(cards.get(position).getCardType());
            holder.suffixView.setText("(" + cards.get(position).getSuffix() + ")");
            holder.typeImageView.setImageResource(cards.get(position).getCardTypeImageResource());

            // Selected rows get the warm purple background with white text (the unselected
            // background colour reused for text); other rows get white with warm grey text. The
            // suffix is wrapped in brackets, so 1234 is shown as (1234).
            boolean isSelected = cards.get(position).getId() == selectedCardId;
            holder.selectedImageView.setImageResource(isSelected ? R.drawable.item_tick_on : R.drawable.item_tick_off);
            holder.backgroundLayout.setBackgroundColor(isSelected ? selectedBackground : unselectedBackground);
            holder.cardNameView.setTextColor(isSelected ? unselectedBackground : unselectedText);
            holder.suffixView.setTextColor(isSelected ? unselectedBackground : unselectedText);
        }

        int cardIdAt(int position) {
            return cards.get(position).getId();
        }
    }
}
