/*
 * Binds a list of NavDrawerItemModel entries to drawer rows in two visual styles. Each item's
 * getType value is its view type, which selects the row layout. A recycled row keeps its child
 * views in a ViewHolder stored as the view tag, so binding skips repeated lookups. Title, icon and
 * an optional badge bitmap are set on every bind.
 */
package com.dalvelio.launcher2.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalvelio.launcher2.R;
import com.dalvelio.launcher2.models.NavDrawerItemModel;

import java.util.List;

public class NavDrawerListAdapter extends BaseAdapter {

    /**
     * View type values must stay in 0 to TYPE_MAX_COUNT - 1, because the list's recycler expects
     * types below the count from getViewTypeCount.
     */
    public static final int TYPE_ITEM = 0;
    public static final int TYPE_ITEM_WHITE = 1;
    public static final int TYPE_MAX_COUNT = TYPE_ITEM_WHITE + 1;
    private final Context context;
    private final List<NavDrawerItemModel> navDrawerItems;
    private final LayoutInflater inflater;

    public NavDrawerListAdapter(final Context context, final List<NavDrawerItemModel> navDrawerItems) {
        this.context = context;
        this.navDrawerItems = navDrawerItems;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return navDrawerItems.size();
    }

    @Override
    public int getViewTypeCount() {
        return TYPE_MAX_COUNT;
    }

    @Override
    public int getItemViewType(int position) {
        // Comes from the item itself; a value other than 0 or 1 makes getLayoutForViewType throw
        // when that row is inflated.
        return ((NavDrawerItemModel) getItem(position)).getType();
    }

    @Override
    public Object getItem(int position) {
        return navDrawerItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids shift when items are inserted or removed.
        return position;
    }

    private int getLayoutForViewType(int type) {
        int layout;
        switch (type) {
        case TYPE_ITEM:
            layout = R.layout.nd_list_item;
            break;
        case TYPE_ITEM_WHITE:
            layout = R.layout.nd_list_item_light;
            break;
        default:
            throw new IllegalArgumentException("Unsupported type '" + type + "'");
        }
        return layout;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;
        ViewHolder viewHolder;
        final int type = getItemViewType(position);

        // The list passes a convertView only from a row of the same view type, so its tag holds a
        // ViewHolder for the matching layout.
        if (v == null) {
            // Inflated without a parent; the list attaches the returned view itself.
            v = inflater.inflate(getLayoutForViewType(type), null);
            viewHolder = new ViewHolder();
            v.setTag(viewHolder);
            viewHolder.titleView = (TextView) v.findViewById(R.id.title);
            viewHolder.iconView = (ImageView) v.findViewById(R.id.icon);
            viewHolder.badgeView = (ImageView) v.findViewById(R.id.badge);
        } else {
            viewHolder = (ViewHolder) v.getTag();
        }

        final NavDrawerItemModel navDrawerItem = navDrawerItems.get(position);
        viewHolder.titleView.setText(context.getString(navDrawerItem.getTitleId()));
        viewHolder.iconView.setImageResource(navDrawerItem.getIconId());
        final NavDrawerItemModel.BadgeCreator badgeCreator = navDrawerItem.getBadgeCreator();
        // Without a creator the badge is set to null, so a recycled row does not keep the previous
        // item's badge. createBadge runs again on each bind.
        viewHolder.badgeView.setImageBitmap(badgeCreator != null ? badgeCreator.createBadge() : null);

        return v;
    }

    static class ViewHolder {
        public TextView titleView;
        public ImageView iconView;
        public ImageView badgeView;

        private ViewHolder() {
        }
    }
}
