/*
 * Serializable record of a live event's state, stream state, timing, the rtmp_* endpoint strings,
 * key, service domain and share URL. It is filled from JSON or setters. Several fields use
 * different JSON keys and accessor names: duration comes from "duration" through
 * getLiveVideoDuration, starttime from "time_live", start_date from "start_dt", and rtmpKey from
 * "rtmp_key".
 */
package com.renrerel.android.baseklib.pojos;

import java.io.Serializable;

import org.json.JSONObject;

public class LiveEvent implements Serializable{
	private String description;
	private String state;
	private String stream_state;
	private long duration;
	private String start_date;
	/**
	 * Written by setStartdate and read by getStartTime. This is a separate field from start_date,
	 * which setStart_date writes.
	 */
	private String starttime;
	private String rtmp_mumbai;
	private String rtmp_singapore;
	private String rtmp_us;
	private String serviceDomain;
	private String rtmpKey;
	private String share_url;

	public long getLiveVideoDuration() {
		return duration;
	}
	
	public String getRtmpKey() {
		return rtmpKey;
	}
	
	public String getRtmp_mumbai() {
		return rtmp_mumbai;
	}
	
	public String getRtmp_singapore() {
		return rtmp_singapore;
	}

	public String getRtmp_us() {
		return rtmp_us;
	}
	
	public String getServiceDomain() {
		return serviceDomain;
	}
	
	public String getShare_url() {
		return share_url;
	}
	
	public String getStartTime() {
		return starttime;
	}

	public String getStart_date() {
		return start_date;
	}
	
	
	public String getState()
	{
		return state;
	}
	
	public String getStream_state() {
		return stream_state;
	}

	public void setLiveVideoDuration(long duration) {
		this.duration = duration;
	}

	public void setRtmpKey(String rtmpKey) {
		this.rtmpKey = rtmpKey;
	}
	
	public void setRtmp_mumbai(String rtmp_mumbai) {
		this.rtmp_mumbai = rtmp_mumbai;
	}
	
	public void setRtmp_singapore(String rtmp_singapore) {
		this.rtmp_singapore = rtmp_singapore;
	}
	
	public void setRtmp_us(String rtmp_us) {
		this.rtmp_us = rtmp_us;
	}

	public void setServiceDomain(String serviceDomain) {
		this.serviceDomain = serviceDomain;
	}
	
	public void setShare_url(String share_url) {
		this.share_url = share_url;
	}
	
	public void setStart_date(String start_date) {
		this.start_date = start_date;
	}
	
	/**
	 * Sets starttime, not start_date, even though the name is close to setStart_date.
	 */
	public void setStartdate(String startdate) {
		this.starttime = startdate;
	}
	
	public void setState(String state) {
		this.state = state;
	}
	
	public void setStream_state(String stream_state) {
		this.stream_state = stream_state;
	}
	
	/**
	 * Every key is optional. A missing key leaves its String field null and duration at 0. A
	 * non-numeric "duration" makes getLong throw, and the error is rethrown unchecked.
	 */
	public LiveEvent(JSONObject jsonobject) {
		try {
			if (jsonobject.has("state"))
				this.state = jsonobject.getString("state");
			
			if (jsonobject.has("stream_state"))
				this.stream_state = jsonobject.getString("stream_state");

			if (jsonobject.has("duration"))
				this.duration = jsonobject.getLong("duration");
			
			
			if (jsonobject.has("time_live"))
				this.starttime = jsonobject.getString("time_live");
			
			if (jsonobject.has("start_dt"))
				this.start_date = jsonobject.getString("start_dt");
			
			if (jsonobject.has("rtmp_mumbai"))
				this.rtmp_mumbai = jsonobject.getString("rtmp_mumbai");			
			
			if (jsonobject.has("rtmp_singapore"))
				this.rtmp_singapore = jsonobject.getString("rtmp_singapore");		
			
			if (jsonobject.has("rtmp_us"))
				this.rtmp_us = jsonobject.getString("rtmp_us");	

			if (jsonobject.has("rtmp_key"))
				this.rtmpKey = jsonobject.getString("rtmp_key");
			
			if (jsonobject.has("serviceDomain"))
				this.serviceDomain = jsonobject.getString("serviceDomain");
			
			if (jsonobject.has("share_url"))
				this.share_url = jsonobject.getString("share_url");
			
			if (jsonobject.has("share_url"))
				this.share_url = jsonobject.getString("share_url");

		} catch (Throwable t) {
			throw sneakyThrow(t);
		}
	}

	// Rethrows checked exceptions (e.g. JSONException) without declaring them
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		// The unchecked cast lets any checked exception leave the constructor without a throws
		// clause.
		throw (T) thrown;
	}
}
