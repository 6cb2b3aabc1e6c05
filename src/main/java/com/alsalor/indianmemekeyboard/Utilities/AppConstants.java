/*
 * Central store of database collection names, preference keys, storage folder paths, Remote Config
 * key names and share text. Each getter compares two fixed string literals with Objects.equals to
 * choose between a plain value and a Bollywood-prefixed one. Objects.equals("KOLLYWOOD",
 * "BOLLYWOOD") is always false and comparing "KOLLYWOOD" with itself is always true, so every
 * getter returns its plain value. The fields are public, static and not final, so any code can
 * reassign them while the app runs.
 */
package com.alsalor.indianmemekeyboard.Utilities;

import android.os.Environment;

import java.util.Objects;

public class AppConstants {
    public static String storageBucketUrl = "gs://storage-bucket.example";

    /**
     * Plain collection names returned by the getters below; the bollywood names sit only behind
     * tests that are false.
     */
    public static String memeCategoryCollection = "MemeCategory";
    public static String invitesCollection = "Invites";
    public static String usersCollection = "Users";
    public static String memesCollection = "Memes";
    public static String bollywoodMemeCategoryCollection = "BollywoodMemeCategory";
    public static String bollywoodUsersCollection = "BollywoodUsers";
    public static String bollywoodMemesCollection = "BollywoodMemes";
    public static String supportedAppsCollection = "SupportedApps";
    /**
     * These are preference key names, not the stored values.
     */
    public static String shownTutorialFirstTimeKey = "ShownTutorialFirstTime";
    public static String showGettingStartedKey = "ShowGettingStarted";
    public static String cleanedCacheFolderKey = "cleanedCacheFolder";

    /**
     * Computed once when the class loads, from the external storage root; both paths end in a
     * slash so file names can be appended directly, and the Images folder lies inside
     * memeFolderPath.
     */
    public static String memeImagesFolderPath = Environment.getExternalStorageDirectory().getPath() + "/MemeBoard/Images/";
    public static String memeFolderPath = Environment.getExternalStorageDirectory().getPath() + "/MemeBoard/";

    /**
     * The first test is false and the second true, so this returns "Memes".
     */
    public static String getMemesCollection() {
        if (Objects.equals("KOLLYWOOD", "BOLLYWOOD")) {
            return bollywoodMemesCollection;
        } else if (Objects.equals("KOLLYWOOD", "KOLLYWOOD")) {
            return memesCollection;
        }
        return memesCollection;
    }

    /**
     * Returns "Users", the root under which User.syncUserInfo reads a user's node.
     */
    public static String getUsersCollection() {
        if (Objects.equals("KOLLYWOOD", "BOLLYWOOD")) {
            return bollywoodUsersCollection;
        } else if (Objects.equals("KOLLYWOOD", "KOLLYWOOD")) {
            return usersCollection;
        }
        return usersCollection;
    }

    /**
     * Returns "MemeCategory" by the same two tests.
     */
    public static String getCategoriesCollection() {
        if (Objects.equals("KOLLYWOOD", "BOLLYWOOD")) {
            return bollywoodMemeCategoryCollection;
        } else if (Objects.equals("KOLLYWOOD", "KOLLYWOOD")) {
            return memeCategoryCollection;
        }
        return memeCategoryCollection;
    }

    /**
     * Returns the memboard package name string, not the running app's own package name.
     */
    public static String getAppPackageName() {
        if (Objects.equals("KOLLYWOOD", "BOLLYWOOD")) {
            return "com.alsalor.indiangifboardbollywood.ime.bollygifboard";
        } else if (Objects.equals("KOLLYWOOD", "KOLLYWOOD")) {
            return "com.alsalor.indianmemekeyboard.ime.memboard";
        }
        return "com.alsalor.indianmemekeyboard.ime.memboard";
    }

