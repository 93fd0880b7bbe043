/*
 * One method per outcome of applying a code, so each result gets its own handling.
 */
package app.callback;

/**
 * A code was applied: a message to show, an accepted referral code, or an accepted promotion code.
 */
public interface CodeCallback {
    public void onMessage(String message);
    public void onReferralApplied();
    public void onPromotionApplied();
}
