/*
 * Turns a JSON object of drawing events into two maps, scratchpad and slide, each keyed by the
 * JSON object's own keys and holding a list of ScribblePoint entries in array order. Each
 * ScribblePoint reads a timestamp and an Info. Info reads an Id and a ScribbleType, and only for
 * FREEHANDSHAPE or CLEAR also an Act with pen width, pen colour and a list of XYPoint coordinates.
 * Parsing runs top-down through the constructors of these nested classes, and each catches and
 * logs its own JSON errors, so a bad field leaves its object with the values read so far and
 * defaults for the rest. The nested classes are inner (non-static), so each needs an enclosing
 * PageDrawEvents instance, and they share its TAG for logging.
 */
package com.renrerel.android.basekvlib.pojos;

import android.util.Log;

import com.renrerel.android.basekvlib.util.KapsuleViewUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Pojo for page draw events
 */
@SuppressWarnings("ALL")
public class PageDrawEvents {
    /**
     * Each constant's string equals its name, so Info can map the JSON "type" text through
     * valueOf, and equalsType compares against the same text.
     */
    public enum ScribbleType {
        POINTER("POINTER"),
        FREEHANDSHAPE("FREEHANDSHAPE"),
        CLEAR("CLEAR"),
        UNKNOWN("UNKNOWN");

        private final String type;

        ScribbleType(String type) {
            this.type=type;
        }

        /**
         * Case-sensitive comparison with the stored string, so equalsType("pointer") is false for
         * POINTER; null gives false instead of throwing.
         */
        public boolean equalsType(String name){
            if(name==null){
                return false;
            } else {
                return type.equals(name);
            }
        }
        @Override
        public String toString(){
            return type;
        }
    }

    /**
     * One drawn point; a missing "x" or "y" keeps 0, and if "x" cannot be read as an int the
     * exception also skips reading "y".
     */
    public class XYPoint {
        private int x = 0;
        private int y = 0;

        public XYPoint (JSONObject xyPoint) {
            try {
                if (xyPoint.has("x"))
                    this.x = xyPoint.getInt("x");
                if (xyPoint.has("y"))
                    this.y = xyPoint.getInt("y");
            } catch (JSONException e) {
                Log.w(TAG,e.getMessage());
            }
        }

        public int getX() {
            return x;
        }

        public int getY() {
            return y;
        }

        public void setX(int x) {
            this.x = x;
        }

        public void setY(int y) {
            this.y = y;
        }
    }

    /**
     * Pen settings and the ordered stroke points of one act; if an element of "points" is not a
     * JSON object, the points added before it stay in the list and the rest are dropped.
     */
    public class Act {
        int penWidth;
        /**
         * Read as a long, so colour values beyond the int range still fit; both pen fields stay 0
         * when their keys are missing.
         */
        long penColor;
        List<XYPoint> points = new ArrayList<>() ;

        public Act(JSONObject act) {
            try {
                if (act.has("pen_width"))
                    this.penWidth = act.getInt("pen_width");
                if (act.has("pen_color"))
                    this.penColor = act.getLong("pen_color");
                if (act.has("points")) {
                    JSONArray pointsArray = act.getJSONArray("points");
                    for (int j = 0; j < pointsArray.length(); j++) {
                        JSONObject pointObj = pointsArray.getJSONObject(j);
                        points.add(new XYPoint(pointObj));
                    }
                }
            } catch (JSONException e) {
                Log.w(TAG, "Act : " + e.getMessage());
            }
        }

        public long getPen_color() {
            return penColor;
        }

        public int getPen_width() {
            return penWidth;
        }

        /**
         * Returns the live list, so changes made by the caller show in this Act.
         */
        public List<XYPoint> getPoints() {
            return points;
        }

        public void setPen_color(long penColor) {
            this.penColor = penColor;
        }

        public void setPen_width(int penWidth) {
            this.penWidth = penWidth;
        }

        public void setPoints(List<XYPoint> points) {
            this.points = points;
        }

    }

   public class Info {

        private String Id;
        /**
         * Stays UNKNOWN when "type" is missing or names no constant.
         */
        private ScribbleType type = ScribbleType.UNKNOWN;
        private Act act;
        /**
         * Not read from the JSON here; it is only set through setMediaType.
         */
        private KapsuleViewUtil.MediaType mediaType;


        public Info(JSONObject info) {
            try {
                if (info.has("Id"))
                    this.Id = info.getString("Id");
                if (info.has("type"))
                    this.type = ScribbleType.valueOf(info.getString("type"));

                if (info.has("act")) {
                    // Only FREEHANDSHAPE and CLEAR entries get an act; for POINTER or UNKNOWN the
                    // act stays null, so callers must check it.
                    if (type == ScribbleType.FREEHANDSHAPE || type==ScribbleType.CLEAR) {
                        // The act is read as text and parsed again into a JSONObject; malformed
                        // text goes to the JSONException catch and leaves act null.
                        JSONObject act = new JSONObject(info.getString("act"));
                        this.act = new Act(act);
                    }
                }
            } catch (JSONException e) {
                Log.w(TAG, "Info : " + e.getMessage());
            } catch (IllegalArgumentException e) {
                Log.w(TAG, "Info : " + e.getMessage());
            }
        }

