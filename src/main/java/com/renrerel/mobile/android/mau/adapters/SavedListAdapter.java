/*
 * Shows each saved list name from arrayList as an expandable row whose body is a nested vertical
 * RecyclerView of that list's KPointContent items, looked up in kapsuleListMap by the row's name.
 * Expansion state lives in expandedFlags, indexed by row position. Tapping a closed name opens
 * that row and, through notifyDataSetChanged, rebinds every row so all others close. Each nested
 * list gets its own VegaKapsuleMiniTileAdapater with this adapter as its
 * IKapsuleTileAdapterListener, so a play request from a tile comes back to onPlayKapsule and is
 * forwarded to kapsuleListListener.
 */
package com.renrerel.mobile.android.mau.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.renrerel.android.baseklib.listeners.IKapsuleTileAdapterListener;
import com.renrerel.android.baseklib.pojos.Channel;
import com.renrerel.android.baseklib.pojos.KPointContent;
import com.renrerel.android.baseklib.pojos.Kapsule;
import com.renrerel.android.baseklib.pojos.Playlist;
import com.renrerel.android.baseklib.util.BaseKLibUtil;
import com.renrerel.common.ui.adapters.VegaKapsuleMiniTileAdapater;
import com.renrerel.common.ui.listeners.IKPointKapsuleListListener;
import com.renrerel.mobile.android.mau.R;
import com.renrerel.mobile.android.maulib.api.interfaces.IMauManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class SavedListAdapter extends RecyclerView.Adapter<SavedListAdapter.SavedListHolder> implements View.OnClickListener, IKapsuleTileAdapterListener {

    /**
     * Keyed by the list names held in arrayList; a name with no entry gets no tile adapter and no
     * count.
     */
    Map<String, List<KPointContent>> kapsuleListMap;
    private Context mContext;
    private IMauManager mauMgr;
    private VegaKapsuleMiniTileAdapater vegaKapsuleTileAdapter;
    /**
     * Per-position expanded state, read in onBindViewHolder and rewritten when a closed row is
     * opened.
     */
    List<Boolean> expandedFlags;
    protected IKPointKapsuleListListener kapsuleListListener;
    /**
     * Gives row order and row count: position i shows arrayList.get(i) and looks up its contents
     * under that same key.
     */
    private ArrayList<String> arrayList;

    public SavedListAdapter(Context context, IKPointKapsuleListListener kapsuleListListener, Map<String, List<KPointContent>> kapsuleListMap, ArrayList<String> arrayList)
    {
        this.mContext = context;
        this.kapsuleListMap = kapsuleListMap;
        this.arrayList = arrayList;
        // Seven flags are created, all false, and then the first is set true so the first list
        // starts expanded.
        expandedFlags = new ArrayList<>(7);
        for (int i = 0; i < 7; i++) {
            expandedFlags.add(i, false);
        }
        expandedFlags.set(0, true);

        this.kapsuleListListener = kapsuleListListener;
    }

    @Override
    public int getItemCount() {
        return arrayList.size();
    }

    @Override
    public void onShowContextMenu(View view, Kapsule kapsule, Bitmap bitmap, Channel channel, boolean isUserLoggedId, int position) {

    }

    @Override
    public void onShowHighlights(Kapsule kapsule, Channel mChannel) {

    }

    @Override
    public void onPlayPlayList(Playlist playlist) {

    }

    /**
     * Relays a tile's play request upward and tags it as SavedList whatever type the tile passed;
     * with no listener set, the tap is dropped.
     */
    @Override
    public void onPlayKapsule(Kapsule kapsule, int position, BaseKLibUtil.KapsuleListType type) {
        if (kapsuleListListener == null) {
            return;
        }
        kapsuleListListener.onPlayKapsule(kapsule, "dir", null, -1, null , null, position, false, -1,BaseKLibUtil.KapsuleListType.SavedList, null);
    }

    /**
     * Caches the row's views once at creation so each bind does not search the layout again.
     */
    public class SavedListHolder extends RecyclerView.ViewHolder {
        TextView nameText, countText;
        CardView countCard;
        RecyclerView kapsuleRecyclerView;
        ImageView expandImage;

        public SavedListHolder(@NonNull View itemView) {
            super(itemView);
            nameText = itemView.findViewById(R.id.savedListName);
            kapsuleRecyclerView = itemView.findViewById(R.id.savedListRecycleView);
            countText = itemView.findViewById(R.id.listCount);
            countCard = itemView.findViewById(R.id.countCardView);
            expandImage = itemView.findViewById(R.id.expandCollapsImageView);
        }

        public View getItemView() {
            return itemView;
        }

    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void onBindViewHolder(@NonNull SavedListHolder holder, @SuppressLint("RecyclerView") int position) {
        holder.nameText.setText(arrayList.get(position));

        // The click listener captures this bind's position; the next bind of this holder replaces
        // it with a fresh listener.
        holder.nameText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Closing only hides this row; opening resets every flag, marks this position and
                // rebinds all rows, so the previously open row closes and this row's arrow flips
                // to up in the branch below.
                if(holder.kapsuleRecyclerView.isShown()) {
                    holder.kapsuleRecyclerView.setVisibility(View.GONE);
                    holder.expandImage.setImageResource(R.drawable.ic_angle_down);
                }
                else {
                    // only one list is expanded at a time
                    holder.kapsuleRecyclerView.setVisibility(View.VISIBLE);
                    Collections.fill(expandedFlags, false);
                    expandedFlags.set(position, true);
                    notifyDataSetChanged();
                }

            }
        });

        // Visibility and arrow are set from the flag on every bind because a recycled holder may
        // still carry another row's state.
        if(expandedFlags.get(position)) {
            holder.kapsuleRecyclerView.setVisibility(View.VISIBLE);
            holder.expandImage.setImageResource(R.drawable.ic_angle_up);
        } else {
            holder.kapsuleRecyclerView.setVisibility(View.GONE);
            holder.expandImage.setImageResource(R.drawable.ic_angle_down);
        }

        if(kapsuleListMap.get(arrayList.get(position)) != null) {
            // A new tile adapter is built on each bind; the field keeps only the most recent one.
            vegaKapsuleTileAdapter = new VegaKapsuleMiniTileAdapater(mContext, kapsuleListMap.get(arrayList.get(position)), mauMgr, this);
            holder.countCard.setVisibility(View.VISIBLE);
            // Counts under ten get a leading zero: 3 items show as "03", while 12 items show as
            // "12".
            if(kapsuleListMap.get(arrayList.get(position)).size() < 10) {
                holder.countText.setText("0"+kapsuleListMap.get(arrayList.get(position)).size());
            } else {
                holder.countText.setText(""+kapsuleListMap.get(arrayList.get(position)).size());
            }
            holder.kapsuleRecyclerView.setAdapter(vegaKapsuleTileAdapter);
            holder.kapsuleRecyclerView.setLayoutManager(new LinearLayoutManager(mContext, RecyclerView.VERTICAL, false));
        }
    }

    @NonNull
    @Override
    public SavedListHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflated without attaching to the parent, since RecyclerView adds the view itself; the
        // holder is also stored as the view's tag.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.saved_list_tile_layout, parent, false);
        SavedListHolder itemRowHolder = new SavedListHolder(view);
        view.setTag(itemRowHolder);
        return itemRowHolder;
    }
}
