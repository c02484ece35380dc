package com.renrerel.mobile.android.mau.adapters;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.renrerel.android.baseklib.core.KPointConfig;
import com.renrerel.android.baseklib.core.KPointRESTClient;
import com.renrerel.android.baseklib.pojos.Kapsule;
import com.renrerel.android.baseklib.util.BaseKLibUtil;
import com.renrerel.android.baseklib.util.TypefaceManager;
import com.renrerel.android.basekvlib.interfaces.IKapsuleArtifactsManager;
import com.renrerel.android.basekvlib.pojos.SearchInKapsuleObject;
import com.renrerel.android.basekvlib.util.KapsuleViewUtil;
import com.renrerel.mobile.android.mau.R;
import com.renrerel.mobile.android.mau.fragments.KapsuleSearchListFragment;

import java.util.List;

/**
 * The Class KapsuleSearchAdapter.
 * 
 *         The KapsuleSearchAdapter is used for creating the list of Artifacts
 *         that are shown as result of a search operation within a Kapsule. This
 *         Adapter is implemented using the RecyclerView mechanism.
 */
public class KapsuleSearchAdapter extends
		RecyclerView.Adapter<KapsuleSearchAdapter.SearchTileViewHolder> {

	/**
	 * The SearchTileViewHolder class holds all information for an individual
	 * row of the Search List.
	 */
	public class SearchTileViewHolder extends RecyclerView.ViewHolder {
		
		/** The thumbnail image. */
		protected NetworkImageView thumbnailImage;
		
		/** The rel offset text. */
		protected TextView relOffsetText;
		
		/** The share button. */
		protected ImageView shareButton;
		
		/** The artifact text. */
		protected TextView artifactText;

		/**
		 * Instantiates a new search tile view holder.
		 *
		 * @param row the row
		 */
		public SearchTileViewHolder(View row) {
			super(row);
			thumbnailImage = (NetworkImageView) row
					.findViewById(R.id.kpoint_artifact_thumbnail_image);
			relOffsetText = (TextView) row
					.findViewById(R.id.kpoint_artifact_rel_offset);
			shareButton = (ImageView) row
					.findViewById(R.id.kpoint_artifact_share_imagebutton);
			artifactText = (TextView) row.findViewById(R.id.kpoint_artifact_text);
		}

		/**
		 * Gives the adapter the row itself, for the background colour and the row click listener.
		 */
		public View getItemView() {
			return itemView;
		}
	}

	/** A handle to the calling Activity context. */
	private Context mContext;

	/** The List of SearchInKapsuleObjects to show. */
	private List<SearchInKapsuleObject> mList;
	
	/** The artifactlistener. */
	private KapsuleSearchListFragment artifactlistener;
	
	/** The Kapsule in which the Search was performed. */
	private Kapsule kapsule;
	
	/** The KPoint app configuration object. */
	private KPointConfig config;
	
	/** The themed share drawable. */
	private Drawable themedShareDrawable;
	
	/**
	 * Instantiates a new kapsule search adapter.
	 *
	 * @param kapsule the kapsule
	 * @param ctx the ctx
	 * @param list the list
	 * @param artifactListener the artifact listener
	 * @param config the config
	 */
	public KapsuleSearchAdapter(Kapsule kapsule,Context ctx,
			List<SearchInKapsuleObject> list, KapsuleSearchListFragment artifactListener, KPointConfig config) {
		super();
		mContext = ctx;
		mList = list;
		artifactlistener = artifactListener;
		this.kapsule = kapsule;
		
		this.config = config;
		
		// Needs config.getUser() to be non-null. The share icon is tinted once, and that one
		// drawable is set on every row.
		int themeColour = mContext.getResources().getColor(BaseKLibUtil.getAccentColorForDomain(this.config.getUser().getDomain()));
		
		themedShareDrawable = BaseKLibUtil.getColoredDrawable(mContext, R.drawable.ic_action_share_white, 0, themeColour);
	}
	
	/* (non-Javadoc)
	 * @see androidx.recyclerview.widget.RecyclerView.Adapter#getItemCount()
	 */
	@Override
	public int getItemCount() {
		// A null list counts as empty, as it is after reset().
		return (mList != null ? mList.size() : 0);
	}
	
	/**
	 * Called to reset any Android specific object handles we may hold onto
	 * so that they can be garbage collected.
	 */
	public void reset() {
		// After this, rows must not be bound, because onBindViewHolder reads mList and mContext
		// without checks.
		mList = null;
		mContext = null;
		artifactlistener = null;
		kapsule = null;
		
		themedShareDrawable = null;
		
	}

	/* (non-Javadoc)
	 * @see androidx.recyclerview.widget.RecyclerView.Adapter#onBindViewHolder(androidx.recyclerview.widget.RecyclerView.ViewHolder, int)
	 */
	@Override
	public void onBindViewHolder(SearchTileViewHolder holder,
			final int position) {

		
		// A null entry returns early and leaves the holder showing whatever it held before.
		final SearchInKapsuleObject searchObject = mList.get(position);

		if (searchObject == null) {
			return;
		}

		TypefaceManager.getInstance(mContext.getAssets())
				.getRobotoLight();
		
		// Alternating backgrounds: even rows light gray, odd rows white. Both branches set a
		// colour, so recycled rows never keep the wrong one.
		if(position %2 == 0) {
			holder.getItemView().setBackgroundColor(mContext.getResources().getColor(R.color.lightestgray));
		} else {
			holder.getItemView().setBackgroundColor(mContext.getResources().getColor(android.R.color.white));
			
		}

		holder.thumbnailImage.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
		
		// The search icon is the fallback for artifact types not listed below. The icon is used
		// only when there is no thumbnail.
		int themedIconRes = R.drawable.ic_action_search;
		
		IKapsuleArtifactsManager.KapsuleArtifactType aType = KapsuleViewUtil.getArtifactTypeForArtifactTypeString(searchObject.getArtifact_type());
		
		
		// aType must be non-null, because a switch on a null enum throws NullPointerException.
		switch(aType) {
		case ArtifactPoll:
		case ArtifactQuestion:
			themedIconRes = R.drawable.kpoint_question_black;
			break;
		case ArtifactBookmark:
		case ArtifactSlide:
		case ArtifactAppshare:
		case ArtifactMOD:
			themedIconRes = R.drawable.kpoint_bookmark_black;
			
			break;
		
		case ArtifactComment:
			themedIconRes = R.drawable.kpoint_comments_black;
			
			break;
		case ArtifactTranscript:
			themedIconRes = R.drawable.kpoint_transcript_black;
			
			break;
		default:
			break;
		}
		
		ImageLoader mImageLoader = KPointRESTClient.getInstance()
				.getImageLoader();
		String imageUrl = searchObject.getThumbnail_url();
		// The literal string "null" is treated as missing, the same as null or empty.
		if (null != imageUrl && !imageUrl.equalsIgnoreCase("null")
				&& imageUrl.length() > 0) {
			
			holder.thumbnailImage.setImageUrl(imageUrl, mImageLoader);
		} else {
			
			// Clearing the URL keeps a recycled row from showing an earlier result's thumbnail.
			// The type icon is then set as the default image.
			holder.thumbnailImage.setImageUrl(null, mImageLoader);
			holder.thumbnailImage.setDefaultImageResId(themedIconRes);
		}

		String offsetTime = KapsuleViewUtil.getFormattedTime(searchObject.getRel_offset());
		// The relative offset is formatted as a time and prefixed with "@".
		holder.relOffsetText.setText("@" + offsetTime);
		
		holder.shareButton.setTag(searchObject);
		
		// The listener captures this bind's result and is replaced on rebind. The null check
		// covers clicks that arrive after reset() has cleared the listener.
		holder.shareButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				if(null == artifactlistener) {
					return;
				}
				
				artifactlistener.onShareKapsuleSearchResult(kapsule, searchObject);
				
				
			}
		});
		
		holder.shareButton.setImageDrawable(themedShareDrawable);
		// The share button is shown only when the domain allows external sharing.
		if(config.getKPointDomainPreferences().isExt_kapsule_sharing_flag()) {
			holder.shareButton.setVisibility(View.VISIBLE);
		}
		
		holder.getItemView().setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(null == artifactlistener) {
					return;
				}
				
				artifactlistener.onSelectSearchInKapObject(kapsule,searchObject);
			}
		});

		String text = searchObject.getText();
		// The result text is parsed as HTML, so markup in it renders as styling.
		holder.artifactText.setText(Html.fromHtml(text));
	
		
	}

	/* (non-Javadoc)
	 * @see androidx.recyclerview.widget.RecyclerView.Adapter#onCreateViewHolder(android.view.ViewGroup, int)
	 */
	@Override
	public SearchTileViewHolder onCreateViewHolder(ViewGroup parent,
			int viewType) {

		// create a new view
		View row = LayoutInflater.from(parent.getContext()).inflate(
				R.layout.kpoint_kapsule_highlight_view, parent, false);
		SearchTileViewHolder vh = new SearchTileViewHolder(row);

		row.setTag(vh);

		return vh;
	}

	/* (non-Javadoc)
	 * @see androidx.recyclerview.widget.RecyclerView.Adapter#getItemId(int)
	 */
	@Override
	public long getItemId(int position) {
		// IDs are positions, so an item's ID changes when the list shifts.
		return position;
	}

}
