package com.peltevio.navigation;

import app.api.ApiException;
import app.api.BalanceApi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableStringBuilder;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.callback.RefreshCallback;

import app.repository.BalanceTransactionStore;
import app.repository.UserStore;

import app.task.LoadCreditsTask;

import com.peltevio.R;
import com.peltevio.pojo.User;
import com.peltevio.pojo.UserBalanceTransaction;
import com.peltevio.util.MoneyFormat;
import com.peltevio.view.FontManager;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * Shows the current user's credit balance, the total saved, and a list of balance transactions
 * under a credit header. The views are bound in onViewCreated from the locally stored user, with
 * an empty list. Each time the page becomes visible it starts two tasks. LoadBalanceTask calls
 * BalanceApi and, on success, reads recent rows from BalanceTransactionStore into the adapter.
 * LoadCreditsTask calls back onRefresh, which rebinds the balance from UserStore. The adapter
 * always puts the header at position 0, followed by either the rows or one empty-message item.
 */
public class CreditFragment extends BaseTabFragment implements RefreshCallback {


	private TextView totalSavedLabel;
	private ImageView vipBadge;
	private TextView creditAmountLabel;
	private RecyclerView transactionsList;
	private TransactionAdapter transactionAdapter;
	/**
	 * Shown until the first LoadBalanceTask finishes, then hidden for good while the list is
	 * shown.
	 */
	private LinearLayout loadingView;

	@Override
	protected int getLayoutResId() {
		return R.layout.fragment_credit;
	}

	@Override
	protected String getScreenName() {
		return getString(R.string.credit);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		FontManager.applyFonts(getActivity(), view.getRootView());

		// find views
		bindViews(view);
	}

	private void bindViews(View view) {
		transactionsList = (RecyclerView) view.findViewById(R.id.balance_transactions_list);
		vipBadge = (ImageView) view.findViewById(R.id.cake_plus_gradient);
		creditAmountLabel = (TextView) view.findViewById(R.id.credit_amount_label);
		creditAmountLabel.setTypeface(FontManager.loadSemiboldTypeface(getActivity()));
		totalSavedLabel = (TextView) view.findViewById(R.id.total_saved_label);

		// Requires a current user in UserStore, because bindBalance dereferences it without a
		// check.
		User currentUser = new UserStore().findCurrentUser();
		bindBalance(currentUser);

		// find views
		loadingView = (LinearLayout) view.findViewById(R.id.loading_view);

		// set adapter
		List<UserBalanceTransaction> transactions = new ArrayList<>();
		transactionAdapter = new TransactionAdapter(getActivity(), transactions);
		transactionsList.setAdapter(transactionAdapter);
	}

	private void bindBalance(User user) {
		vipBadge.setVisibility(user.isVip() ? View.VISIBLE : View.GONE);

		// Uses the default locale's number format with the pattern "0.00", so there are always two
		// decimals: 5 shows as "5.00" and 0.5 as "0.50". The decimal separator follows the locale.
		DecimalFormat decimalFormat = (DecimalFormat) NumberFormat.getInstance();
		decimalFormat.applyPattern("0.00");
		creditAmountLabel.setText(String.valueOf(decimalFormat.format(user.getBalance())));
		// Removing the minus sign makes a negative credit-out figure display as a positive saved
		// amount.
		String totalSavedString = MoneyFormat.formatPounds().format(user.getCreditOut()).replace("-", "");
		String total = String.format(getString(R.string.total_saved), totalSavedString);
		SpannableStringBuilder builder = new SpannableStringBuilder(total);
		// Bolds everything from character 12 to the end, which should be the amount inside the
		// formatted total_saved text. The formatted string must be at least 12 characters long, or
		// setSpan throws.
		builder.setSpan(new StyleSpan(Typeface.BOLD), 12, builder.length(), 0);
		totalSavedLabel.setText(builder, TextView.BufferType.SPANNABLE);
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		if (isVisibleToUser) {
			new LoadBalanceTask().execute(new Void[0]);
			new LoadCreditsTask(getActivity(), this).execute(new Void[0]);
		}
	}

	/**
	 * Called back by LoadCreditsTask. The checks skip rebinding when the result arrives after the
	 * fragment has left its activity, or before its view is made.
	 */
	@Override
	public void onRefresh() {
		if (isAdded() && getView() != null) {
			User user = new UserStore().findCurrentUser();
			bindBalance(user);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == Activity.RESULT_OK) {
			User user = new UserStore().findCurrentUser();
			bindBalance(user);
		}
	}

	private class LoadBalanceTask extends AsyncTask {

		@Override
		protected Object doInBackground(Object[] params) {
			return loadBalance((Void[]) params);
		}

		@Override
		protected void onPostExecute(Object obj) {
			onLoadFinished((Boolean) obj);
		}

		protected Boolean loadBalance(Void... params) {
			boolean success;
			try {
				BalanceApi api = new BalanceApi(getActivity());
				// The returned data is not used here; on success onLoadFinished reads the rows
				// from BalanceTransactionStore.
				api.getTransactions();
				success = true;
			}
			catch (ApiException e) {
				success = false;
			}
			return success;
		}

