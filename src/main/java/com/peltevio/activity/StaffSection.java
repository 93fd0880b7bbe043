/*
 * Shows a staff screen with referral copy and links. Setup puts the credit balance in the toolbar
 * subtitle, formats the referrer credit into the copy, and highlights a fixed character range. It
 * also starts LoadCreditsTask with this activity as the RefreshCallback, and onRefresh re-reads
 * the balance into the subtitle. Each link handler passes a fixed page number to the inherited
 * openWebView, while the share handler opens InviteFriends.
 */
package com.peltevio.activity;

import app.callback.RefreshCallback;
import app.task.LoadCreditsTask;

import com.peltevio.R;
import com.peltevio.app.CakeSettings;
import com.peltevio.util.AppHelper;
import com.peltevio.view.FontManager;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

public class StaffSection extends BaseActivity implements RefreshCallback {

  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_staff_support);

    setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
    if (getSupportActionBar() != null) {
      getSupportActionBar().setTitle(getString(R.string.secret_circle));
      getSupportActionBar().setDisplayHomeAsUpEnabled(true);
      getSupportActionBar().setDisplayShowHomeEnabled(true);
      getSupportActionBar().setSubtitle(AppHelper.formatCreditBalance(this));
    }

    setupCopy();

    new LoadCreditsTask(this, this).execute();
  }

  private void setupCopy() {
    TextView staffCopy = (TextView) findViewById(R.id.staff_copy);
    // The referrer credit from CakeSettings is formatted into the sc_referral_message text.
    String referralBonus = String.format(getResources().getString(R.string.sc_referral_message),
        new CakeSettings(this).getReferrerCredit());
    SpannableStringBuilder refBonusBuilder = new SpannableStringBuilder(referralBonus);
    // Both spans cover the fixed indices 33 to 43 of the formatted text, whatever length the
    // credit value has. setSpan needs the text to be at least 43 characters long.
    refBonusBuilder.setSpan(new ForegroundColorSpan(ContextCompat.getColor(this, R.color.pastel_orange)), 33, 43, 0);
    refBonusBuilder.setSpan(new StyleSpan(Typeface.BOLD), 33, 43, 0);
    staffCopy.setText(refBonusBuilder, TextView.BufferType.SPANNABLE);

    staffCopy.setTypeface(FontManager.loadLightTypeface(this));
  }

  /**
   * Home closes the screen; every other item goes to the superclass.
   */
  @Override public boolean onOptionsItemSelected(MenuItem item) {
    switch (item.getItemId()) {
      case android.R.id.home:
        finish();
        return true;
    }
    return super.onOptionsItemSelected(item);
  }

  @Override public void onRefresh() {
    if (getSupportActionBar() != null) {
      getSupportActionBar().setSubtitle(AppHelper.formatCreditBalance(this));
    }
  }

  /**
   * Each of these handlers forwards its own page number to openWebView unchanged.
   */
  public void cakeMyVenueClicked(View view) {
    openWebView(5);
  }

  public void referringCustomersClicked(View view) {
    openWebView(6);
  }

  public void referringVenuesClicked(View view) {
    openWebView(7);
  }

  public void myDiscountsClicked(View view) {
    openWebView(8);
  }

  public void getInTouchClicked(View view) {
    openWebView(9);
  }

  public void shareReferralCodeClicked(View view) {
    Intent intent = new Intent(this, InviteFriends.class);
    startActivity(intent);
  }
}
