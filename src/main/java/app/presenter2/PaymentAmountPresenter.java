/*
 * Runs the pay-an-amount screen. loadBalance refreshes the credits and then puts the balance, as
 * AppHelper formats it, in the title. nextButtonClicked turns the typed text into a number and
 * picks one of three outcomes: clear the choice, reset it, or open the payment summary with the
 * amount.
 */
package app.presenter2;

import android.app.Activity;

import app.callback.RefreshCallback;
import app.task.LoadCreditsTask;

import com.peltevio.util.AppHelper;

import contract.PayAmountView;

/**
 * The pay-an-amount screen: its credit subtitle, and the typed amount read back as pounds.
 */
public class PaymentAmountPresenter {

    private PayAmountView view;

    public PaymentAmountPresenter(PayAmountView view) {
        this.view = view;
    }

    public void onViewCreated() {
        view.setupToolbar();
        view.setupViews();
    }

    public void loadBalance(final Activity activity) {
        new LoadCreditsTask(activity, new RefreshCallback() {
            @Override
            public void onRefresh() {
                view.refreshTitle(AppHelper.formatCreditBalance(activity));
            }
        }).execute();
    }

    /**
     * The entry reads "£12.34" or "£1,234.50". Nothing to pay clears the choice; an amount over
     * the balance, which the entry field already refuses, resets it.
     */
    public void nextButtonClicked(Activity activity, String amountText, double tabBalance) {
        // Removing "£" and "," turns "£1,234.50" into "1234.50", which parses as 1234.5. Text that
        // is still not a number after that makes parseDouble throw NumberFormatException.
        double amount = Double.parseDouble(amountText.replaceAll("[£,]", ""));
        // Zero and negative amounts both count as nothing to pay.
        if (amount <= 0) {
            view.onSelectionCleared();
        } else if (amount > tabBalance) {
            view.onSelectionReset();
        } else {
            view.openPaymentSummary(amount);
        }
    }
}
