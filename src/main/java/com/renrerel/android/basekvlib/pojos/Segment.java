/*
 * Holds a begin and end pair of long values read from a JSON object; a missing key leaves its
 * value 0, and a value that cannot be read as a long ends construction by rethrowing the
 * JSONException unchecked through sneakyThrow.
 */
package com.renrerel.android.basekvlib.pojos;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("ALL")
public class Segment {

    private long begin;
    private long end;

    public void setBegin(long begin) {
        this.begin = begin;
    }

    /**
     *
     * @return
     *     The begin
     */
    public long getBegin() {
        return begin;
    }

    public void setEnd(long end) {
        this.end = end;
    }

    /**
     *
     * @return
     *     The end
     */
    public long getEnd() {
        return end;
    }


    @Override
    public String toString() {
        return "Segment Begin: "+this.begin+" End: "+this.end;
    }

    public Segment (JSONObject segment) {
        try {
            if (segment.has("begin"))
                this.begin = segment.getLong("begin");
            if (segment.has("end"))
                this.end = segment.getLong("end");
        } catch (JSONException e) {
            // passed on to the caller without being declared
            throw sneakyThrow(e);
        }

    }

    /**
     * T is inferred as RuntimeException, so the checked JSONException is thrown as it is without
     * being declared.
     */
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable throwable) throws T {
        throw (T) throwable;
    }
}
