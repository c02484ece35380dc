package com.renrerel.mobile.android.mau.adapters;

import android.app.Activity;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renrerel.android.animations.FadeInAnimation;
import com.renrerel.android.baseklib.core.KPointConfig;
import com.renrerel.android.baseklib.listeners.IKapsuleTileAdapterListener;
import com.renrerel.android.baseklib.pojos.Channel;
import com.renrerel.android.baseklib.pojos.KPointContent;
import com.renrerel.android.baseklib.pojos.KPointContent.KPointContentType;
import com.renrerel.android.baseklib.pojos.Kapsule;
import com.renrerel.android.baseklib.pojos.Playlist;
import com.renrerel.android.baseklib.util.BaseKLibUtil;
import com.renrerel.android.baseklib.util.BaseKLibUtil.KapsuleListType;
import com.renrerel.android.baseklib.util.TypefaceManager;
import com.renrerel.common.ui.listeners.IKPointKapsuleListListener;
import com.renrerel.common.ui.listeners.IShowKapsulesListListener;
import com.renrerel.common.ui.views.KapsuleListing;
import com.renrerel.mobile.android.mau.R;
import com.renrerel.mobile.android.mau.views.KapsuleTileView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * The Class KapsuleListAdapter.
 * 
 *         The KapsuleListAdapter is the Adapter that is responsible for
 *         showing a collection of KapsuleListings. Each KapsuleListing consists
 *         of a List of Kapsules, a list type or channel, a count and a label
 *         describing the list.
 */
public class KapsuleListAdapter extends BaseAdapter {
	
	private static final String TAG = KapsuleListAdapter.class.getName();
	
	/** List of Kapsule Listings to display. */
	private List<KapsuleListing> kapsuleListings;
	
	/** Handle to the calling Activity. */
	private Activity mContext;
	
	/** Handle to the KPointConfig app configuration object. */
	private KPointConfig config;
	
	/**
	 * Tinted once in the constructor and shared by every channel row, and by any list type that
	 * has no icon of its own.
	 */
	private Drawable themedChannelDrawable;
	
	/**
	 * Accent colour for the user's domain. It tints every list-type icon.
	 */
	private int themeColour;
	
	/** Listener used in case any user actions are desired by the individual Tiles of the List Adapter. */
	private IKapsuleTileAdapterListener kapTileAdapterListener;
	
	/** Listener passed on to the individual Tiles of the List Adapter. */
	private IKPointKapsuleListListener kapsuleListListener;
	
	/** The channel of the most recently added listing, if any. */
	private Channel isChannelList = null;
	
	/**
	 * Instantiates a new Kapsule List Adapter.
	 *
	 * @param ctx the Activity context of the object using this adapter
	 * @param config the KPoint configuration object
	 * @param tileAdapterListener the listener used with individual Tiles in the List of Kapsules
	 * @param kapListListener the listener passed on to the individual Tiles
	 */
	public KapsuleListAdapter(Activity ctx, KPointConfig config, IKapsuleTileAdapterListener tileAdapterListener, IKPointKapsuleListListener kapListListener) {
		super();
		
		mContext = ctx;
		this.config = config;
		kapTileAdapterListener = tileAdapterListener;
		kapsuleListListener = kapListListener;
		kapsuleListings = new ArrayList<KapsuleListing>();
		
		// Needs config.getUser() to be non-null. The accent colour resource is chosen by the
		// user's domain.
		themeColour = mContext.getResources().getColor(BaseKLibUtil.getAccentColorForDomain(this.config.getUser().getDomain()));
		
		themedChannelDrawable = BaseKLibUtil.getColoredDrawable(mContext, R.drawable.kpoint_channel, 0, themeColour);
	}
	
