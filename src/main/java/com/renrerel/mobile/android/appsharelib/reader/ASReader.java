/*
 * Parses a JSON array of arrays of frame updates into a table keyed by timestamp, then builds a
 * sorted timeline of those timestamps. createAsTxtMap must run first: it fills the table, builds
 * and sorts the timeline, copies keys and updates from the index, may trim leading zeros, and
 * picks a meta-info frame. Until then the timeline and meta info are null and the key and update
 * lists are empty. Subclasses share the protected fields.
 */
package com.renrerel.mobile.android.appsharelib.reader;

import android.util.Log;

import com.renrerel.android.basekvlib.api.as.ASFrameUpdate;
import com.renrerel.android.basekvlib.interfaces.as.IASReader;
import com.renrerel.android.basekvlib.pojos.KapsuleASIndex;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public abstract class ASReader implements IASReader {
    protected Hashtable < Long, ASFrameUpdate > frames;

    protected KapsuleASIndex     index;
    protected List < Long >      keys = new ArrayList < Long > ( );
    protected List < Long >      updates = new ArrayList < Long > ( );
    protected ASFrameUpdate      metaInfo;
    protected long[]             timeline;

    private static final String TAG = ASReader.class.getCanonicalName();

    public ASReader ( KapsuleASIndex index ) {
        this.index  = index;
        frames      = new Hashtable < Long, ASFrameUpdate >();
    }

    @Override
    public void createAsTxtMap( String result ) {
        JSONArray                   jsonArr;
        long                        timeStamp;
        ASFrameUpdate               okapASFrameUpdate;
        int                         count = 0;

        try {
            jsonArr = new JSONArray( result );
            for ( int i = 0; i < jsonArr.length( ); i++ ) {

                JSONArray al = jsonArr.getJSONArray( i );
                for ( int j = 0; j < al.length( ); j++ ) {

                    okapASFrameUpdate = new ASFrameUpdate( al.getJSONObject( j ) );
                    // A repeated timestamp overwrites the earlier entry but still increments
                    // count, so count can exceed the table size.
                    frames.put( okapASFrameUpdate.getTimestamp( ), okapASFrameUpdate );
                    count++;
                }
            }
        } catch ( JSONException e ) {
            // Frames parsed before the failure stay in the table, and count covers only those.
            Log.e( TAG, "createAsByteOffsetMap: failed to create", e );
        }
        // Slots left unused by duplicates or a skipped zero timestamp stay 0 and sort to the
        // front: timestamps 5, 5, 0 give count 3, table keys {5, 0}, and sorted timeline [0, 0,
        // 5].
        timeline = new long[count];
        int i = 0;
        for( Enumeration< Long > e = frames.keys( ) ; e.hasMoreElements( ) ; ) {
            timeStamp = e.nextElement( );
            if ( timeStamp == 0 ) {
                continue ;
            }
            timeline[ i ] = timeStamp;
            i++;
        }
        Arrays.sort( timeline );
        this.keys = index.getKeys();
        this.updates = index.getUpdates();
        // Trimming runs only when both lists are non-empty and each begins with a nonzero value.
        if ( keys.size() != 0 && keys.get( 0 ) != 0 && updates.size() != 0 && updates.get( 0 ) != 0 ) {
            filterTimeline();
        }
        this.metaInfo = getNonZeroFrameForMetaInfo();
    }

    @Override
    public void filterTimeline() {
        int start = 0;
        while ( start < timeline.length && timeline[start] == 0 ) {
            start++;
        }
        // The array keeps its length, so the last start slots keep their old values: [0, 0, 5]
        // with start 2 becomes [5, 0, 5].
        for ( int j = 0; j < timeline.length - start ; j++ ) {
            timeline[j] = timeline[start + j];
        }
    }

    @Override
    public long[] getAppshareTimeline() {
        return timeline;
    }

    @Override
    public List < Long > getKeys() {
        return keys;
    }

    @Override
    public ASFrameUpdate getMetaInfo() {
        return metaInfo;
    }

    @Override
    public ASFrameUpdate getNonZeroFrameForMetaInfo () {
        // Hashtable enumeration order is unspecified, so which nonzero frame is returned is not
        // defined.
        Enumeration < Long > timestamps = frames.keys( );
        long sample = 0;
        while ( timestamps.hasMoreElements( ) ) {
            sample = timestamps.nextElement( );
            if ( sample != 0 ) {
                break ;
            }
        }
        // If no nonzero key exists, sample stays 0, giving the frame at timestamp 0 or null when
        // there is none.
        return frames.get( sample );
    }

    @Override
    public List < Long > getUpdates() {
        return updates;
    }

    @Override
    public void pausePrefetch(boolean pause){

    }

    @Override
    public Hashtable<Long, ASFrameUpdate> getmOkapAStxtMap() {
        return frames;
    }
}
