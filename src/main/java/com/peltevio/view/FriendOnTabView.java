/*
 * Shows the members of one tab as avatar rows in a grid, after an "add to tab" view at index 0
 * tagged "cake". setUserTabsOnView loads the tab's user-tab records off the UI thread, then
 * addOrUpdateTabs matches them against rowViews: new records get a row, known ones are rebound,
 * and rows for records no longer listed are removed. Tapping a row toggles selectedUserId and
 * shows or hides the hosting ViewTab's avatar overlay, and refreshSelection then redraws the
 * selection circle on every row. The click handler casts the view's context to ViewTab, so the
 * view must be hosted by that activity.
 */
package com.peltevio.view;

import android.content.Context;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.repository.PaymentStore;
import app.repository.UserStore;
import app.repository.UserTabStore;

import app.logging.ErrorLogger;

import com.peltevio.R;
import com.peltevio.activity.ViewTab;
import com.peltevio.pojo.Payment;
import com.peltevio.pojo.Tab;
import com.peltevio.pojo.User;
import com.peltevio.pojo.UserTab;
import com.peltevio.util.MoneyFormat;
import com.peltevio.util.ScreenTracker;

import app.image.ImageLoader;

import de.hdodenhof.circleimageview.CircleImageView;

import android.support.v4.content.ContextCompat;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

public class FriendOnTabView extends GridLayout {
	private Context context;
	public int tabId;
	/**
	 * User id of the tapped row, or -1 after a deselect; it starts at the int default 0 and is
	 * compared against each row's tag, which holds a user id.
	 */
	public int selectedUserId;
	public boolean avatarSelected;
	/**
	 * Chooses which overlay button a selected non-owner gets: remove when true, leave otherwise.
	 */
	public boolean removable = false;
	private View addToTabView;
	/**
	 * Keyed by user-tab id, not user id; its size also sets where addTabRow inserts the next row.
	 */
	private HashMap<Integer, View> rowViews;
	/**
	 * Counts pending records seen by addOrUpdateTabs; setUserTabsOnView resets it before each
	 * load.
	 */
	public int pendingCount;
	private LayoutInflater inflater;
    /**
     * Owner's user id, used for the status label, for hiding that label once the owner has paid,
     * and for never offering remove or leave on the owner.
     */
    private int ownerId;

	public FriendOnTabView(Context context) {
		super(context);
		this.context = context;
		initView();
	}

