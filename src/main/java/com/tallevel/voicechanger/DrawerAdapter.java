/*
 * List adapter for the drawer. It binds each DrawerItem in the caller's list to a drawer_item row,
 * showing the icon, the title, an optional subtitle and an optional divider above. A row is hidden
 * by collapsing its views rather than by removing the item, so positions stay the same whether
 * items are visible or not.
 */
package com.tallevel.voicechanger;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.templa.voicechanger.R;

import java.util.ArrayList;

public class DrawerAdapter extends BaseAdapter {
    protected final Context context;
    /**
     * This is the caller's list, not a copy. Every element must be a DrawerItem because getView
     * casts it.
     */
    protected final ArrayList drawerItems;

    public DrawerAdapter(Context context, ArrayList drawerItems){
        this.context = context;
        this.drawerItems = drawerItems;
    }

    @Override
    public int getCount(){
        // Hidden items stay counted, so refreshDrawerItems can show them again
        return drawerItems.size();
    }

    @Override
    public Object getItem(int position){
        return drawerItems.get(position);
    }

    @Override
    public long getItemId(int position){
        // The position doubles as the ID, so IDs are not stable if the list is reordered.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent){
        // A recycled row is reused as it is, so every piece of view state below is set on each
        // call; otherwise a row could keep another item's text or visibility.
        View view = convertView != null ? convertView : LayoutInflater.from(context).inflate(R.layout.drawer_item, parent, false);
        DrawerItem item = (DrawerItem)drawerItems.get(position);

        ImageView icon = view.findViewById(R.id.drawerIcon);
        TextView title = view.findViewById(R.id.drawerTitle);
        TextView subtitle = view.findViewById(R.id.drawerSubtitle);
        icon.setImageResource(item.iconResId);
        title.setText(item.titleResId);
        // With a null subtitle, a recycled row keeps its old text, but that text never shows
        // because the view is set to GONE below.
        if (item.subtitleResId != null) subtitle.setText(item.subtitleResId);

        // A hidden item collapses all its views
        view.findViewById(R.id.drawerDivider).setVisibility(item.visible && item.dividerAbove ? View.VISIBLE : View.GONE);
        icon.setVisibility(item.visible ? View.VISIBLE : View.GONE);
        title.setVisibility(item.visible ? View.VISIBLE : View.GONE);
        subtitle.setVisibility(item.visible && item.subtitleResId != null ? View.VISIBLE : View.GONE);

        return view;
    }
}
