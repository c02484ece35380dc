/*
 * Adapts SettingsItem entries for the ItemsAdapter base class. createItemView inflates
 * settings_list_item and stores a ViewHolder with its three text views as the view's tag.
 * bindItemView reads that tag back and fills the views, so it relies on views made by
 * createItemView. An empty section title removes the header with GONE, while an empty title or
 * subtitle uses INVISIBLE, which keeps its space in the row.
 */
package com.renrerel.common.ui.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.renrerel.android.baseklib.ui.ItemsAdapter;
import com.renrerel.android.baseklib.ui.Views;
import com.renrerel.android.baseklib.util.TypefaceManager;
import com.renrerel.common.ui.R;
import com.renrerel.common.ui.views.SettingsItem;

import java.util.List;

public class SettingsListAdapter extends ItemsAdapter<SettingsItem> {
    Context context;

    /**
     * The holder is stored as the view tag so each bind can skip the view lookups.
     */
    private static class ViewHolder {
        TextView sectionTitleView;
        TextView itemTitleView;
        TextView itemSubtitleView;
    }


    public SettingsListAdapter(Context context, List<SettingsItem> recycleItem) {
        super(context);

        this.context = context;
        setItemsList(recycleItem);
    }

    @Override
    protected void bindItemView(SettingsItem item, int position, View view) {
        // The cast assumes that the view was created by createItemView, which sets this tag.
        ViewHolder holder = (ViewHolder) view.getTag();

        Typeface robotoLightTypeface = TypefaceManager.getInstance(context.getAssets()).getRobotoLight();

        holder.sectionTitleView.setTypeface(robotoLightTypeface);
        // Each view is made visible again before its check, so a recycled row hidden for an
        // earlier item does not stay hidden.
        holder.sectionTitleView.setVisibility(View.VISIBLE);
        // The getter must return non-null, or equalsIgnoreCase is called on null.
        if(item.getmSectionTitle().equalsIgnoreCase(""))
            holder.sectionTitleView.setVisibility(View.GONE);
        else
            holder.sectionTitleView.setText(item.getmSectionTitle());

        holder.itemTitleView.setVisibility(View.VISIBLE);
        holder.itemTitleView.setTypeface(robotoLightTypeface);
        if(item.getmSettingsItemTitle().equalsIgnoreCase(""))
            holder.itemTitleView.setVisibility(View.INVISIBLE);
        else
            holder.itemTitleView.setText(item.getmSettingsItemTitle());

        holder.itemSubtitleView.setVisibility(View.VISIBLE);
        holder.itemSubtitleView.setTypeface(robotoLightTypeface);
        if(item.getmSettingsItemSubTitle().equalsIgnoreCase(""))
            holder.itemSubtitleView.setVisibility(View.INVISIBLE);
        else
            holder.itemSubtitleView.setText(item.getmSettingsItemSubTitle());
    }

    @Override
    protected View createItemView(SettingsItem item, int position, ViewGroup parent, LayoutInflater layoutInflater) {

        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        // The view is inflated without attaching it, and the parent's context is used for the
        // inflater.
        View view = inflater.inflate(R.layout.settings_list_item, parent, false);
        ViewHolder holder = new ViewHolder();
        holder.sectionTitleView = Views.find(view, R.id.settings_section_title);
        holder.itemTitleView = Views.find(view, R.id.settings_item_title);
        holder.itemSubtitleView = Views.find(view, R.id.settings_item_subtitle);
        view.setTag(holder);
        return view;
    }
}
