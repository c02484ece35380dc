/*
 * Lists integer resolution values, showing each as text in two text views. isKapViewFragment
 * decides which view is shown: the card-wrapped text when false, and the plain KVF text when true.
 * Tapping the card text passes the value to OnResolutionSelect. The holder only exposes its item
 * view, so child views are looked up on every bind and stored in adapter-level fields.
 */
package com.renrerel.common.ui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.renrerel.common.ui.R;
import com.renrerel.common.ui.listeners.OnResolutionSelect;

import java.util.ArrayList;

public class ResolutionListAdapter extends RecyclerView.Adapter<ResolutionListAdapter.ResolutionListHolder>
        implements View.OnClickListener {

    private Context mContext;
    private ArrayList<Integer> mList;
    private OnResolutionSelect onResolutionSelect;
    /**
     * These fields are overwritten on each bind and refer only to the most recently bound row.
     */
    TextView resolutionText, resolutionTextKvf;
    CardView cardView;
    private boolean isKapViewFragment;

    /**
     * The list must be non-null, since getItemCount reads its size without a check.
     */
    public ResolutionListAdapter(Context context, ArrayList<Integer> resolutionList, OnResolutionSelect onUserSelectListener,boolean isKapViewFragment) {
        this.mContext = context;
        this.mList = resolutionList;
        this.onResolutionSelect = onUserSelectListener;
        this.isKapViewFragment = isKapViewFragment;
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    @Override
    public void onBindViewHolder(@NonNull ResolutionListHolder holder, final int position) {

        resolutionText = holder.getItemView().findViewById(R.id.resolutionText);
        // The value is turned into plain text, so 480 shows as "480"; appending "" does not change
        // the result.
        resolutionText.setText(String.valueOf(mList.get(position))+"");

        resolutionTextKvf = holder.getItemView().findViewById(R.id.resolutionTextForKVF);
        resolutionTextKvf.setText(String.valueOf(mList.get(position))+"");

        cardView = holder.getItemView().findViewById(R.id.cardView);
        // Both branches set both views, so a recycled row always shows exactly one of the card and
        // the KVF text.
        if(isKapViewFragment){
            cardView.setVisibility(View.GONE);
            resolutionTextKvf.setVisibility(View.VISIBLE);
        }else{
            cardView.setVisibility(View.VISIBLE);
            resolutionTextKvf.setVisibility(View.GONE);
        }


        // Only resolutionText gets a listener here, and resolutionTextKvf has none in this method.
        // The click reads mList at the bound position when it happens.
        resolutionText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onResolutionSelect.onResolutionSelected(mList.get(position));
            }
        });
    }

    @NonNull
    @Override
    public ResolutionListHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        LayoutInflater inflater = LayoutInflater.from(viewGroup.getContext());
        View view = inflater.inflate(R.layout.resolution_list_item, viewGroup, false);
        ResolutionListHolder holder = new ResolutionListHolder(view);
        view.setTag(holder);
        return holder;
    }

    @Override
    public void onClick(View v) {

    }

    /**
     * The holder caches no child views; onBindViewHolder finds them each time.
     */
    public class ResolutionListHolder extends RecyclerView.ViewHolder {

        public ResolutionListHolder(@NonNull View itemView) {
            super(itemView);
        }

        public View getItemView() {
            return this.itemView;
        }
    }
}