    /**
     * Remote Config boolean key that ForceUpdateChecker reads before comparing versions; returns
     * "force_update_required".
     */
    public static String getForceUpdateRequiredKey() {
        if (Objects.equals("KOLLYWOOD", "BOLLYWOOD")) {
            return "b_force_update_required";
        } else if (Objects.equals("KOLLYWOOD", "KOLLYWOOD")) {
            return "force_update_required";
        }
        return "force_update_required";

    }

    /**
     * ForceUpdateChecker compares this value with the installed version part by part as whole
     * numbers, so it must hold dot-separated numbers, such as 2.4.
     */
    public static String getForceUpdateCurrentVersionKey() {
        // Returns "force_update_current_version". With 2.4 stored there and 2.3 installed,
        // ForceUpdateChecker finds 4 > 3 in the second part and reports an update.
        if (Objects.equals("KOLLYWOOD", "BOLLYWOOD")) {
            return "b_force_update_current_version";
        } else if (Objects.equals("KOLLYWOOD", "KOLLYWOOD")) {
            return "force_update_current_version";
        }
        return "force_update_current_version";
    }

    /**
     * Returns the MemeBoard line, which ends with a colon.
     */
    public static String getShareMessage() {
        if (Objects.equals("KOLLYWOOD", "BOLLYWOOD")) {
            return "Check out Bollywood GIFs, the cool GIF keyboard at:";
        } else if (Objects.equals("KOLLYWOOD", "KOLLYWOOD")) {
            return "Check out MemeBoard, the cool Meme keyboard at:";
        }
        return "Check out MemeBoard, the cool Meme keyboard at:";
    }

    /**
     * Returns "facebook_page_id".
     */
    public static String getFacebookPageIdKey() {
        if (Objects.equals("KOLLYWOOD", "BOLLYWOOD")) {
            return "b_facebook_page_id";
        } else if (Objects.equals("KOLLYWOOD", "KOLLYWOOD")) {
            return "facebook_page_id";
        }
        return "facebook_page_id";
    }

    /**
     * Here the KOLLYWOOD test comes first, so the first branch returns "facebook_page_id_web"
     * directly.
     */
    public static String getFacebookPageIdWebKey() {
        if (Objects.equals("KOLLYWOOD", "KOLLYWOOD")) {
            return "facebook_page_id_web";
        } else if (Objects.equals("KOLLYWOOD", "BOLLYWOOD")) {
            return "b_facebook_page_id_web";
        }
        return "facebook_page_id_web";
    }

    /**
     * Returns "instagram_id" from the first branch.
     */
    public static String getInstagramIdKey() {
        if (Objects.equals("KOLLYWOOD", "KOLLYWOOD")) {
            return "instagram_id";
        } else if (Objects.equals("KOLLYWOOD", "BOLLYWOOD")) {
            return "b_instagram_id";
        }
        return "instagram_id";
    }

    /**
     * Returns "instagram_id_web" from the first branch.
     */
    public static String getInstagramIdWebKey() {
        if (Objects.equals("KOLLYWOOD", "KOLLYWOOD")) {
            return "instagram_id_web";
        } else if (Objects.equals("KOLLYWOOD", "BOLLYWOOD")) {
            return "b_instagram_id_web";
        }
        return "instagram_id_web";
    }

    /**
     * Returns "twitter_page_id" from the first branch.
     */
    public static String getTwitterPageIdKey() {
        if (Objects.equals("KOLLYWOOD", "KOLLYWOOD")) {
            return "twitter_page_id";
        } else if (Objects.equals("KOLLYWOOD", "BOLLYWOOD")) {
            return "b_twitter_page_id";
        }
        return "twitter_page_id";
    }

    /**
     * Returns "twitter_page_id_web" from the first branch.
     */
    public static String getTwitterPageIdWebKey() {
        if (Objects.equals("KOLLYWOOD", "KOLLYWOOD")) {
            return "twitter_page_id_web";
        } else if (Objects.equals("KOLLYWOOD", "BOLLYWOOD")) {
            return "b_twitter_page_id_web";
        }
        return "twitter_page_id_web";
    }
}
