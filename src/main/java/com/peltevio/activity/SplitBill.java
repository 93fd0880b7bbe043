/*
 * Lets the user pick how many people share a tab and shows each person's share. TabLoadTask reads
 * the tab off the UI thread. If the tab was already split, it uses the stored split amount and
 * party size and locks the stepper; otherwise it takes the balance and a count of the tab's user
 * rows. Plus and minus keep partySize between 1 and 50 once loading is done, and refreshPartyUi
 * recomputes the share after each change. Next opens PaymentSummary, and an OK result for request
 * code 8 closes this screen. While started, a local broadcast receiver shows a dialog when the
 * tab's amount due changes or the tab is locked or closed.
 */
package com.peltevio.activity;

import app.callback.RefreshCallback;
import app.task.LoadCreditsTask;
import app.repository.TabStore;
import app.repository.UserTabStore;

import com.peltevio.R;
import com.peltevio.pojo.Tab;
import com.peltevio.util.AppHelper;
import com.peltevio.util.MoneyFormat;
import com.peltevio.view.FontManager;

import android.support.v4.content.LocalBroadcastManager;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.math.BigDecimal;
import java.math.MathContext;
import java.math.RoundingMode;

public class SplitBill extends BaseActivity implements RefreshCallback {

  /**
   * Set by the loader when the tab was already split; splitAmount then replaces balance, and the
   * stepper is disabled.
   */
  private boolean splitApplied = false;
  /**
   * False until onTabLoaded finishes; the button handlers ignore clicks before then, because
   * partySize and the amounts are not loaded yet.
   */
  private boolean ready;

  private double balance;
  private double amountDue;
  private double splitAmount;
  private int partySize;

  private TextView partySizeText;
  private TextView yourShareText;

  private ImageButton minusButton;
  private ImageButton plusButton;

  private ProgressBar progressSpinner;
  private int tabId;
  private int venueId;
  private View leftDivider;
  private View rightDivider;

