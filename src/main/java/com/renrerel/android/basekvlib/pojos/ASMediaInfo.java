/*
 * Adds a bin flag read from JSON on top of MediaInfo; the flag stays 0 when its key is absent.
 */
package com.renrerel.android.basekvlib.pojos;

import org.json.JSONObject;

import lombok.Lombok;

public class ASMediaInfo extends MediaInfo {

    private long bin;
    public ASMediaInfo(JSONObject json){
        super(json);
        try{
            if(json.has("bin")){
                bin = json.getLong("bin");
            }
        } catch (Throwable e) {
            throw Lombok.sneakyThrow(e);
        }
    }
    /**
     * True only for exactly 1, so values such as 0 or 2 read as false.
     */
    public boolean isBin() {
        return bin == 1;
    }

    public void setIsBin(long isBin) {
        this.bin = isBin;
    }
}
