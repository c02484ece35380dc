/*
 * Sums a stream duration from one JSON entry or from a JSON array of entries. An entry carrying
 * "duration" adds that value as is; otherwise its time_connect is parsed and the span in
 * milliseconds up to time_disconnect, or up to the moment this object was created, is added. The
 * single-object constructor always measures to creation time, while the array constructor uses
 * time_disconnect when present. JSON and parse exceptions are caught and printed rather than
 * rethrown.
 */
package com.renrerel.android.baseklib.pojos;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LiveStreams implements Serializable {
    private long duration = 0 ;
    private Date  timeConnect;
    private long  time_connect;
    private Date  timeDisconnect;
    private long  time_disconnect;
    /**
     * Field initializers run before any constructor body, so this snapshot is the construction
     * time and every open-ended entry in one array is measured to the same instant.
     */
    private Date currentTime = Calendar.getInstance().getTime();
    private long current_Time = currentTime.getTime();
    private SimpleDateFormat simpleDateFormat ;

    public LiveStreams()
    {

    }

    public long getDuration()
    {
        return duration;
    }

    public LiveStreams(JSONObject LiveStream)
    {
        if(LiveStream.has("duration"))
        {
            try {
                //duration is already there in long format
                duration += LiveStream.getLong("duration");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        else{
            // The offset characters in the pattern are not pattern letters, so they must appear
            // literally at the end of the text, and the zone set next reads the timestamp at that
            // same fixed offset.
            simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss+05:30");
            simpleDateFormat.setTimeZone(TimeZone.getTimeZone("GMT+05:30"));
            // no duration in jsonObject
            try {
                try {
                    timeConnect = simpleDateFormat.parse(LiveStream.getString("time_connect"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                time_connect = timeConnect.getTime();
                // counted up to the current time
                duration += (current_Time - time_connect);
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
    }

    public LiveStreams(JSONArray LiveStreams)
    {

        for(int i=0 ; i<LiveStreams.length() ; i++)
        {
            try {
                JSONObject LiveStream = LiveStreams.getJSONObject(i);
                if(LiveStream.has("duration"))
                {
                    //duration is already there in long format
                    duration += LiveStream.getLong("duration");
                }
                else {

                    simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss+05:30");
                    simpleDateFormat.setTimeZone(TimeZone.getTimeZone("GMT+05:30"));
                    try {
                        timeConnect = simpleDateFormat.parse(LiveStream.getString("time_connect"));
                        time_connect = timeConnect.getTime();
                        if (LiveStream.has("time_disconnect")) {
                            timeDisconnect = simpleDateFormat.parse(LiveStream.getString("time_disconnect"));
                            time_disconnect = timeDisconnect.getTime();
                            // Example: an entry connected at 1,000 ms and disconnected at 61,000
                            // ms adds 60,000; without time_disconnect it would add current_Time
                            // minus 1,000.
                            duration += (time_disconnect - time_connect);
                        } else {
                            duration += (current_Time - time_connect);
                        }


                    } catch (ParseException e) {
                        // A timestamp that doesn't fit the pattern is printed, and this entry adds
                        // nothing.
                        e.printStackTrace();
                    }
                }
            } catch (JSONException e) {
                // A JSONException from one element, such as a non-object entry or a missing
                // time_connect, is printed and the loop moves on, keeping the sum so far.
                e.printStackTrace();
            }
        }
    }
}
