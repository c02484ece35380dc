/*
 * Moves Kapsule and NotificationObject records between these objects and the app's content
 * provider, using the ContentResolver of the KPointConfig application context. Insert methods
 * flatten an object into ContentValues keyed by column name. Read methods query with the
 * provider's column arrays and turn each cursor row back into an object through the two private
 * construct methods, which read columns by position. Delete and update build a content URI from a
 * kapsule id, a NID or a notification title, or use the bare table URI when everything is
 * targeted, and only log the number of rows changed. Apart from the log tag, no state is shared:
 * each call gets its own resolver and cursor.
 */
package com.renrerel.android.baseklib.helpers;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.util.Log;

import com.renrerel.android.baseklib.core.KPointConfig;
import com.renrerel.android.baseklib.pojos.KPointContent;
import com.renrerel.android.baseklib.pojos.Kapsule;
import com.renrerel.android.baseklib.pojos.NotificationObject;
import com.renrerel.android.baseklib.util.BaseKLibUtil;

import java.util.ArrayList;
import java.util.List;

public class CPHelper {

	private static final String TAG = CPHelper.class.getName();

	/**
	 * private API; constructs Kapsule object from result set pointed by cursor
	 * @param cursor
	 * @return Kapsule object
	 */
	private static Kapsule constructKapsule(Cursor cursor) {
		// Reads whatever row the cursor currently points at, so the caller must position it first.
		// Column 0 is skipped and columns 1 to 36 are read by fixed index, so they must line up
		// with KPointContentProvider.kapsuleColumns used in the queries; reordering that array
		// shifts every field.
		Kapsule kapsule = null;
		if(cursor == null) {
			Log.e(TAG, "constructKapsule : cursor is null, returning..");
			return kapsule;
		}
		kapsule = new Kapsule();
		kapsule.setKapsule_id(cursor.getString(1));
		// Boolean columns are stored as integers and any value above zero counts as true, so 1
		// gives true and 0 or a negative value gives false.
		kapsule.setDownloaded_flag(cursor.getInt(2) > 0);
		kapsule.setDownloadToken(cursor.getString(3));
		kapsule.setChecksum(cursor.getString(4));
		kapsule.setView_count(cursor.getInt(5));
		kapsule.setPublished_duration(cursor.getInt(6));
		kapsule.setDisplayname(cursor.getString(7));
		kapsule.setDescription(cursor.getString(8));
		kapsule.setTime_created(cursor.getString(9));
		kapsule.setOwner_displayname(cursor.getString(10));
		// rating count and ratings are read but not kept
		cursor.getInt(11);
		cursor.getDouble(12);
		kapsule.setSize_mb(cursor.getDouble(13));
		kapsule.setOwner_name(cursor.getString(14));
		kapsule.setThumbnail_url(cursor.getString(15));
		kapsule.setShare_url(cursor.getString(16));
		kapsule.setStatus(cursor.getString(17));
		kapsule.setApi_url(cursor.getString(18));
		kapsule.setUrl(cursor.getString(19));
		kapsule.setOfflineHLSUrl(cursor.getString(20));
		kapsule.setBookmarks_url(cursor.getString(21));
		kapsule.setDownload_timestamp(cursor.getLong(22));
		kapsule.setPublished_flag(cursor.getInt(23) > 0);
		kapsule.setHas_transcript(cursor.getInt(24) > 0);
		kapsule.setExpiry_counter(cursor.getInt(25));
		kapsule.setExpiry_update_ts(cursor.getLong(26));
		kapsule.setKapsule_downloader(cursor.getString(27));
		kapsule.setKapsule_service_domain(cursor.getString(28));
		kapsule.setApp_version(cursor.getInt(29));
		kapsule.setIsUpcomingExpiryNotificationShown(cursor.getInt(30) > 0);
		kapsule.setOfflineHLSKey(cursor.getString(31));
		kapsule.setShowTranscriptFlag(cursor.getInt(32) > 0);
		kapsule.setHLSMasterURL(cursor.getString(33));
		kapsule.setResolution(cursor.getString(34));
		kapsule.setLike_count(cursor.getInt(35));
		kapsule.setApi_prefix(cursor.getString(36));
		return kapsule;
	}

