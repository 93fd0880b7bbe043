/*
 * Shows a grid of recently nearby users, leaving out given ids, and lets the user tap cells to
 * toggle each one in a multi-selection. setUsers must run before any tap: it registers this view
 * as the click listener, queries the store, builds the adapter and starts an empty
 * selectedUserIds. Each tap adds or removes the user's id and calls notifyDataSetChanged, so
 * getView redraws every visible cell's tick, tint and border from selectedUserIds. The selection
 * holds user ids and is public for callers to read.
 */
package com.peltevio.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import app.repository.UserStore;

import com.peltevio.R;
import com.peltevio.pojo.User;

import app.image.ImageLoader;

import de.hdodenhof.circleimageview.CircleImageView;

import android.support.v4.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

public class NearbyUsersGridView extends GridView implements AdapterView.OnItemClickListener {
    private UserGridAdapter adapter;
    /**
     * Null until setUsers runs; isSelectionEmpty counts null as empty.
     */
    public ArrayList<Integer> selectedUserIds;
    public NearbyUsersGridView(Context context) {
        super(context);
    }

    public NearbyUsersGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NearbyUsersGridView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setUsers(List<Integer> selectedIds) {
        setOnItemClickListener(this);
        List<User> nearbyUsers = new UserStore().findRecentNearbyExcluding(selectedIds);
        adapter = new UserGridAdapter(getContext(), nearbyUsers);
        setAdapter(adapter);
        // Each setUsers call starts a new, empty selection.
        selectedUserIds = new ArrayList<>();
    }

    public boolean isSelectionEmpty() {
        return this.selectedUserIds == null || this.selectedUserIds.isEmpty();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        User user = adapter.getUser(position);
        // First tap on a cell selects that user, a second tap deselects.
        if (selectedUserIds.contains(user.getId())) {
            selectedUserIds.remove(user.getId());
        } else {
            selectedUserIds.add(user.getId());
        }
        // Needed because getView, not the click, draws the selected look.
        adapter.notifyDataSetChanged();
    }

    private class UserGridAdapter extends BaseAdapter {

        private List<User> users;
        private LayoutInflater inflater;
        private Context context;

        @Override
        public Object getItem(int position) {
            return getUser(position);
        }

        public UserGridAdapter(Context context, List<User> users) {
            inflater = LayoutInflater.from(context);
            this.users = users;
            this.context = context;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            ViewHolder holder;
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.nearby_user_cell, parent, false);
                holder = new ViewHolder();
                holder.nameView = (TextView) convertView.findViewById(R.id.name);
                holder.profileImage = (CircleImageView) convertView.findViewById(R.id.profile_image);
                holder.vipOverlay = (ImageView) convertView.findViewById(R.id.vip_overlay);
                holder.selectedTick = (ImageView) convertView.findViewById(R.id.selected_tick);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.nameView.setText(users.get(position).getShortName());
            ImageLoader.with(context).load(users.get(position).getImageUrl())
                    .error(R.drawable.accounticon).placeholder(R.drawable.accounticon).into(holder.profileImage);

            // Selected: VIP badge hidden, 40% white tint, lavender border and tick shown.
            if (selectedUserIds.contains(users.get(position).getId())) {
                if (users.get(position).isVip()) {
                    holder.profileImage.setBorderColor(ContextCompat.getColor(context, android.R.color.transparent));
                }
                holder.vipOverlay.setVisibility(View.GONE);
                holder.profileImage.setColorFilter(ContextCompat.getColor(context, R.color.white_40));
                holder.profileImage.setBorderColor(ContextCompat.getColor(context, R.color.dusty_lavender));
                holder.selectedTick.setVisibility(View.VISIBLE);
            } else {
                // Unselected VIPs get a transparent border and the VIP badge; others a white
                // border and no badge.
                if (users.get(position).isVip()) {
                    holder.profileImage.setBorderColor(ContextCompat.getColor(context, android.R.color.transparent));
                    holder.vipOverlay.setVisibility(View.VISIBLE);
                } else {
                    holder.profileImage.setBorderColor(ContextCompat.getColor(context, R.color.white));
                    holder.vipOverlay.setVisibility(View.GONE);
                }
                // Clears any tint left from a selected binding of this recycled cell.
                holder.profileImage.setColorFilter(0);
                holder.selectedTick.setVisibility(View.GONE);
            }
            return convertView;
        }

        @Override
        public long getItemId(int position) {
            // Item ids are user ids, not positions.
            return users.get(position).getId();
        }

        public User getUser(int i) {
            return users.get(i);
        }

        @Override
        public int getCount() {
            return users.size();
        }
    }

    static class ViewHolder {
        TextView nameView;
        CircleImageView profileImage;
        ImageView vipOverlay;
        ImageView selectedTick;
    }
}
