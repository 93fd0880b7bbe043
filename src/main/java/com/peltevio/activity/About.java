/*
 * Runs the About screen: a version label, a terms button shown only to VIP users, buttons that
 * open help, legal, store and social pages, and a logo the user can drag that springs back when
 * released. An AboutPresenter is created in the constructor with this activity as its AboutView.
 * onCreate sets the data binding before calling start on it, and onStop calls stop on it. Each
 * button click is first logged through ScreenTracker and then routed by view id to a presenter
 * method. The open... methods implement the view side that launches each destination.
 */
package com.peltevio.activity;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import android.support.animation.FloatPropertyCompat;
import android.support.animation.SpringAnimation;
import android.support.animation.SpringForce;
import android.databinding.DataBindingUtil;
import app.databinding.AboutBinding;
import app.presenter2.AboutPresenter;
import app.repository.UserStore;

import ui.AboutView;

import com.peltevio.R;
import com.peltevio.pojo.User;
import com.peltevio.util.AppHelper;
import com.peltevio.util.ScreenTracker;

public class About extends BaseActivity implements View.OnClickListener, View.OnTouchListener, AboutView {

    private AboutBinding binding;
    private AboutPresenter helper;
    private float touchOffsetX;
    private float touchOffsetY;

    public About() {
        // The presenter is made before onCreate runs, so it exists for every lifecycle callback,
        // including onStop.
        helper = new AboutPresenter(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // binding must be set before helper.start, because setupToolbar and setupViews dereference
        // binding fields.
        binding = DataBindingUtil.setContentView(this, R.layout.activity_about);
        helper.start();
    }

    @Override
    public void setupToolbar() {
        setSupportActionBar(binding.toolbar.toolbar);
        // The title and up arrow are applied only when an action bar is actually present.
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(getString(R.string.about));
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
    }

    /**
     * Respond to app bar button presses by finishing the activity.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        item.getItemId();
        finish();
        return true;
    }

    @Override
    public void setupViews() {
        // The current user decides whether the VIP-only terms button is visible. A null result
        // here would throw at isVip.
        final User user = new UserStore().findCurrentUser();

        TextView version = (TextView) findViewById(R.id.version_view);
        version.setText(getString(R.string.version) + " 2.7.1");

        Button cakePlusButton = (Button) findViewById(R.id.cake_plus_tc);
        // GONE rather than INVISIBLE, so the layout leaves no gap for non-VIP users.
        cakePlusButton.setVisibility(user.isVip() ? View.VISIBLE : View.GONE);

        binding.faqBtn.setOnClickListener(this);
        binding.rateApp.setOnClickListener(this);
        binding.fbFollowBtn.setOnClickListener(this);
        binding.instaFollowBtn.setOnClickListener(this);
        binding.twitterFollowBtn.setOnClickListener(this);
        binding.cakePlusTc.setOnClickListener(this);
        binding.termsBtn.setOnClickListener(this);
        binding.ppButton.setOnClickListener(this);
        binding.openSourceBtn.setOnClickListener(this);
        // The logo gets a touch listener instead of a click listener so it can be dragged, see
        // onTouch.
        binding.cakeLogo.setOnTouchListener(this);
    }

    @Override
    public void onClick(View v) {
        // Every view routed here is cast to Button to read its label for the tracking event, so
        // registering a non-Button view for clicks would throw ClassCastException.
        new ScreenTracker(this).trackEvent(getClass().getSimpleName(), ((Button) v).getText().toString() + " button pressed");
        // Ids not listed fall to default and do nothing beyond the tracked event.
        switch (v.getId()) {
            case R.id.faq_btn:
                helper.openFaq();
                break;
            case R.id.rate_app:
                helper.rateApp();
                break;
            case R.id.fb_follow_btn:
                helper.followOnFacebook();
                break;
            case R.id.insta_follow_btn:
                helper.followOnInstagram();
                break;
            case R.id.twitter_follow_btn:
                helper.followOnTwitter();
                break;
            case R.id.open_source_btn:
                helper.openOpenSourceLibraries();
                break;
            case R.id.cake_plus_tc:
                helper.openCakePlusTerms();
                break;
            case R.id.terms_btn:
                helper.openTerms();
                break;
            case R.id.pp_button:
                helper.openPrivacyPolicy();
                break;
            default:
                break;
        }
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {

        // DOWN records the grab offset and MOVE makes the logo follow the finger. Every other
        // action, including UP and CANCEL, springs the logo back.
        switch (event.getAction()) {

            case MotionEvent.ACTION_DOWN:
                // The offset runs from the finger's raw screen position to the view's x. For
                // example, view x 100 and raw x 140 give -40, so a later move to raw x 200 places
                // the view at 160 and keeps the grab point under the finger.
                touchOffsetX = view.getX() - event.getRawX();
                touchOffsetY = view.getY() - event.getRawY();
                // Stops the enclosing ScrollView from taking the gesture over as a scroll while
                // the logo is held.
                binding.scrollView.requestDisallowInterceptTouchEvent(true);
                break;
            case MotionEvent.ACTION_MOVE:
                // A zero-duration animation moves the view at once to each new touch position.
                view.animate().x(event.getRawX() + touchOffsetX)
                        .y(event.getRawY() + touchOffsetY)
                        .setDuration(0)
                        .start();
                binding.scrollView.requestDisallowInterceptTouchEvent(true);
                break;
            default:
                // spring the logo back to its original position once released
                SpringAnimation xAnimation = new SpringAnimation(binding.cakeLogo,
                        new FloatPropertyCompat<View>("translationX") {
                            @Override
                            public float getValue(View target) {
                                return target.getTranslationX();
                            }

                            @Override
                            public void setValue(View target, float value) {
                                target.setTranslationX(value);
                            }
                        });

                SpringAnimation yAnimation = new SpringAnimation(binding.cakeLogo,
                        new FloatPropertyCompat<View>("translationY") {
                            @Override
                            public float getValue(View target) {
                                return target.getTranslationY();
                            }

                            @Override
                            public void setValue(View target, float value) {
                                target.setTranslationY(value);
                            }
                        });

                // A target of 0 is for translation, not for x. Setting x during the drag changes
                // translation relative to the laid-out position, so springing translation back to
                // 0 returns the logo to where the layout put it.
                SpringForce springForce = new SpringForce(0);
                // Stiffness 1500 makes a stiff spring, and a damping ratio of 0.2 is well below 1,
                // so the logo overshoots and oscillates before it settles.
                springForce.setStiffness(1500.0F);
                springForce.setDampingRatio(0.2F);
                xAnimation.setSpring(springForce);
                xAnimation.start();

                SpringForce secondSpringForce = new SpringForce(0);
                secondSpringForce.setStiffness(1500.0F);
                secondSpringForce.setDampingRatio(0.2F);
                yAnimation.setSpring(springForce);
                yAnimation.start();
                // Gives touch handling back to the ScrollView once the drag has ended.
                binding.scrollView.requestDisallowInterceptTouchEvent(false);
                break;
        }

        // Returning true consumes the DOWN event, which is what keeps MOVE and UP coming to this
        // listener.
        return true;
    }

    @Override
    public void onLayoutReady() {

    }

    @Override
    public void onDataReady() {

    }

    @Override
    public void openStorePage() {
        Uri marketUri = Uri.parse("market://details?id=" + getPackageName());
        Intent myAppLinkToMarket = new Intent(Intent.ACTION_VIEW);
        try {
            myAppLinkToMarket.setData(marketUri);
            startActivity(myAppLinkToMarket);
        } catch (ActivityNotFoundException e) {
            // if there is no market or browser to handle marker urls
            myAppLinkToMarket.setData(Uri.parse("http://play.google.com/store/apps/details?id=com.peltevio"));
            startActivity(myAppLinkToMarket);
        }

    }

    @Override
    public void openFacebookPage() {
        // The web URL is the default target and stays unchanged when the Facebook app is not
        // installed.
        String facebookUri = "http://facebook.com/sampleaccount";
        String facebookUrl = "http://facebook.com/sampleaccount";
        try {
            PackageInfo info = getPackageManager().getPackageInfo("com.facebook.katana", 0);
            if (info.versionCode >= 3002850) {
                facebookUri = new StringBuilder().append("fb://facewebmodal/f?href=").append(facebookUrl).toString();
            } else {
                facebookUri = new StringBuilder().append("fb://page/").append("").toString();
            }
        } catch (PackageManager.NameNotFoundException e) {
            // the Facebook app is not installed, so the web page is opened
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(facebookUri));
        startActivity(intent);
    }

    @Override
    public void openInstagramPage() {
        String uri = "";
        Intent intent = new Intent(Intent.ACTION_VIEW);
        String instagramPackageName = "com.instagram.android";
        String acctName = "sampleaccount";
        Boolean webFlag = false;
        // webFlag is true when the Instagram app is enabled. The _u profile URL is then sent
        // explicitly to that package, and otherwise the plain profile URL goes to whatever handles
        // http.
        if (AppHelper.isPackageEnabled(instagramPackageName, getPackageManager())) {
            webFlag = true;
        }

        if (webFlag) {
            uri = new StringBuilder().append("http://instagram.com/_u/").append(acctName).toString();
            intent.setData(Uri.parse(uri));
            intent.setPackage(instagramPackageName);
        } else {
            uri = new StringBuilder().append("http://instagram.com/").append(acctName).toString();
            intent.setData(Uri.parse(uri));
        }
        startActivity(intent);
    }

    @Override
    public void openTwitterPage() {
        Uri uri;
        String twitterAppPackageName = "com.twitter.android";
        String acctName = "sampleaccount";
        Intent intent = new Intent(Intent.ACTION_VIEW);
        if (AppHelper.isPackageEnabled(twitterAppPackageName, getPackageManager())) {
            uri = Uri.parse(new StringBuilder().append("twitter://user?screen_name=").append(acctName).toString());
        } else {
            uri = Uri.parse(new StringBuilder().append("http://twitter.com/").append(acctName).toString());
        }
        intent.setData(uri);
        startActivity(intent);
    }

    @Override
    public void openCakePlusTerms() {
        // Each of these document methods opens the inherited openWebView with a fixed page code.
        openWebView(10);
    }

    @Override
    public void openTerms() {
        openWebView(2);
    }

    @Override
    public void openPrivacyPolicy() {
        openWebView(1);
    }

    @Override
    public void openFaq() {
        openWebView(11);
    }

    @Override
    public void openOpenSourceLibraries() {
        // The open-source notices open in their own activity rather than in the web view used for
        // the other documents.
        Intent webActivity = new Intent(this, OpenSourceLibraries.class);
        startActivity(webActivity);
    }

    @Override
    protected void onStop() {
        // Pairs with the start call made in onCreate.
        helper.stop();
        super.onStop();
    }
}
