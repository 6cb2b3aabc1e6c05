/*
 * In-memory holder, shared by the whole process, for loaded categories, supported apps, memes and
 * recent memes. getInstance creates the shared instance on its first call. The lists start empty,
 * and callers fill and read them directly.
 */
package com.alsalor.indianmemekeyboard.Utilities;

import com.alsalor.indianmemekeyboard.Models.Meme;
import com.alsalor.indianmemekeyboard.Models.MemeCategory;
import com.alsalor.indianmemekeyboard.Models.SupportedApp;

import java.util.ArrayList;

public class MemeDataStore {
    /**
     * Created on the first getInstance call; the public constructor still lets other code build
     * separate stores.
     */
    private static MemeDataStore instance = null;

    public ArrayList<MemeCategory> categories;
    public ArrayList<SupportedApp> supportedApps;
    public ArrayList<Meme> memes;
    public ArrayList<Meme> recentMemes;

    public MemeDataStore() {
        categories = new ArrayList<>();
        supportedApps = new ArrayList<>();
        memes = new ArrayList<>();
        recentMemes = new ArrayList<>();
    }

    public static MemeDataStore getInstance() {
        if (instance == null) {
            instance = new MemeDataStore();
        }

        return instance;
    }
}
