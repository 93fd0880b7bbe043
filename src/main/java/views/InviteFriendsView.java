/*
 * Void calls for showing, copying, sharing and changing the referral code. An update is confirmed
 * through showUpdateConfirmDialog with the new code, and its outcome comes back as the saved code
 * or as the ApiException.
 */
package views;

import app.api.ApiException;

import com.peltevio.pojo.User;

/**
 * The referral code screen as InviteFriendsPresenter drives it.
 */
public interface InviteFriendsView {
    void setupActionBar();
    void initViews();
    void showChangeReferralButton();
    void showReferralCode(String refCode);
    void setCreditSubtitle(String subtitle);
    void shareReferralCode(User user);
    void onNoConnection();
    void copyReferralCode();
    void editReferralCode();
    void showUpdateConfirmDialog(String refCode);
    void showInvalidCodeDialog();
    void showLoadingState();
    void hideLoadingState();
    void showUpdateSuccess(String code);
    void showUpdateError(ApiException exception);
}
