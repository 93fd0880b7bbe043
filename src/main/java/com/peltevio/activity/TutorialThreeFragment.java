/*
 * Third tutorial page. BaseTabFragment inflates the layout and takes the screen name given here.
 * Once the view exists, the title and description get the light typeface.
 */
package com.peltevio.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.peltevio.R;
import com.peltevio.navigation.BaseTabFragment;
import com.peltevio.view.FontManager;

public class TutorialThreeFragment extends BaseTabFragment {

  @Override protected String getScreenName() {
    return getString(R.string.tutorial_three);
  }

  @Override protected int getLayoutResId() {
    return R.layout.fragment_tutorial_three;
  }

  @Override public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    // Runs after super.onViewCreated, so the base class finishes its own view setup before the
    // fonts are applied.
    bindTutorialThreeViews(view);
  }

  private void bindTutorialThreeViews(View view) {
    TextView titleTextView = (TextView) view.findViewById(R.id.tut_title);
    titleTextView.setTypeface(FontManager.loadLightTypeface(getActivity()));
    TextView descriptionTextView = (TextView) view.findViewById(R.id.tut_desc);
    descriptionTextView.setTypeface(FontManager.loadLightTypeface(getActivity()));
  }
}
