/*
 * Turns DrawerItem entries into drawer rows, inflating one layout per recycled view and caching
 * its sub-views in a holder kept as the view's tag. Each row shows one of three sections of that
 * layout: the account header, a section title or an icon-and-label item, chosen by the item's
 * accounts flag and icon id. The account header reads login state, user and domain from the
 * manager passed in at construction.
 */
package com.renrerel.mauui.drawer;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renrerel.android.baseklib.pojos.User;
import com.renrerel.android.baseklib.util.BaseKLibUtil;
import com.renrerel.android.baseklib.util.TypefaceManager;
import com.renrerel.mobile.android.maulib.api.interfaces.IMauManager;
import com.renrerel.mobile.android.mauui.R;

import java.util.List;

/**
 * 
 * Array Adapter to load the drawer items
 * 
 * 
 */
public class KPointDrawerAdapter extends ArrayAdapter<DrawerItem> {

	private Context mContext;
	private int mLayoutResourceID;
	private List<DrawerItem> mDrawerItemsList;
    private IMauManager mMauMgr;

    /**
     * context must be an Activity, because getView casts it to obtain a layout inflater.
     * ArrayAdapter keeps the same list, so items added or removed through the adapter also change
     * mDrawerItemsList.
     */
    public KPointDrawerAdapter(Context context, int layoutResourceID,
							   List<DrawerItem> drawerItemsList, IMauManager maumgr) {
		super(context, layoutResourceID, drawerItemsList);

		this.mContext = context;
		this.mDrawerItemsList = drawerItemsList;
		this.mLayoutResourceID = layoutResourceID;
        this.mMauMgr = maumgr;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

        Typeface robotoLight = TypefaceManager.getInstance(mContext.getAssets()).getRobotoLight();

		View item = convertView;
		DrawerItemHolder drawerHolder;

		if (item == null) {

			LayoutInflater inflater = ((Activity) mContext).getLayoutInflater();
			item = inflater.inflate(mLayoutResourceID, parent, false);

			drawerHolder = new DrawerItemHolder();

			drawerHolder.drawerHeader = (RelativeLayout) item
					.findViewById(R.id.drawer_header);
            // The header background depends only on the user's domain, so it is set once when the
            // view is inflated rather than on every bind.
            drawerHolder.drawerHeader.setBackgroundResource(BaseKLibUtil.getAccentColorForDomain(mMauMgr.getKPointConfig().getUser().getDomain()));
			drawerHolder.itemHeaderLayout = (LinearLayout) item
					.findViewById(R.id.drawer_item_header_layout);
			drawerHolder.itemLayout = (LinearLayout) item
					.findViewById(R.id.drawer_item_layout);
			
			drawerHolder.headerName = (TextView)item.findViewById(R.id.header_name);
			drawerHolder.headerId = (TextView)item.findViewById(R.id.header_id);
			drawerHolder.headerImage = (ImageView)item.findViewById(R.id.header_img);

			drawerHolder.itemHeaderTitle = (TextView) item
					.findViewById(R.id.drawer_item_header_title);
			drawerHolder.itemName = (TextView) item
					.findViewById(R.id.drawer_item_name);
			drawerHolder.itemIcon = (ImageView) item
					.findViewById(R.id.drawer_item_icon);

			// Storing the holder as the tag lets recycled views skip the findViewById lookups and
			// take the else branch instead.
			item.setTag(drawerHolder);

		} else {
			drawerHolder = (DrawerItemHolder) item.getTag();
		}
		
		drawerHolder.itemName.setTypeface(robotoLight);
        drawerHolder.itemHeaderTitle.setTypeface(robotoLight);
		DrawerItem dItem = (DrawerItem) this.mDrawerItemsList.get(position);

		// Each branch sets the visibility of all three sections, so a view recycled from another
		// kind of row never shows leftover sections.
		if(dItem.isAccountsItem()){
			drawerHolder.itemHeaderLayout.setVisibility(View.GONE);
			drawerHolder.itemLayout.setVisibility(View.GONE);
			drawerHolder.drawerHeader.setVisibility(View.VISIBLE);
			drawerHolder.headerName.setTypeface(robotoLight);
			drawerHolder.headerId.setTypeface(robotoLight);

			// When a user is logged in, the header shows the display name and email with a person
			// icon. Otherwise it shows the app name, the domain saved in preferences and the logo.
			if (mMauMgr.getKPointLoginMgr().isUserLoggedIn()){
				User loggedInUser = mMauMgr.getKPointSettingsMgr().getUser();
				drawerHolder.headerName.setText(loggedInUser.getDisplayname());
				drawerHolder.headerId.setText(loggedInUser.getEmail());
                drawerHolder.headerImage.setImageResource(R.drawable.ic_action_person);
			}
			else {
                drawerHolder.headerName.setText(R.string.app_name);
				drawerHolder.headerId.setText(mMauMgr.getKPointSettingsMgr().getDomainFromPrefs());
                drawerHolder.headerImage.setImageResource(R.drawable.ic_kpoint_logo_white);
			}			
		}
		else if (dItem.getImgResID() == 0) {
			// Icon id 0 marks a section header, as for items built by the accounts constructor
			// with a false flag; only the title text is shown.
			drawerHolder.itemHeaderLayout.setVisibility(View.VISIBLE);
			drawerHolder.itemLayout.setVisibility(View.GONE);
			drawerHolder.drawerHeader.setVisibility(View.GONE);
			drawerHolder.itemHeaderTitle.setText(dItem.getItemName());
			Log.d("Getview", "Passed4");
		} else {
			drawerHolder.itemHeaderLayout.setVisibility(View.GONE);
			drawerHolder.drawerHeader.setVisibility(View.GONE);
			drawerHolder.itemLayout.setVisibility(View.VISIBLE);
			// Any non-zero icon id is loaded as a drawable; an id that is not a drawable resource
			// throws Resources.NotFoundException.
			drawerHolder.itemIcon.setImageDrawable(item.getResources()
					.getDrawable(dItem.getImgResID()));
			drawerHolder.itemName.setText(dItem.getItemName());
			Log.d("Getview", "Passed5");

		}

		return item;
	}

	private static class DrawerItemHolder {
		RelativeLayout drawerHeader;		
		TextView itemName;
		TextView headerName;
		TextView headerId;
		TextView itemHeaderTitle;
		ImageView itemIcon;
		ImageView headerImage;
		LinearLayout itemHeaderLayout;
		LinearLayout itemLayout;
	}
}
