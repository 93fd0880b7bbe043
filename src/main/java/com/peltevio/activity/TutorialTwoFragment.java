/*
 * Second tutorial page. BaseTabFragment receives the layout and screen name from here. Once the
 * view exists, the description is built from two text parts with the filters icon drawn inline
 * between them, and the title and description get the light typeface.
 */
package com.peltevio.activity;

import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.style.ImageSpan;
import android.view.View;
import android.widget.TextView;

import com.peltevio.R;
import com.peltevio.navigation.BaseTabFragment;
import com.peltevio.view.FontManager;

public class TutorialTwoFragment extends BaseTabFragment {

  @Override protected String getScreenName() {
    return getString(R.string.tutorial_two);
  }

  @Override protected int getLayoutResId() {
    return R.layout.fragment_tutorial_two;
  }

  @Override public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    bindTutorialTwoViews(view);
  }

  private void bindTutorialTwoViews(View view) {
    TextView titleTextView = (TextView) view.findViewById(R.id.tut_title);
    TextView descriptionTextView = (TextView) view.findViewById(R.id.tut_desc);

    SpannableStringBuilder builder = new SpannableStringBuilder();
    builder.append(getString(R.string.tut_two_desc_part_one) + " ");
    // The trailing space appended above is the last character, so the span replaces exactly that
    // space with the icon. For a first part of length 12 the builder is 13 long and the span is
    // [12, 13).
    builder.setSpan(new ImageSpan(getActivity(), R.drawable.ic_tut_filters), builder.length() - 1, builder.length(),
        0);
    // Text appended after the span stays outside it because the span ends at the old length.
    builder.append(getString(R.string.tut_two_desc_part_two));

    descriptionTextView.setText(builder);
    titleTextView.setTypeface(FontManager.loadLightTypeface(getActivity()));
    descriptionTextView.setTypeface(FontManager.loadLightTypeface(getActivity()));
  }
}
