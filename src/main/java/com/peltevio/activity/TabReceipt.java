/*
 * Shows the receipt for one stored payment on a screen with a collapsing app bar. onCreate gets
 * the payment id from a deep link or from the intent extras and loads the payment from
 * PaymentStore. If a tab is attached it renders at once through showPayment; otherwise
 * FetchTabTask calls TabApi off the main thread and, on success, attaches the tab through
 * PaymentStore and then renders. The binding field is shared by onCreate, onOffsetChanged and
 * showPayment, and it is assigned before the app bar listener is registered.
 */
package com.peltevio.activity;

import android.databinding.DataBindingUtil;

import app.api.ApiException;
import app.api.TabApi;
import app.databinding.ActivityTabReceiptBinding;
import app.repository.PaymentStore;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.view.MenuItem;
import android.view.View;

import com.peltevio.R;
import com.peltevio.pojo.Payment;
import com.peltevio.util.MoneyFormat;
import com.peltevio.view.FontManager;

import app.image.ImageLoader;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class TabReceipt extends BaseActivity implements AppBarLayout.OnOffsetChangedListener {

  private ActivityTabReceiptBinding binding;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // The check is strictly greater than Lollipop, so Lollipop itself keeps its default status bar
    // color.
    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
      getWindow().setStatusBarColor(Color.TRANSPARENT);
    }

    // Inflates the layout and returns its binding. Every later view access goes through this
    // binding, so this step must run before the offset listener is added.
    binding = DataBindingUtil.setContentView(this, R.layout.activity_tab_receipt);

    setSupportActionBar(binding.toolbar);

    if (getSupportActionBar() != null) {
      // The title stays empty until showPayment sets the venue name, and it stays empty if the tab
      // fetch fails.
      getSupportActionBar().setTitle("");
      getSupportActionBar().setDisplayHomeAsUpEnabled(true);
      getSupportActionBar().setDisplayShowHomeEnabled(true);
    }

    binding.toolbarLayout.setExpandedTitleTypeface(FontManager.loadSemiboldTypeface(this));
    binding.toolbarLayout.setExpandedTitleTextAppearance(R.style.ReceiptExpandedTitleAppearance);
    binding.toolbarLayout.setCollapsedTitleTextAppearance(R.style.ToolbarTitleAppearance);
    binding.appBar.addOnOffsetChangedListener(this);

    // A deep link carries the id as the "payment_id" query parameter, and a link whose value is
    // missing or non-numeric names no receipt, so the screen closes; otherwise the id comes from
    // the intent extras, where Bundle.getInt gives 0 if the key is absent.
    Uri targetData = getIntent().getData();

    int paymentId;
    if(targetData != null){
      String paymentIdString = targetData.getQueryParameter("payment_id");
      try {
        paymentId = Integer.parseInt(paymentIdString);
      } catch (NumberFormatException e) {
        finish();
        return;
      }
    } else {
      paymentId = getIntent().getExtras().getInt("payment_id");
    }

    // The tab decides the path. With a tab attached, the receipt renders right away. Without one,
    // the tab id and payment id are passed in that order, and syncTab reads them as params[0] and
    // params[1].
    final Payment payment = new PaymentStore().findById(paymentId);

    if(payment.getTab() != null){
      showPayment(payment);
    } else {
      new FetchTabTask().execute(payment.getTabId(), payment.getId());
    }

  }

  // Fades the header views out as the app bar collapses.
  @Override public void onOffsetChanged(AppBarLayout appBarLayout, int i) {
    // The total scroll range is positive, and the offset runs from 0 when expanded to minus the
    // range when collapsed. Negating the range keeps the ratio between 0 and 1. For a range of 300
    // and an offset of -150, the ratio is 0.5, giving alpha 0.5; at -300 the alpha is 0.
    float scrollRange = -appBarLayout.getTotalScrollRange();
    float percentageScrolled = Math.abs(((float)i/scrollRange));
    binding.toolbarViewsContainer.setAlpha(1.0f - percentageScrolled);
  }

  private void showPayment(final Payment payment){
    if (getSupportActionBar() != null) {
      getSupportActionBar().setTitle(payment.getVenue().getName());
    }

    if(payment.getVenue().getAddress() != null) {
      binding.venueAddress.setText(payment.getVenue().getAddress());
      binding.venueAddress.setTypeface(FontManager.loadRegularTypeface(this));
    }

    if(payment.getVenue().getVatNumber() != null ) {
      // No separator is added between the label and the number, so any spacing must come from the
      // string resource.
      binding.vatNumber.setText(getString(R.string.vat_number) + payment.getVenue().getVatNumber());
      binding.vatNumber.setTypeface(FontManager.loadRegularTypeface(this));
    }

    binding.amountCharged.setText(MoneyFormat.formatPounds().format(payment.getAmountCharged()));
    binding.title.setTypeface(FontManager.loadSemiboldTypeface(this));

    // A null or empty URL loads the placeholder drawable directly. A URL that fails to load falls
    // back to the same drawable through error().
    if (payment.getVenue().getImageUrl() != null && !payment.getVenue().getImageUrl().isEmpty()) {
      ImageLoader.with(this).load(payment.getVenue().getImageUrl())
          .placeholder(R.drawable.venue_placeholder).error(R.drawable.venue_placeholder)
          .into(binding.venueImage);
    } else {
      ImageLoader.with(this).load(R.drawable.venue_placeholder)
          .placeholder(R.drawable.venue_placeholder).into(binding.venueImage);
    }

    if (payment.getVenue().getLogoImageUrl() != null &&
        !payment.getVenue().getLogoImageUrl().isEmpty()) {
      ImageLoader.with(this).load(payment.getVenue().getLogoImageUrl())
          .placeholder(R.drawable.white_box_bg_with_stroke).error(R.drawable.white_box_bg_with_stroke)
          .into(binding.venueLogo);
    } else {
      // With no logo URL, the logo view loads the venue placeholder, while the stroked box serves
      // only as its loading placeholder.
      ImageLoader.with(this).load(R.drawable.venue_placeholder)
          .placeholder(R.drawable.white_box_bg_with_stroke).into(binding.venueLogo);
    }

    // createdAt is treated as seconds since the epoch. The long literal makes the multiplication
    // long, so 1500000000 becomes 1500000000000 milliseconds without int overflow.
    long timestamp = payment.getCreatedAt() * 1000L;
    Date date = new Date(timestamp);
    SimpleDateFormat sdf = new SimpleDateFormat("HH:mm dd/MM/yyyy", Locale.getDefault());

    binding.time.setText(sdf.format(date));
    binding.tabNumber.setText(payment.getTab().getCode());

    // Codes 1 to 6 each map to a label. Code 0 shows the literal text N/A, and any other code uses
    // the na string resource.
    switch (payment.getPaymentType()) {
      case 5:
        binding.paymentType.setText(R.string.auto_payment);
        break;
      case 1:
        binding.paymentType.setText(R.string.split_receipt);
        break;
      case 4:
        binding.paymentType.setText(R.string.charged_by_admin);
        break;
      case 3:
        binding.paymentType.setText(R.string.paid_for_everything);
        break;
      case 2:
        binding.paymentType.setText(R.string.paid_for_items);
        break;
      case 6:
        binding.paymentType.setText(R.string.paid_an_amount);
        break;
      case 0:
        binding.paymentType.setText("N/A");
        break;
      default:
        binding.paymentType.setText(R.string.na);
        break;
    }

    if(payment.getCreditCard() != null ){
      // The card-type icon is drawn on the left with a 10-pixel gap, and the suffix is shown in
      // brackets, so a suffix of 1234 gives " (1234)".
      binding.paymentMethod.setCompoundDrawablesWithIntrinsicBounds(payment.getCreditCard().getCardTypeImageResource(), 0, 0, 0);
      binding.paymentMethod.setCompoundDrawablePadding(10);
      binding.paymentMethod.setText(" (" + payment.getCreditCard().getSuffix() + ")");
    } else {
      binding.paymentMethod.setText(R.string.error);
    }

    binding.totalsTitle.setTypeface(FontManager.loadSemiboldTypeface(this));
    binding.yourShare.setText(MoneyFormat.formatPounds().format(payment.getSubtotalAmount()));

    // Each adjustment row below follows one rule. A positive amount fills the row, and a zero or
    // negative amount hides both the row and its divider. Discount and credit are shown as
    // negative pounds, and the bracketed percentages come from the tab's rates.
    if (payment.getDiscountAmount() > 0) {
      binding.discountBrackets.setText("("+MoneyFormat.formatPercent(payment.getTab().getDiscountRate().doubleValue())+")");
      binding.discountAmount.setText(MoneyFormat.formatNegativePounds().format(payment.getDiscountAmount()));
    } else {
      binding.discountView.setVisibility(View.GONE);
      binding.discountDivider.setVisibility(View.GONE);
    }

    if (payment.getTip() > 0) {
      binding.serviceChargeBrackets.setText("("+ MoneyFormat.formatPercent(payment.getTab().getGratuityRate().doubleValue()) + ")");
      binding.serviceCharge.setText(MoneyFormat.formatPounds().format(payment.getTip()));
    } else {
      binding.serviceChargeView.setVisibility(View.GONE);
      binding.serviceChargeDivider.setVisibility(View.GONE);
    }

    if (payment.getOverTip() > 0) {
      binding.additionalTip.setText(MoneyFormat.formatPounds().format(payment.getOverTip()));
    } else {
      binding.additionalTipView.setVisibility(View.GONE);
      binding.additionalTipDivider.setVisibility(View.GONE);
    }

    if (payment.getCreditUsed() > 0) {
      binding.cakeCredit.setText(MoneyFormat.formatNegativePounds().format(payment.getCreditUsed()));
    } else {
      binding.cakeCreditView.setVisibility(View.GONE);
      binding.cakeCreditDivider.setVisibility(View.GONE);
    }

    binding.total.setTypeface(FontManager.loadSemiboldTypeface(this));
    binding.totalTitle.setTypeface(FontManager.loadSemiboldTypeface(this));

    // The total section appears only when some adjustment is positive. Tax and VIP discount count
    // toward this check even though they have no row here. Otherwise the amount charged shown at
    // the top stands alone.
    if (payment.getDiscountAmount() > 0 || payment.getTaxAmount() > 0 || payment.getTip() > 0
        || payment.getOverTip() > 0 || payment.getVipDiscountAmount() > 0
        || payment.getCreditUsed() > 0) {
      binding.total.setText(MoneyFormat.formatPounds().format(payment.getAmountCharged()));
    } else {
      binding.totalSection.setVisibility(View.GONE);
    }

    // Only a closed tab makes the button visible and enabled. The click listener below is attached
    // either way.
    if (payment.getTab().isClosed()) {
      binding.viewTabButton.setVisibility(View.VISIBLE);
      binding.viewTabButton.setEnabled(true);
    } else {
      binding.viewTabButton.setVisibility(View.GONE);
      binding.viewTabButton.setEnabled(false);
    }

    binding.viewTabButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        Intent myIntent = new Intent(TabReceipt.this, ViewTab.class);
        myIntent.putExtra("venue_id", payment.getVenue().getId());
        myIntent.putExtra("tab_id", payment.getTab().getId());
        myIntent.putExtra("journey_type", 4);
        TabReceipt.this.startActivity(myIntent);
      }
    });
  }

  /**
   * Returns true for every item, so all menu selections count as handled, but only the home item
   * closes the screen.
   */
  @Override public boolean onOptionsItemSelected(MenuItem item) {
    switch (item.getItemId()) {
      case android.R.id.home:
        finish();
        break;
    }
    return true;
  }

  /**
   * The two fields carry the ids from syncTab, which runs on a worker thread, to handleSyncResult,
   * which runs on the main thread after it.
   */
  private class FetchTabTask extends AsyncTask<Integer, Boolean, Boolean> {

    private int tabId;

    private int paymentId;

    @Override
    protected Boolean doInBackground(Integer[] params) {
      return syncTab(params);
    }

    @Override
    protected void onPostExecute(Boolean aBoolean) {
      handleSyncResult(aBoolean);
    }

    protected Boolean syncTab(Integer[] params) {
      tabId = params[0];
      paymentId = params[1];
      try {
        // The value returned by getTab is not used. Success means only that no ApiException was
        // thrown, and the tab is read back afterwards through PaymentStore.attachTab.
        new TabApi(TabReceipt.this).getTab(tabId);
        return true;
      } catch (ApiException e) {
        // On failure, showPayment is never called, so the screen keeps its empty title and
        // unfilled views.
        return false;
      }
    }

    protected void handleSyncResult(Boolean result) {
      super.onPostExecute(result);
      if (result) {
        // Runs on the main thread, so showPayment can update the views directly with the payment
        // that now has its tab.
        final Payment payment = new PaymentStore().attachTab(paymentId, tabId);
        TabReceipt.this.showPayment(payment);
      }
    }
  }
}
