/*
 * Builds a Serializable holder of three optional text values, state, stream_state and stream_id,
 * read from a JSON object. The no-argument constructor plus the setters give an empty instance to
 * fill by hand. Any key absent from the JSON leaves its field null.
 */
package com.renrerel.android.baseklib.pojos;

import java.io.Serializable;

import org.json.JSONObject;

public class LiveEventState implements Serializable{
    private String state;
    private String stream_state;
    private String stream_id;

    public LiveEventState(JSONObject liveEventState){
        try{

            if(liveEventState.has("state"))
            {
                state = liveEventState.getString("state");
            }

            if(liveEventState.has("stream_state"))
            {
                stream_state = liveEventState.getString("stream_state");
            }

            if(liveEventState.has("stream_id"))
            {
                stream_id = liveEventState.getString("stream_id");
            }
        }
        catch (Throwable e)
        {
            // sneakyThrow itself throws and never returns; the throw here only marks the path as
            // ending for the compiler, so the original exception leaves the constructor unwrapped.
            throw sneakyThrow(e);
        }
    }

    public String getState() {
        return state;
    }

    public String getStream_id() {
        return stream_id;
    }

    public String getStream_state() {
        return stream_state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public void setStream_id(String stream_id) {
        this.stream_id = stream_id;
    }

    public void setStream_state(String stream_state) {
        this.stream_state = stream_state;
    }

    public LiveEventState() {
    }

    // Rethrows checked exceptions (e.g. JSONException) without declaring them
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