	public FriendOnTabView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		initView();
	}

	public FriendOnTabView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		initView();
	}

	/**
	 * On the first call addToTabView is still null, so createAddToTabView returns a fresh view;
	 * the "cake" tag is how removeCakeView finds it later.
	 */
	private void initView() {
		inflater = LayoutInflater.from(getContext());
		View cakeView = createAddToTabView();
		if (cakeView != null) {
			cakeView.setTag("cake");
			addView(cakeView, 0);
		}
		rowViews = new HashMap<Integer, View>();
	}

	public void setUserTabsOnView(final Tab tab) {
		tabId = tab.getId();
		ownerId = tab.getOwnerId();
		// Reset here because addOrUpdateTabs only increments it.
		pendingCount = 0;
		new AsyncTask<Void, Void, Void>() {
            List<UserTab> tabs;
			@Override
			protected Void doInBackground(Void... params) {
				// The store query runs on the background thread; rows are only touched in
				// onPostExecute on the UI thread.
				tabs = new UserTabStore().listByTab(tab.getId());
				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
				addOrUpdateTabs(tabs);
			}
		}.execute();
	}

	/**
	 * Example: with rows for ids {1, 2, 3} and records {2, 3, 4}, rows 2 and 3 are rebound, a row
	 * is added for 4 and row 1 is removed.
	 */
	private void addOrUpdateTabs(List<UserTab> tabs) {
		HashSet<Integer> tabIds = new HashSet<Integer>();
		for (UserTab userTab : tabs) {
			if (userTab.isPending()) {
				pendingCount++;
			}
			int id = userTab.getId();
			tabIds.add(id);
			View v = rowViews.get(id);
			if (v == null) {
				addTabRow(userTab);
			} else {
				updateTabRow(userTab, v);
			}
		}
		removeStaleRows(tabIds);
	}

	/**
	 * Ids are gathered first and removed in a second loop, because removing from rowViews while
	 * iterating its key set would throw ConcurrentModificationException.
	 */
	private void removeStaleRows(HashSet<Integer> tabIds) {
		ArrayList<Integer> obsolete = new ArrayList<Integer>();
		for (int tabId : rowViews.keySet()) {
			if (!tabIds.contains(tabId)) {
				obsolete.add(tabId);
			}
		}
		for (Integer tabId : obsolete) {
			removeView(rowViews.remove(tabId));
		}
	}

	/**
	 * Rebinds only text, status, selection circle and paid amount; the avatar image, VIP border
	 * and click listener set in createRow stay as they were.
	 */
	private void updateTabRow(UserTab ut, View view) {
		String shortName = new UserStore().findById(ut.getUserId()).getShortName();
		String status = getStatusText(ut);
		int userId = ut.getUserId();
        boolean vip = new UserStore().findById(ut.getUserId()).isVip();
		ArrayList<Double> amounts = getPaymentAmounts(userId, tabId);
		double paidFor;
		// Payments [5.0, 2.5] give 7.5, a single payment gives its own value, and none gives 0,
		// which hides the amount and tick in bindRow.
		if (amounts.size() != 0) {
			if (amounts.size() > 1) {
				paidFor = sumAmounts(amounts);
			} else {
				paidFor = amounts.get(0);
			}
		} else {
			paidFor = 0;
		}
        bindRow(view, ut.getUserId(), shortName, status, paidFor, vip);
	}

	/**
	 * Each payment's principal amount is turned into a double for summing.
	 */
	private ArrayList<Double> getPaymentAmounts(int userId, int tabId1) {
		ArrayList<Double> amounts = new ArrayList<Double>();
		List<Payment> payments = new PaymentStore().listByUserAndTab(
				userId, tabId1);
		for (Payment p : payments) {
			amounts.add(p.getPrincipleAmount().doubleValue());
		}
		return amounts;
	}

	private double sumAmounts(ArrayList<Double> amounts) {
		double total = 0;
		for (int i = 0; i < amounts.size(); i++) {
			total = total + amounts.get(i);
		}
		return total;
	}

	/**
	 * Fetches the user, works out the paid total as updateTabRow does, inflates a new row and
	 * inserts it after the existing rows.
	 */
	private void addTabRow(UserTab ut) {
		String shortName = new UserStore().findById(ut.getUserId()).getShortName();
		String fullName = new UserStore().findById(ut.getUserId()).getFullName();
		String status = getStatusText(ut);
		User user = new UserStore().findById(ut.getUserId());
		String imageUrl = user.getImageUrl();
		int userId = ut.getUserId();
        boolean vip = user.isVip();
        ArrayList<Double> amounts = getPaymentAmounts(userId, tabId);
		double paidFor;
		if (amounts.size() != 0) {
			if (amounts.size() > 1) {
				paidFor = sumAmounts(amounts);
			} else {
				paidFor = amounts.get(0);
			}
		} else {
			paidFor = 0;
		}
		View v = createRow(userId, shortName, status, imageUrl, paidFor,fullName,vip);
		// Rows go after the "add to tab" view at index 0, if it is still there.
		try {
			addView(v, rowViews.size() + 1);
		} catch (IndexOutOfBoundsException e) {
			// Reached when the index is past the child count, e.g. after removeCakeView: with two
			// rows and no cake view, index 3 throws and the row goes in at index 2.
			addView(v, rowViews.size());
			e.printStackTrace();
			ErrorLogger.log("Index out of bounds, view was not added to layout");
		}
		// Keyed by user-tab id so a later load finds this row and rebinds it instead of adding a
		// duplicate.
		rowViews.put(ut.getId(), v);
	}

	/**
	 * Pending wins over owner, so a pending owner shows the pending label; null means the row
	 * shows no status.
	 */
	private String getStatusText(UserTab ut) {

		if (ut.isPending()) {
			return getResources().getString(R.string.pending);
		} else if (ut.getUserId() == ownerId) {
			return getResources().getString(R.string.tab_owner);
		} else {
			return null;
		}
	}

	@SuppressWarnings("deprecation")
	private View createRow(final int userId, String shortName, String status,
			final String imageUrl, double paidFor,final String fullName,final boolean vip) {
		// bindRow sets the row's tag to the user id, which the click listener and refreshSelection
		// read back.
		View v = inflater.inflate(R.layout.friend_on_tab_row, null);
		bindRow(v, userId, shortName, status, paidFor, vip);

		final CircleImageView profileImageView = (CircleImageView) v
                .findViewById(R.id.profile_image);
        ImageView vipBordeImage = (ImageView) v.findViewById(R.id.vip_border);
        // VIP users get the separate border image; others get a 10-wide light grey border on the
        // circle itself.
        vipBordeImage.setVisibility(vip ? View.VISIBLE : View.GONE);
        if(!vip){
            profileImageView.setBorderColor(ContextCompat.getColor(context, R.color.light_grey));
            profileImageView.setBorderWidth(10);
        }
        ImageLoader.with(context).load(imageUrl).placeholder(R.drawable.accounticon).error(R.drawable.accounticon)
                .with(context).circleCrop().into(profileImageView);

        v.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {
				ViewTab vt = (ViewTab) getContext();
				int userId1 = (Integer) view.getTag();

				// The overlay is reset before either branch, so one tap both clears old state and
				// applies the new selection.
				vt.resetAvatarOverlay();
				// Tapping the selected row again deselects it and hides the overlay.
				if (selectedUserId == userId1) {
					selectedUserId = -1;
					avatarSelected = false;
					View overlay = vt.findViewById(R.id.avatar_overlay);
					overlay.setVisibility(View.GONE);
				} else {

					selectedUserId = userId1;
					avatarSelected = true;
					new ScreenTracker(vt).trackEvent("OpenTab","Avatar pressed");
					View overlay = vt.findViewById(R.id.avatar_overlay);
					TextView name = (TextView) overlay
							.findViewById(R.id.user_name);
					name.setText(fullName);
                    Button remove = (Button) overlay
                            .findViewById(R.id.remove_user_btn);
                    Button leave = (Button) overlay
                            .findViewById(R.id.leave_tab_btn);
                    // The owner never gets remove or leave; others get remove when removable, else
                    // leave unless the activity has disabled leaving.
                    if (selectedUserId != ownerId) {
                        if (removable) {
                            remove.setVisibility(View.VISIBLE);
                        }else{

                            if(!vt.isLeavingDisabled())leave.setVisibility(View.VISIBLE);
                        }
                    }
                        Animation a = AnimationUtils
                            .loadAnimation(vt, R.anim.slide_up_in);
                        CircleImageView selectedImageView = (CircleImageView) overlay
                                .findViewById(R.id.user_profile_image);
                        ImageView vipBorder = (ImageView) overlay.findViewById(R.id.vip_border);
                        if (!vip) {
                            selectedImageView.setBorderWidth(10);
                            selectedImageView.setBorderColor(ContextCompat.getColor(FriendOnTabView.this.context, R.color.light_grey));

                        } else {

                            vipBorder.setVisibility(View.VISIBLE);
                        }

                        // A null or empty URL loads the default account drawable directly.
                        if (imageUrl != null
                                && !imageUrl.isEmpty()) {
                            ImageLoader.with(vt).load(imageUrl).placeholder(R.drawable.accounticon).error(R.drawable.accounticon)
                                    .with(vt).circleCrop().into(selectedImageView);
                        } else {
                            ImageLoader.with(vt).load(R.drawable.accounticon).placeholder(R.drawable.accounticon)
                                    .with(vt).circleCrop().into(selectedImageView);
                        }

                        overlay.startAnimation(a);
                        overlay.setVisibility(View.VISIBLE);
				}
				// Runs after both branches so every row's circle matches the new selectedUserId.
				refreshSelection();
            }
        });
		return v;
	}

	public void refreshSelection() {
		for (View v : rowViews.values()) {
			ImageView overlay = (ImageView) v.findViewById(R.id.overlay);
			if ((Integer) v.getTag() == selectedUserId) {
				overlay.setImageResource(R.drawable.white_circle_selected_grey_bg);
			} else {
				overlay.setImageResource(R.drawable.white_circle_grey_bg);
			}
		}
	}

	public void setRemovable(boolean removable) {
		this.removable = removable;
	}

	private void bindRow(View v, int userId, String shortName, String status,
			double paidFor, boolean vip) {
		v.setTag(userId);
		TextView nameView = (TextView) v.findViewById(R.id.name);
		nameView.setText(shortName);
		TextView statusView = (TextView) v.findViewById(R.id.subtitle);
		statusView.setTypeface(FontManager.loadRegularTypeface(getContext()));
		ImageView overlay = (ImageView) v.findViewById(R.id.overlay);
		TextView paidForView = (TextView) v.findViewById(R.id.total_paid_amount);
		paidForView.setTypeface(FontManager.loadRegularTypeface(getContext()));
		RelativeLayout tick = (RelativeLayout) v.findViewById(R.id.payment_tick);
		if (userId == selectedUserId) {
			overlay.setImageResource(R.drawable.white_circle_selected_grey_bg);
		} else {
			overlay.setImageResource(R.drawable.white_circle_grey_bg);
		}

		// && binds tighter than ||, so the label hides when there is none or when the owner has
		// paid: an owner with 12.0 paid shows the amount and tick instead of the owner label.
		if (status == null || userId == ownerId && paidFor != 0) {
			statusView.setVisibility(View.GONE);
		} else {
			statusView.setText(status);
			statusView.setVisibility(View.VISIBLE);
		}

		// The amount and tick appear only for a nonzero total, formatted by
		// MoneyFormat.formatPounds.
		if (paidFor != 0) {
			paidForView.setVisibility(View.VISIBLE);
			tick.setVisibility(View.VISIBLE);
			DecimalFormat decimalFormat = MoneyFormat.formatPounds();
			paidForView.setText(decimalFormat.format(paidFor));
		} else {
			paidForView.setVisibility(View.GONE);
			tick.setVisibility(View.GONE);
		}
	}

	/**
	 * Returns the view only the first time; later calls return null so initView adds nothing.
	 */
	private View createAddToTabView() {
		if (addToTabView == null) {
			addToTabView = inflater.inflate(R.layout.add_to_tab_view, null);
			return addToTabView;
		} else {
			return null;
		}
	}

	public void removeCakeView() {
		// Looked up by tag, so a second call finds nothing and does nothing.
		View v = findViewWithTag("cake");
		if (v != null) {
			removeView(v);
		}
	}

}
