/*
 * Describes one meme category and the memes in it. It can be filled field by field or from a
 * string-keyed map, where a missing name, thumbnail or remote URL becomes an empty string and a
 * missing rank becomes 0.
 */
package com.alsalor.indianmemekeyboard.Models;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Map;

/**
 * Serializable together with the Memes in memes.
 */
public class MemeCategory implements Serializable {
    public String memeCategoryName;
    public String memeCategoryID;
    /**
     * Starts as an empty list so callers can add memes without a null check; neither constructor
     * fills it.
     */
    public ArrayList<Meme> memes = new ArrayList<>();
    public String memeCategoryThumbnail;
    public String memeThumbnailFileType;
    public String memeCategoryDescription;
    public long memeRank;
    public String thumbnailLocalURL;
    public String memeCategoryRemoteURL;

    public MemeCategory() {
    }

    public MemeCategory(Map<String, Object> memeCategoryObject, String memeCategoryID) {
        // A failed cast is only printed, so fields set before the failure keep their values and
        // the rest keep their defaults.
        try {
            this.memeCategoryID = memeCategoryID;
            this.memeCategoryName = memeCategoryObject.containsKey("memeCategoryName") ? (String) memeCategoryObject.get("memeCategoryName") : "";
            this.memeCategoryThumbnail = memeCategoryObject.containsKey("memeCategoryThumbnail") ? (String) memeCategoryObject.get("memeCategoryThumbnail") : "";
            this.memeCategoryRemoteURL = memeCategoryObject.containsKey("memeCategoryRemoteURL") ? (String) memeCategoryObject.get("memeCategoryRemoteURL") : "";
            // The (long) cast needs a Long value: an Integer or a String throws
            // ClassCastException, and a key present with a null value throws NullPointerException
            // on unboxing.
            this.memeRank = memeCategoryObject.containsKey("memeRank") ? (long) memeCategoryObject.get("memeRank") : 0;

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