        public Act getAct() {
            return act;
        }

        public String getId() {
            return Id;
        }

        public KapsuleViewUtil.MediaType getMediaType() {
            return mediaType;
        }

        public ScribbleType getType() {
            return type;
        }

        public void setAct(Act act) {
            this.act = act;
        }

        public void setId(String id) {
            this.Id = id;
        }

        public void setMediaType(KapsuleViewUtil.MediaType mediaType) {
            this.mediaType = mediaType;
        }

        public void setType(ScribbleType type) {
            this.type = type;
        }

    }

    /**
     * One timestamped event; timestamp stays 0 and info stays null when their keys are missing.
     */
    public class ScribblePoint {
        private long timestamp;

        private Info info;

        public ScribblePoint(JSONObject scribbleObject) {
            try {
                if (scribbleObject.has("timestamp"))
                    this.timestamp = scribbleObject.getLong("timestamp");
                if (scribbleObject.has("info")) {
                    JSONObject info = scribbleObject.getJSONObject("info");
                    this.info = new Info(info);
                }
            } catch (JSONException e) {
                Log.w(TAG, "ScribblePoint : " + e.getMessage());
            }
        }

        public Info getInfo() {
            return info;
        }

        public long getTimestamp() {
            return timestamp;
        }

        public void setInfo(Info info) {
            this.info = info;
        }

        public void setTimestamp(long timestamp) {
            this.timestamp = timestamp;
        }
    }

    public static final String TAG = PageDrawEvents.class.getCanonicalName();

    /**
     * Keyed by the keys of the matching JSON object; a HashMap does not keep the JSON order of
     * those keys, and only each list keeps array order.
     */
    private HashMap<String, List<ScribblePoint>> scratchpad = new HashMap<>();
    private HashMap<String, List<ScribblePoint>> slide = new HashMap<>();

    public PageDrawEvents(JSONObject pageDrawEvents) {

        try {
            JSONArray jsonArray = null;
            JSONObject jsonObject = null;

            List<ScribblePoint> values;
            if (pageDrawEvents.has("scratchpad")) {
                try {
                    jsonObject = pageDrawEvents.getJSONObject("scratchpad");
                } catch (JSONException e) {
                    Log.w(TAG, "Whiteboad is not present");
                }
                // jsonObject is still null when "scratchpad" is not an object, so the block is
                // skipped.
                if (null != jsonObject) {
                    Iterator<String> keys = jsonObject.keys();
                    while (keys.hasNext()) {
                        String key = keys.next();
                        values = new ArrayList<>();
                        // A value that is not an array, or an element that is not an object,
                        // throws to the outer catch, which ends the whole constructor: later keys
                        // and the slide section are not read.
                        jsonArray = jsonObject.getJSONArray(key);
                        for (int i = 0; i < jsonArray.length(); i++) {
                            values.add(new ScribblePoint(jsonArray.getJSONObject(i)));
                        }
                        this.scratchpad.put(key, values);
                    }
                }
            }

            // Reset so that, if "slide" cannot be read as an object, the scratchpad object from
            // above is not parsed again into slide.
            jsonObject = null;

            if (pageDrawEvents.has("slide")) {
                try {
                    jsonObject = pageDrawEvents.getJSONObject("slide");
                } catch (JSONException e) {
                    Log.w(TAG, "slide is not present");
                }

                if (null != jsonObject) {
                    Iterator<String> keys = jsonObject.keys();
                    while (keys.hasNext()) {
                        String key = keys.next();
                        values = new ArrayList<>();
                        jsonArray = jsonObject.getJSONArray(key);
                        for (int i = 0; i < jsonArray.length(); i++) {
                            values.add(new ScribblePoint(jsonArray.getJSONObject(i)));
                        }
                        this.slide.put(key, values);
                    }
                }
            }
        }catch(JSONException e){
            Log.w(TAG, e.getMessage());
        }
    }

    /**
     * Returns the live map held in the field, so caller changes affect this object.
     */
    public HashMap<String, List<ScribblePoint>> getScratchpad() {
        return scratchpad;
    }

    public HashMap<String, List<ScribblePoint>> getSlide() {
        return slide;
    }

    public void setScratchpad(HashMap<String, List<ScribblePoint>> scratchpad) {
        this.scratchpad = scratchpad;
    }

    public void setSlide(HashMap<String, List<ScribblePoint>> slide) {
        this.slide = slide;
    }


}
