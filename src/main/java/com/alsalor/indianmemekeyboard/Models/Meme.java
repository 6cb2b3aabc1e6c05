/*
 * Describes one meme: its file type, name, file URL, category and cache details. It can be filled
 * field by field, through the three-value constructor, or from a string-keyed map plus an ID.
 * downloadMemeFile hands the meme and a listener to FirebaseHelper, but only when memeFileURL is
 * non-empty.
 */
package com.alsalor.indianmemekeyboard.Models;

import com.alsalor.indianmemekeyboard.favorites.FirebaseHelper;
import com.alsalor.indianmemekeyboard.favorites.MemeSelectionListener;

import java.io.Serializable;
import java.util.Map;

public class Meme implements Serializable {
    public String memeFileType;
    public String memeName;
    public String memeFileURL;
    public String memeCategoryName;
    public String memeRemoteURL;
    public String memeCategory;
    public String memeID;
    public String tags;
    public String memeLocalFileURL;
    /**
     * A Boolean object, so it stays null until set, not false.
     */
    public Boolean isMemeCached;

    public Meme() {
    }

    public Meme(String memeFileType, String memeName, String memeFileURL) {

        this.memeFileType = memeFileType;
        this.memeName = memeName;
        this.memeFileURL = memeFileURL;
    }

    public void setMemeFileType(String memeFileType) {
        this.memeFileType = memeFileType;
    }

    public void setMemeName(String memeName) {
        this.memeName = memeName;
    }


    public void setMemeFileURL(String memeFileURL) {
        this.memeFileURL = memeFileURL;
    }

    /**
     * Each value is cast to String, so a non-string value throws ClassCastException and a missing
     * key leaves the field null. tags is assigned only when its key is present, and memeCategory,
     * memeLocalFileURL and isMemeCached are never read from the map.
     */
    public Meme(Map<String, Object> meme, String memeID) {
        this.memeID = memeID;
        this.memeFileType = (String) meme.get("memeFileType");
        this.memeName = (String) meme.get("memeName");
        this.memeFileURL = (String) meme.get("memeFileURL");
        this.memeCategoryName = (String) meme.get("memeCategoryName");
        this.memeRemoteURL = (String) meme.get("memeRemoteURL");
        if (meme.containsKey("tags")) {
            this.tags = (String) meme.get("tags");
        }
    }

    public void downloadMemeFile(MemeSelectionListener memeListener) {

        // memeFileURL must be non-null here, since a null throws NullPointerException; an empty
        // string skips the download and the listener is not passed on.
        if (this.memeFileURL.length() > 0) {
            FirebaseHelper.downloadMemeFile(this, memeListener);
        }
    }
}