	/**
	 * private API; constructs NotificationObject object from result set pointed by cursor
	 * @param cursor
	 * @return NotificationObject object
	 */
	private static NotificationObject constructNotification(Cursor cursor) {
		// Columns 1 to 7 are read by position and must match the order of
		// KPointContentProvider.kpointNotificationsColumns used in the query.
		NotificationObject notificationObject = null;
		if(cursor == null) {
			Log.e(TAG, "constructNotification : cursor is null, returning..");
			return notificationObject;
		}
		notificationObject = new NotificationObject();
		notificationObject.setType(cursor.getString(1));
		notificationObject.setApiUrl(cursor.getString(2));
		notificationObject.setTitle(cursor.getString(3));
		notificationObject.setDescription(cursor.getString(4));
		notificationObject.setChannel_name(cursor.getString(5));
		notificationObject.setChannel_id(cursor.getString(6));
		long nid = cursor.getLong(7);
		// The NID is read as a long and narrowed to int, so values outside the int range wrap; for
		// example, 4294967301 becomes 5.
		notificationObject.setNID((int)nid);
		return notificationObject;
	}

	/**
	 * API to delete an entry in Kapsule Content Provider given its kapsule_id
	 * if deleteAll is true then kapsule_id parameter will be ignored
	 * @param String kapsule_id
	 * @param boolean deleteAll
	 */
	public static void deleteKapsuleProvider(String kapsule_id, boolean deleteAll, KPointConfig kPointConfig) {
		// With deleteAll the bare table URI targets every row. Otherwise the id is appended as a
		// path segment, so id abc gives .../kapsule/abc, and a null id gives .../kapsule/null.
		String uri = "";
		if(deleteAll) {
			uri = "content://com.renrerel.android.provider/kapsule";
		} else {
			uri = "content://com.renrerel.android.provider/kapsule/" + kapsule_id;
		}
		int noOfRows = kPointConfig.getApplicationContext().getContentResolver().delete(Uri.parse(uri), null, null);
		// A count of zero is only logged. Nothing is thrown or returned, so callers cannot tell
		// whether the row existed.
		if (noOfRows == 0) {
			Log.i(TAG, "deleteKapsuleProvider: Failed to remove " + ((deleteAll) ? "all" : kapsule_id));
		} else {
			Log.i(TAG, "deleteKapsuleProvider: removed successfully " + ((deleteAll) ? "all entries" : kapsule_id));
		}
	}

	/**
	 * API to delete an entry in NotificationsContent Provider given its unique NID
	 * if deleteAll is true then nid parameter will be ignored
	 * @param int nid
	 * @param boolean deleteAll
	 */
	public static void deleteNotificationsProviderByNID(int nid, boolean deleteAll, KPointConfig kPointConfig) {
		// The path segment here is the integer NID, so 42 gives .../notifications/42. Read and
		// update, by contrast, address notifications by title.
		String uri = "";
		if(deleteAll) {
			uri = "content://com.renrerel.android.provider/notifications";
		} else {
			uri = "content://com.renrerel.android.provider/notifications/" + nid;
		}
		int noOfRows = kPointConfig.getApplicationContext().getContentResolver().delete(Uri.parse(uri), null, null);
		if (noOfRows == 0) {
			Log.i(TAG, "deleteNotificationsProvider: Failed to remove " + ((deleteAll) ? "all" : nid));
		} else {
			Log.i(TAG, "deleteNotificationsProvider: removed successfully " + ((deleteAll) ? "all entries" : nid));
		}
	}

