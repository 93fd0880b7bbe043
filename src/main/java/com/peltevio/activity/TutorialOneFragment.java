/*
 * First tutorial page. It sets fonts on the title and the three feature lines, and wires a switch
 * that stores the production or preprod flavor through CakeSettings. It adjusts its content
 * according to a journey type read from the fragment arguments. The fragment is its own switch
 * listener, so each toggle writes the setting immediately.
 */
package com.peltevio.activity;

import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.peltevio.R;
import com.peltevio.app.CakeSettings;
import com.peltevio.navigation.BaseTabFragment;
import com.peltevio.view.FontManager;

public class TutorialOneFragment extends BaseTabFragment implements CompoundButton.OnCheckedChangeListener {

  @Override protected String getScreenName() {
    return getString(R.string.tutorial_one);
  }

  @Override protected int getLayoutResId() {
    return R.layout.fragment_tutorial_one;
  }

  @Override public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    // getArguments must be non-null here; a missing key gives 0, which keeps the default layout.
    int journeyType = getArguments().getInt("journey_type", 0);
    bindTutorialOneViews(view, journeyType);
  }

  private void bindTutorialOneViews(View view, int journeyType) {
    TextView title = (TextView) view.findViewById(R.id.title);
    Typeface semiBoldTypeface = FontManager.loadSemiboldTypeface(getActivity());
    title.setTypeface(semiBoldTypeface);
    TextView findAndBook = (TextView) view.findViewById(R.id.find_and_book);
    findAndBook.setTypeface(FontManager.loadLightTypeface(getActivity()));
    TextView splitAndPay = (TextView) view.findViewById(R.id.split_and_pay);
    splitAndPay.setTypeface(FontManager.loadLightTypeface(getActivity()));
    TextView payInstantly = (TextView) view.findViewById(R.id.pay_instant);
    payInstantly.setTypeface(FontManager.loadLightTypeface(getActivity()));

    RelativeLayout dogFoodToggle = (RelativeLayout) view.findViewById(R.id.dogfood_toggle);
    SwitchCompat productionSwitch = (SwitchCompat) view.findViewById(R.id.production_switch);
    productionSwitch.setOnCheckedChangeListener(this);
    ImageView dogFoodLogo = (ImageView) view.findViewById(R.id.dogfood_logo);

    // The dogfood toggle is only shown in preprod builds
    if ("production".equals("preprod")) {
      dogFoodLogo.setVisibility(View.VISIBLE);
      dogFoodToggle.setVisibility(View.VISIBLE);
    }

    switch (journeyType) {
      // Journey type 8 replaces the title and hides the logo and toggle, overriding the visibility
      // block above. Any other value keeps the layout's own title.
      case 8:
        title.setText(getString(R.string.learn_about_cake));
        dogFoodLogo.setVisibility(View.GONE);
        dogFoodToggle.setVisibility(View.GONE);
        break;
      default:
        break;
    }
  }

  @Override public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
    // Checked stores the production flavor and unchecked stores preprod, using a new CakeSettings
    // for each change.
    if (isChecked) {
      new CakeSettings(getActivity()).setProductionFlavor();
    } else {
      new CakeSettings(getActivity()).setPreprodFlavor();
    }
  }
}