	/**
	 * A null list type marks a channel listing, so it gets the channel icon. Each matched type
	 * builds a new tinted drawable per call, and getView calls this on every bind.
	 */
	private Drawable getListTypeDrawable(KapsuleListType listType) {
		if(listType == null) {
			return themedChannelDrawable;
		} else 
			if (listType.equals(KapsuleListType.Recent)){
			return BaseKLibUtil.getColoredDrawable(mContext, R.drawable.kpoint_recent, 0, themeColour);
		} else if (listType.equals(KapsuleListType.Popular)) {
			return BaseKLibUtil.getColoredDrawable(mContext, R.drawable.kpoint_popular, 0, themeColour);
		} else if (listType.equals(KapsuleListType.Recommended)) {
			return BaseKLibUtil.getColoredDrawable(mContext, R.drawable.kpoint_recommended, 0, themeColour);
		} else if (listType.equals(KapsuleListType.Featured)) {
			return BaseKLibUtil.getColoredDrawable(mContext, R.drawable.kpoint_featured, 0, themeColour);
		} else if (listType.equals(KapsuleListType.Trending)) {
			return BaseKLibUtil.getColoredDrawable(mContext, R.drawable.kpoint_featured, 0, themeColour);
		} else {
			return themedChannelDrawable;
		}
		
		
	}
	
	/**
	 * Checks if is added channel to list.
	 *
	 * @param channel the channel to check
	 * @return true, if is added channel to list
	 */
	private boolean isAddedChannelToList(Channel channel) {
		// Channels match by name through TextUtils.equals, so two null names count as equal.
		// Listings without a channel are skipped, and a null channel never matches.
		synchronized (kapsuleListings) {
			for(KapsuleListing kl: kapsuleListings) {
				if(kl.getChannel() == null) {
					continue;
				}
				if(null != channel && TextUtils.equals(channel.getName(), kl.getChannel().getName())) {
					return true;
				}
			}
			
			return false;
		}
	}
	
	/**
	 * Checks if is added type to list.
	 *
	 * @param type the type to check
	 * @return true, if is added type to list
	 */
	private boolean isAddedTypeToList(KapsuleListType type) {
		// Enum constants compare by identity. Callers pass only non-null types, because a null
		// would match every channel listing.
		synchronized (kapsuleListings) {
			for(KapsuleListing kl: kapsuleListings) {
				if(type == kl.getListType()) {
					return true;
				}
			}
			
			return false;
		}
	}
	
	/** A simple view holder container to hold all the UI Elements on each instance of the KapsuleListView. */
	private static class ViewHolder {
		
		/** The list type text. */
		TextView listTypeText;
		
		/** The load more kapsules button. */
		Button loadMoreButton;
		
		/** The text explaining that there were no Kapsules for this list. */
		TextView emptyText;
		
		/** The tile container. */
		LinearLayout tileContainer;
	}
	
	/**
	 * Update kapsule list.
	 *
	 * @param item the item
	 * @param kapListing the kap listing
	 */
	private void updateKapsuleList(ViewHolder item, KapsuleListing kapListing) {
		
		// Typed listings use "dir" and pass no channel to tiles. Only channel listings (null list
		// type) use "ch" and pass their channel.
		Channel channel = null;
		String listKind = "dir";
		
		if(kapListing.getListType() == null) {
			listKind = "ch";
			channel = kapListing.getChannel();
		}
		
		// The row holds a fixed pool of tiles. The first min(tiles, items) are filled and the rest
		// hidden. For example, with 3 items and 10 tiles, tiles 0–2 show and 3–9 are GONE. Items
		// beyond the pool are not shown.
		for(int i =0 ; i < item.tileContainer.getChildCount(); i++) {
			
			KapsuleTileView tile = (KapsuleTileView) item.tileContainer.getChildAt(i);
			
			if(i < kapListing.getKapsules().size()) {
				
				KPointContent content = kapListing.getKapsules().get(i);
				
				// A PLAYLIST-type item may be either a Kapsule or a Playlist object, and
				// instanceof picks the matching refresh overload. Every other type is cast to
				// Kapsule.
				if(content.getType().equalsType(KPointContentType.PLAYLIST)) {
					if(content instanceof Kapsule) {
						Kapsule kapsule = (Kapsule)kapListing.getKapsules().get(i);
						
						tile.setVisibility(View.VISIBLE);
						tile.refreshKapsuleTileView(kapsule, listKind, channel);
					} else {
						Playlist playlist = (Playlist)kapListing.getKapsules().get(i);
						
						tile.setVisibility(View.VISIBLE);
						tile.refreshKapsuleTileView(playlist, listKind, channel);
					}
					
				} else {
					Kapsule kapsule = (Kapsule)kapListing.getKapsules().get(i);
					
					tile.setVisibility(View.VISIBLE);
					tile.refreshKapsuleTileView(kapsule, listKind, channel);
					
				}
				
				
			} else {
				tile.setVisibility(View.GONE);
				 	
			}
			
		}
	}
	
	
	/* (non-Javadoc)
	 * @see android.widget.Adapter#getCount()
	 */
	@Override
	public int getCount() {
		
		if(kapsuleListings == null) {
			return 0;
		}
		
		// Uses the same lock as the add-and-sort in setDataSetChanged, so the size is never read
		// mid-sort.
		synchronized (kapsuleListings) {
			
			if(kapsuleListings == null) {
				return 0;
			}
			return kapsuleListings.size();
			
		}
		
	}

