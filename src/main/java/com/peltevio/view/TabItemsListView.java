/*
 * A ListView that shows a tab's items grouped by name and price. It has a header for integrated
 * venues and one footer row with subtotal, discount, service charge, payments and balance, and it
 * can animate its height open or shut. setTab must be called first: it takes the ViewTab context
 * and loads the venue, then loadItems builds the footer, header and adapter before filling them.
 * Filling the adapter re-runs every footer update, so all figures come from the tab object. Items,
 * payments and users are fetched fresh from their stores on each update.
 */
package com.peltevio.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.repository.PaymentStore;
import app.repository.TabItemStore;
import app.repository.UserStore;
import app.repository.VenueRepository;

import com.peltevio.R;
import com.peltevio.activity.ViewTab;
import com.peltevio.pojo.Payment;
import com.peltevio.pojo.Tab;
import com.peltevio.pojo.TabItem;
import com.peltevio.pojo.Venue;
import com.peltevio.util.AppHelper;
import com.peltevio.util.MoneyFormat;
import com.peltevio.util.ViewAnimations;

import java.util.ArrayList;
import java.util.List;

public class TabItemsListView extends ListView {

  /**
   * Assigned in setTab by casting getContext(), so the view must be inflated inside a ViewTab or
   * the cast throws.
   */
  ViewTab activity;
  ItemAdapter itemAdapter;
  Tab tab;
  Venue venue;
  TextView totalAmountView;
  TextView amountDueView;
  TextView itemsTotalView;
  TextView discountBracketsView;
  TextView discountAmountView;
  TextView serviceChargeBracketsView;
  TextView serviceChargeAmountView;
  TextView otherPaymentsNumberView;
  View discountDivider;
  View serviceChargeDivider;
  RelativeLayout serviceChargeView;
  RelativeLayout discountView;
  LinearLayout otherPaymentsLayout;
  LinearLayout paymentsView;
  LinearLayout totalsTitleView;
  LinearLayout paymentsTitleView;
  LinearLayout totalPaidLayout;

  /**
   * Rebuilt on every updatePayments call. calculateHeight reads its count, so the height follows
   * the most recent refresh.
   */
  PaymentAdapter paymentAdapter;
  /**
   * Stays non-null once added, which stops a later setTab from adding a second header.
   */
  View integratedHeaderView;

  public TabItemsListView(Context context) {
    super(context);
  }

