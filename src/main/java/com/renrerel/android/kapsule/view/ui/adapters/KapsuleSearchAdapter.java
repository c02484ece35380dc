/*
 * Shows search-in-kapsule results as RecyclerView tiles, each with a formatted relative offset and
 * the matched text rendered from HTML. Each holder looks up its two TextViews once, when it is
 * created. onBindViewHolder fills them and installs a click handler. The handler forwards the
 * position and the result object to the vismark listener as an unknown artifact type. A null list
 * shows no rows.
 */
package com.renrerel.android.kapsule.view.ui.adapters;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.renrerel.android.baseklib.core.KPointConfig;
import com.renrerel.android.baseklib.pojos.Kapsule;
import com.renrerel.android.basekvlib.interfaces.IKapsuleArtifactsManager;
import com.renrerel.android.basekvlib.pojos.SearchInKapsuleObject;
import com.renrerel.android.basekvlib.util.KapsuleViewUtil;
import com.renrerel.android.kapsule.view.ui.R;
import com.renrerel.android.kapsule.view.ui.listeners.IOnKapsuleVismarkClickedListener;

import java.util.List;

public class KapsuleSearchAdapter extends RecyclerView.Adapter<KapsuleSearchAdapter.SearchItemViewHolder> {

	private Context mContext = null;
	private Kapsule kapsule;
	/**
	 * May be null, in which case row clicks are ignored.
	 */
	private IOnKapsuleVismarkClickedListener listenr;
	private List<SearchInKapsuleObject> mList;
	private KPointConfig config;
	private Drawable themedShareDrawable;

	public KapsuleSearchAdapter(Context context, Kapsule kapsule, List<SearchInKapsuleObject> list, IOnKapsuleVismarkClickedListener l, KPointConfig config) {
		mContext = context;
		this.kapsule = kapsule;
		mList = list;
		this.config = config;
		this.listenr = l;
	}

	@Override
	public int getItemCount() {
		if(mList == null) {
			return 0;
		} else {
			return mList.size();
		}
	}

	@Override
	public void onBindViewHolder(KapsuleSearchAdapter.SearchItemViewHolder searchTileViewHolder, final int position) {
		final SearchInKapsuleObject searchObject = mList.get(position);
		// A null entry returns early, so a recycled holder keeps the text and click handler of the
		// row it last showed.
		if (null == searchObject) {
			return;
		}
		//set text
		String time = KapsuleViewUtil.getFormattedTime(searchObject.getRel_offset());
		searchTileViewHolder.relOffsetView.setText(time);
		String searchText = searchObject.getText();
		// Html.fromHtml renders any markup in the result text instead of showing raw tags.
		searchTileViewHolder.textView.setText(Html.fromHtml(searchText));

		// The handler is replaced on every bind and captures this row's position and object, so a
		// recycled view fires for its current row.
		searchTileViewHolder.getItemView().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (null == listenr) {
					return;
				}
				// Unlike the other adapters, this passes the search object itself, with
				// ArtifactUnknown as the type.
				listenr.onKapsuleArtifactClicked(position, IKapsuleArtifactsManager.KapsuleArtifactType.ArtifactUnknown, null, searchObject, false);
			}
		});
	}

	@Override
	public KapsuleSearchAdapter.SearchItemViewHolder onCreateViewHolder(ViewGroup parent, final int viewType) {
		View rowView = LayoutInflater.from(parent.getContext()).inflate(R.layout.search_inside_result_tile, parent, false);
		KapsuleSearchAdapter.SearchItemViewHolder searchTileViewHolder = new KapsuleSearchAdapter.SearchItemViewHolder(rowView);
		rowView.setTag(searchTileViewHolder);
		return searchTileViewHolder;
	}

	public class SearchItemViewHolder extends RecyclerView.ViewHolder {
		protected TextView textView, relOffsetView;

		public SearchItemViewHolder(final View itemView) {

			super(itemView);
			// Both child views are found once per holder, so binding does no view lookups.
			textView = (TextView) itemView.findViewById(R.id.kpoint_artifact_text);
			relOffsetView = (TextView) itemView.findViewById(R.id.kpoint_artifact_rel_offset);
		}

		public View getItemView() {
			return itemView;
		}
	}
}