	/* (non-Javadoc)
	 * @see android.widget.Adapter#getItem(int)
	 */
	@Override
	public Object getItem(int position) {
		
		if(kapsuleListings == null) {
			
			return null;
		}
		
		return kapsuleListings.get(position);
	}

	/* (non-Javadoc)
	 * @see android.widget.Adapter#getItemId(int)
	 */
	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Gets the kapsule listings on wtw.
	 *
	 * @return the kapsule listings on wtw
	 */
	public List<KapsuleListing> getKapsuleListingsOnWTW() {
		// Returns the adapter's own list object, so changes made through it show up in the
		// adapter.
		return kapsuleListings;
	}

	/* (non-Javadoc)
	 * @see android.widget.Adapter#getView(int, android.view.View, android.view.ViewGroup)
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		KapsuleListing kapListing = null;
		
		if(null != kapsuleListings ) {
			kapListing = kapsuleListings.get(position);
		}
		
		// A final copy lets the click listeners below capture this row's listing.
		final KapsuleListing kapList = kapListing;
		
		List<? extends KPointContent> kapsulesList = (kapListing == null?null:kapListing.getKapsules());
		
		View row = convertView;
		ViewHolder holder = null;
		// Only new rows are inflated and filled with tiles. Recycled rows reuse the holder from
		// the tag, so every field below is set again on each bind.
		if (null == row) {
			Log.v(TAG, "getView#creating new row...");
			
			// After reset() there is no context to inflate with, so null is returned.
			if(mContext == null) {
				return row;
			}
			
			LayoutInflater inflater = (LayoutInflater) mContext
					.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
			row = inflater
					.inflate(R.layout.kpoint_list_view_mini, parent, false);
			holder = new ViewHolder();
			
			holder.listTypeText = (TextView) row.findViewById(R.id.kpoint_list_type);
			
			holder.loadMoreButton = (Button) row.findViewById(R.id.kpoint_load_more_kapsules_btn);
			
			holder.tileContainer = (LinearLayout) row.findViewById(R.id.kpoint_scroll_view_layout);
			
			holder.emptyText = (TextView) row.findViewById(R.id.kpoint_kapsules_list_empty);
			
			// Ten tiles per row, all starting GONE. updateKapsuleList shows as many as the listing
			// has, so a row never shows more than 10 items.
			for(int i = 0 ; i < 10; i++) {
				KapsuleTileView tileView = new KapsuleTileView(mContext, null, kapTileAdapterListener, kapsuleListListener, null, null, config);
				
				holder.tileContainer.addView(tileView);
				
				tileView.setVisibility(View.GONE);;
			}
			
			row.setTag(holder);
		} else {
			holder = (ViewHolder) row.getTag();
		}
		
		// After reset() the listings are null and the row is returned unbound.
		if(null == kapsuleListings) {
			return row;
		}
		
		Typeface rl= TypefaceManager.getInstance(mContext.getAssets()).getRobotoLight();
		
		holder.loadMoreButton.setText("");
		
		holder.loadMoreButton.setTypeface(rl);
		
		if(kapListing.getListType() != null) {
			holder.listTypeText.setText(BaseKLibUtil.toTitleCase(kapListing.getListType().toString()));
			holder.listTypeText.setCompoundDrawablesWithIntrinsicBounds(getListTypeDrawable(kapListing.getListType()), null, null, null);
			
			// Listeners are replaced on each bind because rows are recycled. The Activity must
			// implement IShowKapsulesListListener for the cast to succeed.
			holder.loadMoreButton.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					((IShowKapsulesListListener) mContext).showKapsuleListing(kapList.getListType());
				}
			});
		} else {
			
			holder.listTypeText.setText(BaseKLibUtil.toTitleCase(kapListing.getNameNotofTypeKapList()));
			holder.listTypeText.setCompoundDrawablesWithIntrinsicBounds(getListTypeDrawable(kapListing.getListType()), null, null, null);
			
			// For a channel listing the list type is null, so the listing's name identifies which
			// channel to open.
			holder.loadMoreButton.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					((IShowKapsulesListListener) mContext).showChannelListing(kapList.getListType(), kapList.getNameNotofTypeKapList());
				}
			});
		}
		
		
		holder.listTypeText.setTypeface(rl);
		
		// The listing's kapsule list must be non-null. An empty one shows the empty text and hides
		// the load-more button.
		if(kapsulesList.size() == 0) {
			holder.emptyText.setVisibility(View.VISIBLE);
			holder.loadMoreButton.setVisibility(View.GONE);
		} else {
			holder.emptyText.setVisibility(View.GONE);
			holder.loadMoreButton.setVisibility(View.VISIBLE);
		}
		
		updateKapsuleList(holder, kapListing);
		
		// Runs on every bind, recycled rows included.
		new FadeInAnimation(row).setDuration(500).animate();
		
		return row;
	}

	/**
	 * Called to reset handles to pieces of Android specific objects
	 *  to release them for garbage collection.
	 */
	public void reset() {
		// Clearing before dropping the reference also empties the list for anyone holding it from
		// getKapsuleListingsOnWTW. Once this runs, the adapter must not receive new listings,
		// since the lock object is gone.
		if(kapsuleListings != null) {
			kapsuleListings.clear();
		}
		kapsuleListings = null;
		
		kapTileAdapterListener = null;
		
		isChannelList = null;
		
		kapsuleListListener = null;
		
		mContext = null;
		
		config = null;
		
		themedChannelDrawable = null;
		
	}