	/**
	 * inserts Kapsule object into Kapsule content provider
	 * @param kapsule
	 * @param kPointConfig
	 */
	public static void insertKapsuleObjectInCP(Kapsule kapsule, KPointConfig kPointConfig) {
		// The downloaded flag is written as true whatever the object holds, and rating_count and
		// ratings are fixed at zero; constructKapsule reads these two columns back without keeping
		// them.
		ContentValues kapsuleContentValues = new ContentValues();
		kapsuleContentValues.put("kapsule_id", kapsule.getKapsule_id());
		kapsuleContentValues.put("isDownLoaded_flag", true);
		kapsuleContentValues.put("download_token", kapsule.getDownloadToken());
		kapsuleContentValues.put("checksum", kapsule.getChecksum());
		kapsuleContentValues.put("view_count", kapsule.getView_count());
		kapsuleContentValues.put("published_duration", kapsule.getPublished_duration());
		kapsuleContentValues.put("displayname", kapsule.getDisplayname());
		kapsuleContentValues.put("description", kapsule.getDescription());
		kapsuleContentValues.put("time_created", kapsule.getTime_created());
		kapsuleContentValues.put("owner_displayname", kapsule.getOwner_displayname());
		kapsuleContentValues.put("rating_count", 0);
		kapsuleContentValues.put("ratings", 0.0);
		kapsuleContentValues.put("size_mb", kapsule.getSize_mb());
		kapsuleContentValues.put("owner_name", kapsule.getOwner_name());
		kapsuleContentValues.put("thumbnail_url", kapsule.getThumbnail_url());
		kapsuleContentValues.put("share_url", kapsule.getShare_url());
		kapsuleContentValues.put("status", kapsule.getStatus());
		kapsuleContentValues.put("api_url", kapsule.getApi_url());
		kapsuleContentValues.put("url", kapsule.getUrl());
		kapsuleContentValues.put("offline_url", kapsule.getOfflineHLSUrl());
		kapsuleContentValues.put("bookmarks_url", kapsule.getBookmarks_url());
		kapsuleContentValues.put("has_transcript", kapsule.isHas_transcript());
		kapsuleContentValues.put("show_transcript_flag", kapsule.isShowTranscriptFlag());
		// The downloader and service domain come from the config rather than the Kapsule, so the
		// row records the current user and domain at insert time. getUser() must return non-null,
		// or this line throws.
		kapsuleContentValues.put("kapsule_downloader",kPointConfig.getUser().getUsername());
		kapsuleContentValues.put("kapsule_service_domain",kPointConfig.getKPointDomain());
		kapsuleContentValues.put("app_version", BaseKLibUtil.getAppVersion(kPointConfig));
		kapsuleContentValues.put("offline_masterhls_url", kapsule.getHLSMasterUrl());
		kapsuleContentValues.put("offline_hls_key", kapsule.getOfflineHLSKey());
		kapsuleContentValues.put("resolution", kapsule.getResolution());
		kapsuleContentValues.put("like", kapsule.getLike_count());
		kapsuleContentValues.put("api_prefix", kapsule.getApi_prefix());
		ContentResolver kapsuleResolver = kPointConfig.getApplicationContext().getContentResolver();
		// The URI returned by the insert is ignored, so this method reports nothing about whether
		// a row was added.
		kapsuleResolver.insert(KPointContentProvider.KAPSULE_CONTENT_URI, kapsuleContentValues);
	}

	/**
	 * inserts notification Object into notifications content provider
	 * @param notificationObject
	 * @param kPointConfig
	 */
	public static void insertNotificationObjectInCP(NotificationObject notificationObject, KPointConfig kPointConfig) {
		// Only seven fields are stored, and the object's apiUrl is stored under the key url.
		ContentValues notificationContentValues = new ContentValues();
		notificationContentValues.put("type", notificationObject.getType());
		notificationContentValues.put("title", notificationObject.getTitle());
		notificationContentValues.put("description", notificationObject.getDescription());
		notificationContentValues.put("url", notificationObject.getApiUrl());
		notificationContentValues.put("channel_name", notificationObject.getChannel_name());
		notificationContentValues.put("channel_id", notificationObject.getChannel_id());
		notificationContentValues.put("nid", notificationObject.getNID());
		ContentResolver resolver = kPointConfig.getApplicationContext().getContentResolver();
		resolver.insert(KPointContentProvider.NOTIFICATIONS_CONTENT_URI, notificationContentValues);
	}

	/**
	 * returns a list of Kapsule objects with all the knowledge stored in local content provider
	 * @param kPointConfig
	 * @return
	 */
	public static List<KPointContent> readAllKapsulesFromProvider(KPointConfig kPointConfig) {
		// A null cursor makes moveToFirst throw inside the try; the exception is logged and the
		// empty list is returned. On an empty cursor isAfterLast is already true, so the loop
		// never runs.
		List<KPointContent> kapsuleList = new ArrayList<KPointContent>();
		try {
			Cursor cursor = kPointConfig.getApplicationContext().getContentResolver().query(KPointContentProvider.KAPSULE_CONTENT_URI,	KPointContentProvider.kapsuleColumns, null, null, null, null);
			cursor.moveToFirst();
			Kapsule fetchedKapsule = null;
			// Each row becomes one Kapsule. Because the list lives outside the try, a failure
			// partway through still returns the kapsules added before it.
			while(!cursor.isAfterLast()) {
				fetchedKapsule = constructKapsule(cursor);
				kapsuleList.add(fetchedKapsule);
				cursor.moveToNext();
			} 
			cursor.close();
		}
		catch(Exception e) {
			Log.w(TAG, "readAllKapsulesFromProvider: couldn't read all kapsules from provider, ", e);
		}
		return kapsuleList;
	}


