/*
 * Holds six optional URL strings for an image index entry, filled from JSON keys of the same
 * names; an absent key leaves its field null. Getters and setters read and write the fields
 * directly, and toString prints all six.
 */
package com.renrerel.android.basekvlib.pojos;

import org.json.JSONObject;

import lombok.Lombok;

public class ImageIndexUrl {
    private String emkap;
    private String full;
    private String icon;
    private String kap;
    private String pdf;
    private String thumb;

    public ImageIndexUrl(JSONObject json){
        try {
            // Each key is checked on its own, so key order in the JSON and the presence of other
            // keys make no difference.
            if(json.has("thumb")){
                this.thumb = json.getString("thumb");
            }
            if(json.has("icon")){
                this.icon = json.getString("icon");
            }

            if(json.has("kap")){
                this.kap = json.getString("kap");
            }

            if(json.has("full")){
                this.full = json.getString("full");
            }

            if(json.has("emkap")){
                this.emkap = json.getString("emkap");
            }

            if(json.has("pdf")){
                this.pdf = json.getString("pdf");
            }

        } catch (Throwable e) {
            // Any exception from getString is rethrown unchanged through Lombok without being
            // declared, and no object is built.
            throw Lombok.sneakyThrow(e);
        }
    }
    /**
     * Fields that were never set print as the text null.
     */
    public String toString() {
        return "ImageIndexUrl emkap: "+this.emkap+" full: "+this.full+" icon: "+this.icon+" kap: "+this.kap+" " +
                "pdf: "+this.pdf+" thumb: "+this.thumb;
    }

    public String getEmkap() {
        return this.emkap;
    }

    public String getFull() {
        return this.full;
    }

    public String getIcon() {
        return this.icon;
    }

    public String getKap() {
        return this.kap;
    }


    public String getPdf() {
        return this.pdf;
    }

    public String getThumb() {
        return this.thumb;
    }


    public void setEmkap(String emkap) {
        this.emkap = emkap;
    }

    public void setFull(String full) {
        this.full = full;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public void setKap(String kap) {
        this.kap = kap;
    }

    public void setPdf(String pdf) {
        this.pdf = pdf;
    }

    public void setThumb(String thumb) {
        this.thumb = thumb;
    }
}