  /**
   * Registered here and unregistered in onStop, so tab updates are only handled while the activity
   * is started.
   */
  @Override protected void onStart() {
    super.onStart();
    registerTabReceiver();
  }

  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_split_bill);

    // Setup action bar
    setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
    if (getSupportActionBar() != null) {
      getSupportActionBar().setTitle(getString(R.string.split_bill_title));
      getSupportActionBar().setDisplayHomeAsUpEnabled(true);
      getSupportActionBar().setDisplayShowHomeEnabled(true);
      getSupportActionBar().setSubtitle(AppHelper.formatCreditBalance(this));
    }

    // getInt and getDouble return 0 for missing keys. amountDue is later compared by the receiver
    // against the tab's current amount due.
    tabId = getIntent().getExtras().getInt("tab_id");
    venueId = getIntent().getExtras().getInt("venue_id");
    amountDue = getIntent().getExtras().getDouble("amount_due");
    setupViews();
  }

  private void setupViews() {
    partySizeText = (TextView) findViewById(R.id.party_size);
    yourShareText = (TextView) findViewById(R.id.your_share);

    minusButton = (ImageButton) findViewById(R.id.minus_button);
    plusButton = (ImageButton) findViewById(R.id.plus_button);

    leftDivider = findViewById(R.id.divider_left);
    rightDivider = findViewById(R.id.divider_right);

    progressSpinner = (ProgressBar) findViewById(R.id.progress_spinner);
    Button nextButton = (Button) findViewById(R.id.submit_button);

    yourShareText.setTypeface(FontManager.loadSemiboldTypeface(this));
    nextButton.setTypeface(FontManager.loadSemiboldTypeface(this));

    // The views must be looked up before this task starts, since onTabLoaded uses them.
    new TabLoadTask().execute();
  }

  private class TabLoadTask extends AsyncTask<Integer, Tab, Boolean> {

    @Override protected void onPreExecute() {
      super.onPreExecute();

      progressSpinner.setVisibility(View.VISIBLE);
    }

    @Override protected Boolean doInBackground(Integer... params) {
      return loadTab(params);
    }

    /**
     * Runs on the background thread and writes the fields that onTabLoaded then reads on the UI
     * thread; it always returns true.
     */
    protected Boolean loadTab(Integer... params) {
      TabStore ts = new TabStore();
      Tab tab = ts.findById(tabId);
      balance = tab.getBalance();

      // Check if this tab has already been split, and if so, display the current refreshed party
      // size
      // and the remaining (unpaid balance)
      if (tab.hasBeenSplit()) {
        splitApplied = true;
        splitAmount = tab.getSplitAmount();
        partySize = tab.getPartySize();
      } else {
        UserTabStore uts = new UserTabStore();
        // Without a stored split, the starting party size is the number of user-tab rows for this
        // tab.
        partySize = uts.countByTab(tabId);
      }

      return true;
    }

    @Override protected void onPostExecute(Boolean success) {
      onTabLoaded(success);
    }

    /**
     * ready is set last, so clicks stay ignored until the spinner is hidden and the loaded values
     * are on screen.
     */
    protected void onTabLoaded(Boolean success) {
      progressSpinner.setVisibility(View.GONE);

      if (splitApplied) {
        minusButton.setEnabled(false);
        plusButton.setEnabled(false);
        minusButton.setVisibility(View.INVISIBLE);
        plusButton.setVisibility(View.INVISIBLE);
        leftDivider.setVisibility(View.INVISIBLE);
        rightDivider.setVisibility(View.INVISIBLE);
      }
      refreshPartyUi();

      showLeftToPayAmount();

      ready = true;
    }

    private void showLeftToPayAmount() {
      TextView amountText = (TextView) findViewById(R.id.left_to_pay_amount);

      amountText.setTypeface(FontManager.loadLightTypeface(SplitBill.this));
      // Shows the stored split amount for an already-split tab, and the full balance otherwise.
      double currentBalance = splitApplied ? splitAmount : balance;
      String formattedBalance = MoneyFormat.formatPounds().format(currentBalance);
      String amountStr = String.format(getString(R.string.split_amount), formattedBalance);
      SpannableStringBuilder balanceBuilder = new SpannableStringBuilder(amountStr);
      int startIndex = 6;
      int endIndex = balanceBuilder.length();
      balanceBuilder.setSpan(new ForegroundColorSpan(ContextCompat.getColor(SplitBill.this, R.color.black)), startIndex,
          endIndex, 0);
      amountText.setText(balanceBuilder, TextView.BufferType.SPANNABLE);

      TextView evenlyBetweenText = (TextView) findViewById(R.id.evenly_between);
      evenlyBetweenText.setTypeface(FontManager.loadLightTypeface(SplitBill.this));

      // Update available credit in action bar
      new LoadCreditsTask(SplitBill.this, SplitBill.this).execute();
    }
  }

  /**
   * Re-reads the formatted credit balance into the subtitle.
   */
  @Override public void onRefresh() {
    if (getSupportActionBar() != null) {
      getSupportActionBar().setSubtitle(AppHelper.formatCreditBalance(this));
    }
  }

  @Override protected void onStop() {
    super.onStop();
    unregisterTabReceiver();
  }

  private void registerTabReceiver() {
    IntentFilter filter = new IntentFilter();
    filter.addAction("tab-update");
    LocalBroadcastManager.getInstance(this).registerReceiver(tabUpdateReceiver, filter);
  }

  /**
   * Handles "tab-update" broadcasts that carry no error message. It reloads the tab by its id (-1
   * if missing) and shows the dialog when the amount due, as a double, differs exactly from the
   * amount passed in at launch, or when the tab is locked or closed.
   */
  private BroadcastReceiver tabUpdateReceiver = new BroadcastReceiver() {
    @Override public void onReceive(Context context, Intent intent) {

      int tabId = intent.getIntExtra("tab_id", -1);
      String errorMsg = intent.getStringExtra("error-message");
      if (errorMsg == null) {
        TabStore ts = new TabStore();
        Tab tab = ts.findById(tabId);
        if (tab.getAmountDue().doubleValue() != amountDue) {
          showTabUpdatedDialog();
        } else if (tab.isLocked() || tab.isClosed()) {
          showTabUpdatedDialog();
        }
      }
    }
  };

  private void unregisterTabReceiver() {
    LocalBroadcastManager.getInstance(this).unregisterReceiver(tabUpdateReceiver);
  }

  /**
   * Capped at 50. Example: from 49 one press gives 50 and dims plus to 0.5 alpha; further presses
   * are ignored.
   */
  public void plusButtonClicked(View view) {
    if (ready && partySize < 50) {
      partySize++;
      refreshPartyUi();
    }
  }

  /**
   * Floors at 1, the only size that dims minus and uses the singular "person".
   */
  public void minusButtonClicked(View view) {
    if (ready && partySize > 1) {
      partySize--;
      refreshPartyUi();
    }
  }

  public void nextButtonClicked(View view) {
    if (ready) {
      openPaymentSummary();
    }
  }

  private void openPaymentSummary() {
    Intent intent = new Intent(this, PaymentSummary.class);
    intent.putExtra("tab_id", tabId);
    intent.putExtra("party_size", partySize);
    // Request code 8 must match onActivityResult. "split" and the party size are passed along with
    // the amount due this screen was given.
    intent.putExtra("condition", "split");
    intent.putExtra("venue_id", venueId);
    intent.putExtra("amount_due", amountDue);
    startActivityForResult(intent, 8);
  }

  /**
   * Returns true for every item; only home has an action.
   */
  @Override public boolean onOptionsItemSelected(MenuItem item) {
    switch (item.getItemId()) {
      case android.R.id.home:
        finish();
        break;
    }
    return true;
  }

  private void refreshPartyUi() {
    minusButton.setAlpha(partySize == 1 ? 0.5f : 1);
    plusButton.setAlpha(partySize == 50 ? 0.5f : 1);

    String prettyPartySize =
        partySize == 1 ? String.valueOf(partySize) + " person" : String.valueOf(partySize) + " people";

    partySizeText.setText(prettyPartySize);

    // The share is computed from splitAmount for an already-split tab, and from the balance
    // otherwise.
    if (splitApplied) {
      String share = MoneyFormat.formatPounds().format(splitShareFor(splitAmount, partySize));
      String shareString = String.format(getString(R.string.your_share_amount), share);
      yourShareText.setText(shareString);
    } else {
      String share = MoneyFormat.formatPounds().format(splitShareFor(balance, partySize));
      String shareString = String.format(getString(R.string.your_share_amount), share);
      yourShareText.setText(shareString);
    }
  }

  /**
   * Divides and rounds half-up to two decimals. Example: 10.00 over 3 gives 3.3333…, which becomes
   * 3.33; 0.05 over 2 gives 0.025, which becomes 0.03.
   */
  private double splitShareFor(double balance, int partySize) {
    return new BigDecimal(balance / ((float) partySize), MathContext.DECIMAL64).setScale(2,
        RoundingMode.HALF_UP).doubleValue();
  }

  @Override protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
    super.onActivityResult(requestCode, resultCode, intent);
    // Only an OK result for request code 8 propagates; any other result leaves this screen open.
    if (requestCode == 8 && resultCode == RESULT_OK) {
      setResult(RESULT_OK);
      finish();
    }
  }
}