	/**
	 * returns  a list of NotificationObject objects with all the knowledge stored in local content provider
	 * @param notificationObject
	 * @param fetchAll
	 * @param kPointConfig
	 * @return
	 */
	public static List<NotificationObject> readNotificationsFromCP(NotificationObject notificationObject, boolean fetchAll, KPointConfig kPointConfig) {
		String uri = "";
		List<NotificationObject> fetchedNotificationObjects = new ArrayList<NotificationObject>();
		// notificationObject is only dereferenced when fetchAll is false, so it may be null for a
		// full read. A single read addresses the row by title, so a title of Update gives
		// .../notifications/Update.
		if(fetchAll) {
			uri = "content://com.renrerel.android.provider/notifications";
		} else {
			uri = "content://com.renrerel.android.provider/notifications/" + notificationObject.getTitle();
		}
		try{
			Cursor cursor = kPointConfig.getApplicationContext().getContentResolver().query(Uri.parse(uri), KPointContentProvider.kpointNotificationsColumns, null, null, null, null);	 
			if(cursor == null) {
				return fetchedNotificationObjects;
			}
			// An empty result closes the cursor and returns the empty list early.
			if(!cursor.moveToFirst()) {
				cursor.close();
				return fetchedNotificationObjects;
			}		
			cursor.moveToFirst();
			NotificationObject fetchedNotification = null;
			while(!cursor.isAfterLast()) {
				fetchedNotification = constructNotification(cursor);
				fetchedNotificationObjects.add(fetchedNotification);
				cursor.moveToNext();
			}
			cursor.close();
		} catch(Exception e){
			Log.w(TAG, "readNotificationsFromCP, couldn't read notifications from provider, " + e.getLocalizedMessage());
		}
		return fetchedNotificationObjects;
	}

	/**
	 * returns a single Kapsule object from local content provider
	 * @param kapsule_id
	 * @param kPointConfig
	 * @return
	 */
	public static Kapsule readkapsuleFromProvider(String kapsule_id, KPointConfig kPointConfig){
		// Returns null when no row matches the id; otherwise only the first row is mapped.
		// Exceptions from the query are not caught here and reach the caller.
		String uri = KPointContentProvider.KAPSULE_CONTENT_URI.toString() + "/" + kapsule_id;
		Kapsule fetchedKapsule = null;
		Cursor c = kPointConfig.getApplicationContext().getContentResolver().query(Uri.parse(uri), KPointContentProvider.kapsuleColumns, null, null, null, null);       
		if(!c.moveToFirst()){
			c.close();
			return fetchedKapsule;
		}
		c.moveToFirst();
		fetchedKapsule = constructKapsule(c);  
		c.close();
		return fetchedKapsule;
	}


	/**
	 * updates Kapsule object into local Content Provider given its kapsule_id
	 * @param kapsule_id
	 * @param valuesToBeUpdated
	 * @param kPointConfig
	 */
	public static void updateKapsuleProvider(String kapsule_id, ContentValues valuesToBeUpdated, KPointConfig kPointConfig) {
		String uri = "content://com.renrerel.android.provider/kapsule/" + kapsule_id;
		ContentResolver resolver = kPointConfig.getApplicationContext().getContentResolver();
		int rowsUpdated = resolver.update(Uri.parse(uri), valuesToBeUpdated, null, null);
		// Exactly one updated row counts as success. Zero or more than one is logged as an error;
		// for example, an unknown id gives 0. The count is not returned to the caller.
		if(rowsUpdated != 1) {
			Log.e(TAG,"updateKapsuleProvider - could not update offline kapsule ");
		}
	}

	/**
	 * updates NotificationObject into local Content Provider given its title
	 * @param notificationObject
	 * @param valuesToBeUpdated
	 * @param kPointConfig
	 */
	public static void updateNotificationsProvider(NotificationObject notificationObject, ContentValues valuesToBeUpdated, KPointConfig kPointConfig) {
		// The notification is addressed by its title, as in readNotificationsFromCP, not by the
		// NID used for deletion. valuesToBeUpdated is handed to the resolver unchanged.
		String uri = "content://com.renrerel.android.provider/notifications/" + notificationObject.getTitle();
		ContentResolver resolver = kPointConfig.getApplicationContext().getContentResolver();
		int rowsUpdated = resolver.update(Uri.parse(uri), valuesToBeUpdated, null, null);
		if(rowsUpdated != 1) {
			Log.e(TAG,"updateNotificationsProvider - could not update notificatiion CP ");
		}
	}
}
