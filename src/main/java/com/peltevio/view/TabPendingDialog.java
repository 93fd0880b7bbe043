/*
 * Bottom sheet showing a pending tab's code, owner name and a message chosen by whether the venue
 * is integrated. It closes on the done button or when dragged hidden. The arguments bundle must
 * carry "tab_owner_name", "tab_code" and "venue_integrated". onCreate copies them into fields
 * before onCreateDialog reads them. A missing boolean reads as false, which picks the
 * non-integrated message. Fonts are loaded from assets for each text view, not taken from
 * FontManager's static fields.
 */
package com.peltevio.view;

import android.app.Dialog;
import android.os.Bundle;
import android.support.design.widget.BottomSheetBehavior;
import android.support.design.widget.BottomSheetDialog;
import android.support.design.widget.BottomSheetDialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.TextView;

import com.peltevio.R;
import com.peltevio.util.ScreenTracker;

public class TabPendingDialog extends BottomSheetDialogFragment implements View.OnClickListener {

  private String tabCode;
  private String ownerName;
  private boolean venueIntegrated;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    ownerName = getArguments().getString("tab_owner_name");
    tabCode = getArguments().getString("tab_code");
    venueIntegrated = getArguments().getBoolean("venue_integrated");
  }

  @Override
  public Dialog onCreateDialog(Bundle savedInstanceState) {
    final View contentView = View.inflate(getContext(), R.layout.bottom_sheet_tab_pending, null);

    final TextView numberTitle = (TextView) contentView.findViewById(R.id.tab_no_title);
    numberTitle.setTypeface(FontManager.loadLightTypeface(getActivity()));

    final TextView ownerTitle = (TextView) contentView.findViewById(R.id.tab_owner_title);
    ownerTitle.setTypeface(FontManager.loadLightTypeface(getActivity()));

    final TextView ownerView = (TextView) contentView.findViewById(R.id.tab_owner);
    ownerView.setTypeface(FontManager.loadRegularTypeface(getActivity()));
    ownerView.setText(ownerName);

    final TextView codeView = (TextView) contentView.findViewById(R.id.tab_number);
    codeView.setTypeface(FontManager.loadRegularTypeface(getActivity()));
    codeView.setText(tabCode);

    final TextView message = (TextView) contentView.findViewById(R.id.pending_tab_message);
    message.setText(venueIntegrated ? getString(R.string.pending_tab_popup_integrated)
        : getString(R.string.pending_tab_popup_non_integrated));
    message.setTypeface(FontManager.loadLightTypeface(getActivity()));

    contentView.findViewById(R.id.done_btn).setOnClickListener(this);

    // The bottom sheet fragment's own dialog is reused. Content must be set before the behavior
    // lookup, because the behavior is found on contentView's parent, which exists only after
    // setContentView.
    final BottomSheetDialog dialog = (BottomSheetDialog) super.onCreateDialog(savedInstanceState);
    dialog.setContentView(contentView);

    final BottomSheetBehavior behavior = BottomSheetBehavior.from((View) contentView.getParent());
    behavior.setBottomSheetCallback(bottomSheetCallback);
    // Starts fully expanded so all content shows without dragging.
    behavior.setState(BottomSheetBehavior.STATE_EXPANDED);

    return dialog;
  }

  private BottomSheetBehavior.BottomSheetCallback bottomSheetCallback = new BottomSheetBehavior.BottomSheetCallback() {
    @Override
    public void onStateChanged(View bottomSheet, int newState) {
      // A sheet dragged to hidden is dismissed so the fragment is removed along with it.
      if (newState == BottomSheetBehavior.STATE_HIDDEN) {
        TabPendingDialog.this.dismiss();
      }
    }

    @Override
    public void onSlide(View bottomSheet, float slideOffset) {

    }
  };

  /**
   * getTag() is null before the fragment is first added, so the first show uses a null tag.
   */
  public void showIn(FragmentActivity context) {
    show(context.getSupportFragmentManager(), getTag());
  }

  @Override
  public void onClick(View v) {
    // The event is tracked before dismiss, while getActivity() is still attached.
    new ScreenTracker(getActivity()).trackEvent("Tab Pending Alert", "Done button pressed");
    dismiss();
  }
}
