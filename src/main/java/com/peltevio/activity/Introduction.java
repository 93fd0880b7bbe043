/*
 * Onboarding screen with a four-page tutorial pager and sign-in and sign-up buttons, acting as the
 * view for WelcomePresenter. onCreate binds the layout and notifies the presenter. initViews reads
 * the journey type, passes it to the first tutorial page and, for type 8, swaps the buttons for a
 * close control. Button presses are logged through ScreenTracker and forwarded to the presenter,
 * which answers through openSignIn, openSignUp and finishScreen.
 */
package com.peltevio.activity;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.widget.Button;

import app.databinding.IntroductionBinding;
import app.presenter2.WelcomePresenter;

import android.databinding.DataBindingUtil;

import views.IntroductionView;

import com.peltevio.R;
import com.peltevio.navigation.BaseTabFragment;
import com.peltevio.util.ScreenTracker;
import com.peltevio.view.FontManager;

public class Introduction extends BaseActivity implements View.OnClickListener,
        IntroductionView {

    private WelcomePresenter presenter = new WelcomePresenter(this);
    private IntroductionBinding binding;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        binding = DataBindingUtil.setContentView(this, R.layout.activity_introduction);
        presenter.onViewCreated();
    }

    @Override
    public void setupToolbar() {

    }

    @Override
    public void initViews() {

        int journeyType = getJourneyType();
        Bundle arguments = new Bundle();
        arguments.putInt("journey_type", journeyType);

        // A limit of 2 keeps two pages on each side alive, so from page 1 of the four pages all of
        // them stay in memory.
        binding.tutorialViewpager.setOffscreenPageLimit(2);
        binding.tutorialViewpager.setAdapter(createPagerAdapter(arguments));
        binding.tutorialViewpager.setPagingBehaviour(true);
        // The OR adds the underline flag while keeping the flags already set on the button.
        binding.signInButton.setPaintFlags(binding.signInButton.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);

        // Only 8 takes the close-view path; every other value, including the default 0, goes to
        // the default case.
        switch (journeyType) {
            default:
                binding.signUpButton.setTypeface(FontManager.loadSemiboldTypeface(this));
                binding.signInButton.setTypeface(FontManager.loadSemiboldTypeface(this));
                break;
            case 8:
                binding.buttons.setVisibility(View.GONE);
                binding.closeView.setVisibility(View.VISIBLE);
                binding.closeView.setOnClickListener(this);
                break;
        }
    }

    @Override
    protected void onStop() {

        // The presenter is stopped before the activity's own onStop handling.
        presenter.onStop();
        super.onStop();
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.close_view:
                presenter.onClose();
                break;
        }
    }

    private int getJourneyType() {

        // Stays 0 when the intent carries no journey_type extra.
        int journeyType = 0;
        if (getIntent().hasExtra("journey_type")) {
            Bundle extras = getIntent().getExtras();
            journeyType = extras.getInt("journey_type");
        }
        return journeyType;
    }

    private PagerAdapter createPagerAdapter(Bundle arguments) {

        return new IntroPagerAdapter(
                getSupportFragmentManager(), arguments);
    }

    @Override
    protected boolean isAccessAllowed() {
        return false;
    }

    public void signInButtonPressed(View view) {

        // The event label is the button's visible text followed by " button pressed", and the cast
        // requires the clicked view to be a Button.
        new ScreenTracker(this).trackEvent(
                getClass().getSimpleName(),
                ((Button) view).getText().toString() + " button pressed");

        presenter.signInButtonPressed();
    }

    /**
     * Sign-up is tracked the same way and then handed to presenter.signUpButtonPressed.
     */
    public void signUpButtonPressed(View view) {

        new ScreenTracker(this).trackEvent(
                getClass().getSimpleName(),
                ((Button) view).getText().toString() + " button pressed");

        presenter.signUpButtonPressed();
    }

    @Override
    public void openSignIn() {
        startActivity(new Intent(this, SignIn.class));
    }

    @Override
    public void openSignUp() {
        startActivity(new Intent(this, SignUp.class));
    }

    @Override
    public void showLoading() {

    }

    @Override
    public void hideLoading() {

    }

    @Override
    public void onBackPressed() {

        // After the default back handling, onClose runs, the same call the close view makes.
        super.onBackPressed();
        presenter.onClose();
    }

    @Override
    public void finishScreen() {
        finish();
    }

    /**
     * Supplies the tutorial fragments, handing the shared journey-type arguments to the first page
     * only.
     */
    private class IntroPagerAdapter extends FragmentPagerAdapter {

        Bundle arguments;

        public IntroPagerAdapter(FragmentManager fm, Bundle arguments) {

            super(fm);
            this.arguments = arguments;
        }

        @Override
        public Fragment getItem(int page) {

            // A page index outside 0 to 3 matches no case and returns null.
            BaseTabFragment fragment = null;
            switch (page) {
                case 0:
                    fragment = new TutorialOneFragment();
                    // Only the first tutorial page receives the journey type; the other pages are
                    // created without arguments.
                    fragment.setArguments(arguments);
                    break;
                case 1:
                    fragment = new TutorialTwoFragment();
                    break;
                case 2:
                    fragment = new TutorialThreeFragment();
                    break;
                case 3:
                    fragment = new CashbackTutorialFragment();
                    break;
            }

            return fragment;
        }

        @Override
        public int getCount() {

            // This must match the four cases in getItem(); raising it without a new case would give
            // a null fragment.
            return 4;
        }
    }
}