  public TabItemsListView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public TabItemsListView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
  }

  public void setTab(Tab tab) {
    activity = (ViewTab) getContext();
    this.tab = tab;
    VenueRepository venueRepository = new VenueRepository();
    this.venue = venueRepository.findById(tab.getVenueId());
    loadItems();
  }

  /**
   * Any positive layout height counts as expanded. A collapse animates to 0, and a WRAP_CONTENT
   * (-2) or MATCH_PARENT (-1) height also reads as collapsed.
   */
  public boolean isExpanded() {
    return (getLayoutParams().height > 0);
  }

  /**
   * Collapsing animates from the current height to 0 but leaves the view visible. Expanding sets
   * it visible first so the animation shows, then targets the computed height rather than a
   * measured one.
   */
  public void toggleExpansion() {
    if (isExpanded()) {
      ViewAnimations.animateHeight(this, getLayoutParams().height, 0, 400);
    } else {
      setVisibility(View.VISIBLE);
      ViewAnimations.animateHeight(this, 0, calculateHeight(), 400);
    }
  }

  /**
   * Sums fixed dp allowances per section. Example: a non-integrated tab with 3 grouped rows, no
   * extras, 2 payments and no other payments gives 36 + 3×54 + (62 + 2×33 + 45) + 44 + 60 + 20 =
   * 495 dp.
   */
  private int calculateHeight() {
    int heightDp = 36;
    if (venue.isIntegrated()) heightDp += 48;
    // The count is grouped rows, not units, so three of the same drink add 54 only once.
    heightDp += itemAdapter.getCount() * 54;

    if (tab.hasDiscount() || tab.hasServiceCharge()) heightDp += 59;
    if (tab.hasDiscount()) heightDp += 44;
    if (tab.hasServiceCharge()) heightDp += 44;
    if (paymentAdapter.getCount() > 0) heightDp += 62 + 33 * paymentAdapter.getCount() + 45;

    if (AppHelper.isPositive(tab.getOtherPayments())) heightDp += 43;
    heightDp += 44;
    heightDp += 60;
    heightDp += 20;

    // Converts dp to pixels using display density, so the 495 dp example becomes 990 px at density
    // 2.
    return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, heightDp, getResources().getDisplayMetrics());
  }

  /**
   * The footer and header are added before setAdapter. At that point the adapter is still empty,
   * and replaceItems refreshes the footer once items arrive.
   */
  private void loadItems() {
    itemAdapter = new ItemAdapter(activity);
    initTotalRow();
    addIntegratedHeader();
    setAdapter(itemAdapter);

    List<TabItem> items = getGroupedTabItems();
    if (items != null) itemAdapter.replaceItems(items);
  }

  private void addIntegratedHeader() {
    // Adds only for integrated venues and only once per view. A header added earlier stays even if
    // a later setTab loads a non-integrated venue.
    if (integratedHeaderView == null && venue.isIntegrated()) {
      integratedHeaderView = LayoutInflater.from(activity).inflate(R.layout.tab_items_header, this, false);
      addHeaderView(integratedHeaderView);
    }
  }

  /**
   * totalAmountView doubles as the "footer already built" marker, so repeated setTab calls reuse
   * the one footer row.
   */
  private void initTotalRow() {
    if (totalAmountView == null) {
      View row = LayoutInflater.from(activity).inflate(R.layout.tab_total_row, this, false);
      discountDivider = row.findViewById(R.id.discount_divider);
      serviceChargeDivider = row.findViewById(R.id.service_charge_divider);
      serviceChargeView = (RelativeLayout) row.findViewById(R.id.service_charge_view);
      discountView = (RelativeLayout) row.findViewById(R.id.discount_view);
      totalsTitleView = (LinearLayout) row.findViewById(R.id.totals_title_view);
      paymentsTitleView = (LinearLayout) row.findViewById(R.id.payments_title_view);
      itemsTotalView = (TextView) row.findViewById(R.id.items_total_amount);
      totalAmountView = (TextView) row.findViewById(R.id.total_amount);
      discountBracketsView = (TextView) row.findViewById(R.id.discount_brackets);
      discountAmountView = (TextView) row.findViewById(R.id.discount_amount);
      serviceChargeBracketsView = (TextView) row.findViewById(R.id.service_charge_brackets);
      serviceChargeAmountView = (TextView) row.findViewById(R.id.service_charge_amount);
      totalPaidLayout = (LinearLayout) row.findViewById(R.id.total_paid_layout);
      otherPaymentsLayout = (LinearLayout) row.findViewById(R.id.other_payments_layout);
      otherPaymentsNumberView = (TextView) otherPaymentsLayout.findViewById(R.id.other_payments_number);
      amountDueView = (TextView) row.findViewById(R.id.amount_due_number);
      paymentsView = (LinearLayout) row.findViewById(R.id.payments_view);
      addFooterView(row);
      updateSubtotal();
      updateDiscount();
      updateServiceCharge();
      updateAmountDue();
      updateBalance();
      updatePayments();
      updateOtherPayments();
      updateExtrasVisibility();
    }
  }

  private void updateOtherPayments() {
    if (AppHelper.isPositive(tab.getOtherPayments())) {
      otherPaymentsLayout.setVisibility(View.VISIBLE);
      otherPaymentsNumberView.setText(MoneyFormat.formatPounds().format(tab.getOtherPayments()));
    } else otherPaymentsLayout.setVisibility(View.GONE);
  }

  /**
   * Removes old rows before adding new ones, so repeated calls don't stack rows. The name, amount
   * and time lists come from three separate listByTab queries and are matched by index, which
   * relies on the store returning the same order each time.
   */
  private void updatePayments() {
    paymentsView.removeAllViews();
    paymentsTitleView.setVisibility(getAllPaymentsOnTab().size() > 0 ? View.VISIBLE : View.GONE);
    // The amount text is only written when positive, so a hidden layout keeps whatever text it
    // had.
    totalPaidLayout.setVisibility(AppHelper.isPositive(tab.getPaymentsReceived()) ? View.VISIBLE : View.GONE);
    TextView totalPaidAmount = (TextView) totalPaidLayout.findViewById(R.id.total_paid_amount);
    if (AppHelper.isPositive(tab.getPaymentsReceived()))
      totalPaidAmount.setText(MoneyFormat.formatPounds().format(tab.getPaymentsReceived()));
    paymentAdapter = new PaymentAdapter(activity, R.layout.tab_payment_row, getAllUserNamesFromIds(), getAllPaymentsOnTab(), getAllPaymentTimesOnTab());
    for (int i = 0; i < paymentAdapter.getCount(); i++) {
      // Every payment is inflated straight into the LinearLayout with no recycling, so each call
      // makes one view per payment.
      View paymentView = paymentAdapter.getView(i, null, paymentsView);
      paymentsView.addView(paymentView);
    }
  }

  /**
   * Gives one short name per payment in listByTab order, keeping duplicates. The user found for
   * each payment is dereferenced directly.
   */
  private ArrayList<String> getAllUserNamesFromIds() {
    List<Payment> payments = new PaymentStore().listByTab(tab.getId());
    ArrayList<String> userList = new ArrayList<>();
    for (Payment payment : payments) {
      UserStore userStore = new UserStore();
      userList.add(userStore.findById(payment.getUserId()).getShortName());
    }
    return userList;
  }

  private ArrayList<String> getAllPaymentTimesOnTab() {
    ArrayList<String> list = new ArrayList<>();
    List<Payment> payments = new PaymentStore().listByTab(tab.getId());
    for (Payment payment : payments) {
      list.add(payment.getFormattedPaymentTime());
    }
    return list;
  }

  private ArrayList<Double> getAllPaymentsOnTab() {
    ArrayList<Double> list = new ArrayList<>();
    List<Payment> payments = new PaymentStore().listByTab(tab.getId());
    for (Payment payment : payments) {
      list.add(payment.getPrincipleAmount());
    }
    return list;
  }

  /**
   * This and the next two setters write only when the value is positive and the view exists. A
   * zero or negative amount leaves the previous text in place.
   */
  private void updateAmountDue() {
    if (totalAmountView != null && AppHelper.isPositive(tab.getAmountDue())) {
      totalAmountView.setText(MoneyFormat.formatPounds().format(tab.getAmountDue()));
    }
  }

  private void updateBalance() {
    if (amountDueView != null && AppHelper.isPositive(tab.getBalance())) {
      amountDueView.setText(MoneyFormat.formatPounds().format(tab.getBalance()));
    }
  }

  private void updateSubtotal() {
    if (itemsTotalView != null && AppHelper.isPositive(tab.getSubtotal())) {
      itemsTotalView.setText(MoneyFormat.formatPounds().format(tab.getSubtotal()));
    }
  }

  /**
   * Shown only when there is a discount and the amount due is above 0. With a discount but nothing
   * due, visibility is left as it was. The amount uses the negative pounds format, unlike the
   * service charge.
   */
  private void updateDiscount() {
    if (tab.hasDiscount()) {
      if (tab.getAmountDue() > 0) {
        discountView.setVisibility(View.VISIBLE);
        discountDivider.setVisibility(View.VISIBLE);
        discountBracketsView.setText("(" + MoneyFormat.formatPercent(tab.getDiscountRate().doubleValue()) + ")");
        discountAmountView.setText(MoneyFormat.formatNegativePounds().format(tab.getDiscountAmount()));
      }
    } else {
      discountView.setVisibility(View.GONE);
      discountDivider.setVisibility(View.GONE);
    }
  }

  private void updateServiceCharge() {
    if (tab.hasServiceCharge()) {
      if (tab.getAmountDue() > 0) {
        serviceChargeView.setVisibility(View.VISIBLE);
        serviceChargeDivider.setVisibility(View.VISIBLE);
        serviceChargeBracketsView.setText("(" + MoneyFormat.formatPercent(tab.getGratuityRate().doubleValue()) + ")");
        serviceChargeAmountView.setText(MoneyFormat.formatPounds().format(tab.getGratuityAmount()));
      }
    } else {
      serviceChargeView.setVisibility(View.GONE);
      serviceChargeDivider.setVisibility(View.GONE);
    }
  }

  /**
   * extras_view is looked up through the list itself rather than through the stored footer row.
   */
  private void updateExtrasVisibility() {
    if (tab.hasServiceCharge() || tab.hasDiscount()) {
      findViewById(R.id.extras_view).setVisibility(View.VISIBLE);
      totalsTitleView.setVisibility(View.VISIBLE);
    } else {
      findViewById(R.id.extras_view).setVisibility(View.GONE);
      totalsTitleView.setVisibility(View.GONE);
    }
  }

  /**
   * Merges entries with the same name and price into the first one seen, raising its quantity by 1
   * per duplicate. Example: Cola 2.50, Cola 2.50, Cola 3.00 gives Cola 2.50 with quantity raised
   * by one, plus Cola 3.00. The store's TabItem objects are changed in place.
   */
  private List<TabItem> getGroupedTabItems() {
    TabItemStore tabItemStore = new TabItemStore();
    List<TabItem> tabItems = tabItemStore.listByTab(tab.getId());
    List<TabItem> items = new ArrayList<TabItem>(tabItems.size());
    for (TabItem tabItem : tabItems) {
      addOrIncrementItem(items, tabItem, tabItem.getPrice().doubleValue(), tabItem.getName());
    }
    return items;
  }

  private void addOrIncrementItem(List<TabItem> items, TabItem tabItem, double price, String name) {
    TabItem existingItem = findMatchingItem(items, price, name);
    if (existingItem != null) {
      existingItem.setQuantity(existingItem.getQuantity() + 1);
    } else {
      items.add(tabItem);
    }
  }

  private TabItem findMatchingItem(List<TabItem> items, double price, String name) {
    for (TabItem item : items) {
      // Matches on exact double equality and case-sensitive names, by linear scan, so grouping n
      // entries costs up to n² comparisons.
      if (item.getPrice() == price && item.getName().equals(name)) {
        return item;
      }
    }
    return null;
  }

  private class ItemAdapter extends ArrayAdapter<TabItem> {
    private LayoutInflater inflater;

    public ItemAdapter(Context context) {
      super(context, R.layout.tab_item_row);
      inflater = LayoutInflater.from(context);
    }

    /**
     * Footer sections are refreshed here because their figures come from the tab, not from the
     * adapter's rows. A null list leaves the adapter empty and the footer untouched.
     */
    public void replaceItems(List<TabItem> items) {
      clear();
      if (items != null) {
        addAll(items);
        updateSubtotal();
        updateDiscount();
        updateServiceCharge();
        updateAmountDue();
        updateBalance();
        updatePayments();
        updateOtherPayments();
        updateExtrasVisibility();
      }
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
      // Recycled rows are safe because bindItem rewrites all three fields on every call.
      if (view == null) view = inflater.inflate(R.layout.tab_item_row, viewGroup, false);
      bindItem(view, getItem(i));
      // Depends on FontManager's static semibold face having been loaded by an earlier applyFonts
      // call.
      FontManager.applySemiboldTo(view);
      return view;
    }

    private void bindItem(View view, TabItem item) {
      TextView itemNameView = (TextView) view.findViewById(R.id.item_name);
      itemNameView.setText(item.getName());

      TextView itemPriceView = (TextView) view.findViewById(R.id.item_price);
      // Shows the line total: a 2.50 price with quantity 3 prints 7.50 in pounds format.
      itemPriceView.setText(MoneyFormat.formatPounds().format(item.getPrice() * item.getQuantity()));

      TextView quantityView = (TextView) view.findViewById(R.id.item_quantity);
      quantityView.setText(String.valueOf(item.getQuantity()));
    }

  }

  /**
   * Three parallel lists indexed by position. The amounts also go to super, so getCount equals the
   * number of amounts, and the name and time lists must be at least that long.
   */
  private class PaymentAdapter extends ArrayAdapter<Double> {

    private ArrayList<String> userNames = new ArrayList<>();
    private ArrayList<Double> amounts = new ArrayList<>();
    private ArrayList<String> paymentTimes = new ArrayList<>();
    private Context context;

    public PaymentAdapter(Context context, int resource, ArrayList<String> userNames, ArrayList<Double> objects, ArrayList<String> times) {
      super(context, resource, objects);
      this.userNames = userNames;
      this.amounts = objects;
      this.paymentTimes = times;
      this.context = context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
      View rowView = convertView;

      // The holder is stored as the row's tag, so a recycled convertView skips the findViewById
      // lookups.
      if (rowView == null) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(
            Context.LAYOUT_INFLATER_SERVICE);
        rowView = inflater.inflate(R.layout.tab_payment_row, parent, false);

        // configure view holder
        PaymentViewHolder viewHolder = new PaymentViewHolder();
        viewHolder.userText = (TextView) rowView.findViewById(R.id.user_text);
        viewHolder.amountPaid = (TextView) rowView.findViewById(R.id.amount_paid);
        viewHolder.paymentTime = (TextView) rowView.findViewById(R.id.payment_time);
        rowView.setTag(viewHolder);
      }

      PaymentViewHolder holder = (PaymentViewHolder) rowView.getTag();
      holder.amountPaid.setText(MoneyFormat.formatPounds().format(amounts.get(position)));
      holder.userText.setText(userNames.get(position));
      holder.paymentTime.setText(paymentTimes.get(position));

      return rowView;
    }
  }

  static class PaymentViewHolder {
    public TextView userText;
    public TextView amountPaid;
    public TextView paymentTime;
  }
}