	/**
	 * Call this to add a new listing of Kapsules. Nothing is added if a
	 * listing of the same list type or of the same channel is already present.
	 * After adding, the listings are sorted by their sort order token.
	 * 
	 * @param listType
	 *            the list type
	 * @param noOfLists
	 *            the no of lists
	 * @param kapsules
	 *            the kapsules
	 * @param nameOfType
	 *            the name of type
	 * @param kapChannel
	 *            the channel of the listing, if any
	 */
	public void setDataSetChanged(final KapsuleListType listType, int noOfLists, List<? extends KPointContent> kapsules, String nameOfType, Channel kapChannel) {
		
		// A duplicate is dropped silently when the same non-null type or the same channel name is
		// already listed.
		if(listType != null && isAddedTypeToList(listType)) {
			return;
		}
		
		if(kapChannel != null && isAddedChannelToList(kapChannel)) {
			return;
		}
		
		isChannelList = kapChannel;
		
		synchronized (kapsuleListings) {
			Log.d(TAG,"setDataSetChanged#Listing: " + kapsuleListings + ", ListType: " + listType+ " , channel: " + kapChannel);
			// This method does not call notifyDataSetChanged(), so the caller must refresh the
			// view.
			kapsuleListings.add(new KapsuleListing(listType, noOfLists, kapsules, nameOfType, isChannelList));

			// Now sort the listings on the basis of sort order token
			Collections.sort(kapsuleListings, new Comparator<KapsuleListing>() {
				
				@Override
				public int compare(KapsuleListing lhsKapListing,
						KapsuleListing rhsKapListing) {
					
					// The order is ascending by sort order token.
					if(lhsKapListing.getSortOrderToken() == rhsKapListing.getSortOrderToken()) {
						return 0;
					} else if(lhsKapListing.getSortOrderToken() > rhsKapListing.getSortOrderToken()) {
						return 1;
					} else {
						return -1;
					}
				}
			});
		}
	}
	
	
}
