/*
 * Cashback tutorial page. BaseTabFragment receives the layout and screen name from here. Once the
 * view exists, the description is built from two text parts with the cashback icon drawn inline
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

public class CashbackTutorialFragment extends BaseTabFragment {

  @Override protected String getScreenName() {
    return getString(R.string.tutorial_four);
  }

  @Override protected int getLayoutResId() {
    return R.layout.fragment_tutorial_four;
  }

  @Override public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    bindCashbackViews(view);
  }

  private void bindCashbackViews(View view) {
    TextView titleTextView = (TextView) view.findViewById(R.id.tut_title);
    TextView descriptionTextView = (TextView) view.findViewById(R.id.tut_desc);

    SpannableStringBuilder builder = new SpannableStringBuilder();
    builder.append(getString(R.string.tut_four_desc_part_one) + " ");
    // The trailing space appended above is the last character, so the span covers exactly that
    // space and the icon is drawn in its place. For a first part of length 10 the builder is 11
    // long and the span is [10, 11).
    builder.setSpan(new ImageSpan(getActivity(), R.drawable.ic_cashback), builder.length() - 1, builder.length(),
        0);
    // Text appended after the span stays outside it because the span ends at the old length.
    builder.append(getString(R.string.tut_four_desc_part_two));

    descriptionTextView.setText(builder);
    titleTextView.setTypeface(FontManager.loadLightTypeface(getActivity()));
    descriptionTextView.setTypeface(FontManager.loadLightTypeface(getActivity()));
  }
}