		/**
		 * A failed load shows the empty state rather than old rows: the header plus the empty
		 * message. Nothing is shown when the page has left its activity or has no view yet.
		 */
		protected void onLoadFinished(Boolean result) {
			super.onPostExecute(result);
			if (!isAdded() || getView() == null) return;
			// hide loading view
			loadingView.setVisibility(View.GONE);
			transactionsList.setVisibility(View.VISIBLE);

			// get transactions from db
			if (result) transactionAdapter.setTransactions(new BalanceTransactionStore().listRecentTransactions());
			else {
				List<UserBalanceTransaction> emptyList = new ArrayList<>();
				transactionAdapter.setTransactions(emptyList);
			}

		}
	}

	// view types: 0 = empty message, 1 = transaction row, 2 = credit header
	private class TransactionAdapter extends RecyclerView.Adapter<TransactionAdapter.TransactionViewHolder> {

		private LayoutInflater inflater;
		private List<UserBalanceTransaction> transactions;
		private Context context;

		class TransactionViewHolder extends RecyclerView.ViewHolder {

			private TextView emptyMessageText;
			private TextView creditInText;
			private TextView amountText;
			private TextView dateText;
			private TextView typeText;
			private TextView descText;
			int viewType;
			ImageView inOutIcon;
			private TextView creditOutText;

			/**
			 * The context used for type 0 is the adapter's field. It is set in the constructor
			 * before any holder is created, so it is not null here.
			 */
			public TransactionViewHolder(View itemView, int viewType) {
				super(itemView);
				if (viewType == 1) {
					amountText = (TextView) itemView.findViewById(R.id.transaction_amount);
					dateText = (TextView) itemView.findViewById(R.id.transaction_date);
					typeText = (TextView) itemView.findViewById(R.id.transaction_type);
					descText = (TextView) itemView.findViewById(R.id.transaction_desc);
					inOutIcon = (ImageView) itemView.findViewById(R.id.in_out_icon);
					this.viewType = 1;
				}
				else if (viewType == 2) {
					creditInText = (TextView) itemView.findViewById(R.id.cake_credit_in);
					creditOutText = (TextView) itemView.findViewById(R.id.cake_credit_out);
					this.viewType = 2;
				}
				else if (viewType == 0) {
					emptyMessageText = (TextView) itemView.findViewById(R.id.empty_transaction_message);
					emptyMessageText.setTypeface(FontManager.loadLightTypeface(context));
					this.viewType = 0;
				}
			}
		}

		TransactionAdapter(Context context, List<UserBalanceTransaction> data) {
			inflater = LayoutInflater.from(context);
			transactions = data;
			this.context = context;
		}

		@Override
		public int getItemCount() {
			// With n transactions the count is n + 1 (header plus rows), for example 3 rows give 4
			// items. An empty list gives 2 (header plus empty message).
			return transactions.size() > 0 ? transactions.size() + 1 : 2;
		}

		/**
		 * Replaces the list reference rather than copying it, and redraws every item.
		 */
		void setTransactions(List<UserBalanceTransaction> transactions) {
			this.transactions = transactions;
			notifyDataSetChanged();
		}

		@Override
		public TransactionViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			TransactionViewHolder holder;
			if (viewType == 2) {
				View view = inflater.inflate(R.layout.credit_header, parent, false);
				holder = new TransactionViewHolder(view, viewType);
			}
			else if (viewType == 1) {
				View view = inflater.inflate(R.layout.balance_transaction_row, parent, false);
				holder = new TransactionViewHolder(view, viewType);
			}
			else {
				View view = inflater.inflate(R.layout.balance_transaction_empty, parent, false);
				holder = new TransactionViewHolder(view, viewType);
			}
			return holder;
		}

		@Override
		public void onBindViewHolder(TransactionViewHolder holder, int position) {
			// Type 0 needs no binding, because its text comes from the layout.
			if (holder.viewType == 1)
				bindTransactionRow(holder, position);
			else if (holder.viewType == 2) bindCreditHeader(holder);
		}

		private void bindTransactionRow(TransactionViewHolder holder, int position) {
			// position 0 is the header, so rows are shifted by one
			holder.descText.setText(transactions.get(position - 1).getDescription());
			holder.amountText.setText(MoneyFormat.formatPounds().format(transactions.get(position - 1).getDelta()));

			// money out
			if (transactions.get(position - 1).getDelta() < 0) {
				holder.typeText.setText(getString(R.string.out));
				holder.inOutIcon.setImageResource(R.drawable.ic_arrow_red);
			}
			else { // money in
				holder.typeText.setText(getString(R.string.in));
				holder.inOutIcon.setImageResource(R.drawable.ic_arrow_green);
			}
			holder.dateText.setText(transactions.get(position - 1).getCreatedAtDate());
		}

		private void bindCreditHeader(TransactionViewHolder holder) {
			// Reads the user from UserStore each time the header is bound, so it reflects the
			// latest stored credit figures.
			User user = new UserStore().findCurrentUser();
			holder.creditInText.setText(MoneyFormat.formatPounds().format(user.getCreditIn()));
			holder.creditOutText.setText(MoneyFormat.formatPounds().format(user.getCreditOut()));
		}

		@Override
		public int getItemViewType(int position) {
			// Position 0 is always the header. Later positions are rows when there are
			// transactions, and otherwise the empty message; both remaining branches yield 0.
			return position == 0 ? 2
					: transactions.size() > 0 ? 1
					: getItemCount() == 2 ? 0
					: 0;
		}
	}
}
