/*
 * Connects the keyboard app to Firebase. It reads memes, categories, favorites, supported apps and
 * invites from the Realtime Database, writes new records and single user fields back, and moves
 * meme and thumbnail files between Firebase Storage and a local folder. Every method is static and
 * only starts a request; results arrive later through DataCallback or MemeSelectionListener, and
 * most paths check for a null listener first. Results are shared through the MemeDataStore
 * singleton (categories, memes, supportedApps) and User.sharedUser, whose favorites map drives
 * fetchFavoriteMemes and is kept in step by updateFavorite. uploadMemeFile stores the storage path
 * in memeFileURL, the same field downloadMemeFile reads. Errors raised while a request is being
 * started are logged to Crashlytics or printed, not rethrown.
 */
package com.alsalor.indianmemekeyboard.favorites;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.util.Log;

import com.crashlytics.android.Crashlytics;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.perf.FirebasePerformance;
import com.google.firebase.perf.metrics.Trace;
import com.google.firebase.storage.FileDownloadTask;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;
import com.google.firebase.storage.UploadTask;
import com.alsalor.indianmemekeyboard.Models.Invites;
import com.alsalor.indianmemekeyboard.Models.Meme;
import com.alsalor.indianmemekeyboard.Models.MemeCategory;
import com.alsalor.indianmemekeyboard.Models.SupportedApp;
import com.alsalor.indianmemekeyboard.Models.User;
import com.alsalor.indianmemekeyboard.Utilities.AppConstants;
import com.alsalor.indianmemekeyboard.Utilities.MemeDataStore;
import com.alsalor.indianmemekeyboard.Utilities.Utils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class FirebaseHelper {



    /**
     * Reads the whole memes collection once and passes callback a List<Meme> ordered by key from
     * highest to lowest. A snapshot that is not a map, or children that are not maps, give a
     * shorter or empty list, but onSuccess is still called.
     */
    public static void fetchAllMemes(final DataCallback callback) {
        final FirebaseDatabase database = FirebaseDatabase.getInstance();

        try {

            DatabaseReference myRef = database.getReference().child(AppConstants.getMemesCollection());
            // orderByKey only orders the snapshot. The map read below carries no order the code
            // can rely on, so the keys are sorted again after it.
            com.google.firebase.database.Query queryRef = myRef.orderByKey();
            queryRef.addListenerForSingleValueEvent(new ValueEventListener() {

                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {
                    List<Meme> list = new ArrayList<Meme>();
                    if(dataSnapshot.getValue() instanceof java.util.Map) {

                        Map<String, Object> value = (Map<String, Object>) dataSnapshot.getValue();
                        List<String> keys = new ArrayList<String>(value.keySet());
                        // Keys are sorted in reverse string order, so "b", "c", "a" come out as
                        // "c", "b", "a".
                        Collections.sort(keys, Collections.<String>reverseOrder());
                        // The LinkedHashSet keeps that sorted order for the loop. Map keys are
                        // already unique, so it drops nothing.
                        Set<String> keys2 = new LinkedHashSet<String>(keys);
                        if (value != null) {

                            for (String memeID : keys2) {

                                Log.v("FirebaseHelper", String.valueOf(memeID));
                                // A child holding a plain value, such as a string or number, is
                                // skipped and no Meme is built for it.
                                if (value.get(memeID) instanceof java.util.Map) {
                                    Meme meme = new Meme((Map<String, Object>) value.get(memeID), memeID);
                                    list.add(meme);

                                }

                            }

                            Log.v("FirebaseHelper", String.valueOf(value));
                            Log.v("FirebaseHelper", String.valueOf(value.size()));
                        }
                    }

                    if (callback != null){

                        callback.onSuccess(list);

                    }

                }

                @Override
                public void onCancelled(DatabaseError  error) {

                    if (callback != null){

                        callback.onFailure();

                    }

                }

            });

        } catch (Exception e){

            callback.onFailure();
            e.printStackTrace();

        }

    }


    /**
     * Replaces MemeDataStore categories with the ranked categories, and again on every later
     * change. If the snapshot is not a map, the store keeps its previous list, and that list
     * decides which listener method runs. An empty store stops the listening; a refused read
     * sends onFailure.
     */
    public static void fetchMemeCategories(final MemeSelectionListener listener){

            // The reference is final and sits outside the try so the anonymous listener can detach
            // itself from it later.
            final DatabaseReference myRef = FirebaseDatabase.getInstance().getReference(AppConstants.getCategoriesCollection());
            try {

                com.google.firebase.database.Query queryRef = myRef;

                // addValueEventListener keeps the listener registered. onDataChange runs for the
                // first read and again after each change, until removeEventListener is called.
                queryRef.addValueEventListener(new ValueEventListener() {

                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        ArrayList<MemeCategory> list = new ArrayList<MemeCategory>();

                        if(dataSnapshot.getValue() instanceof java.util.Map) {

                            Map<String, Object> value = (Map<String, Object>) dataSnapshot.getValue();
                            if (value != null) {
                                for (String categoryID: value.keySet()) {
                                    Log.v("FirebaseHelper", String.valueOf(categoryID));
                                    if (value.get(categoryID) instanceof java.util.Map) {
                                        MemeCategory category = new MemeCategory((Map<String, Object>) value.get(categoryID), categoryID);
                                        // Categories ranked -1 are left out. With ranks 3, -1 and
                                        // 1, the store ends up with the ranks 1 and 3 in that
                                        // order.
                                        if (category.memeRank != -1){
                                            list.add(category);
                                        }

                                    }
                                }

                                Log.v("FirebaseHelper", String.valueOf(list));
                                Log.v("FirebaseHelper", String.valueOf(list.size()));

                                // The store gets the new list object first, and the sort below
                                // then orders that same object in place.
                                MemeDataStore.getInstance().categories = list;

                                Collections.sort(MemeDataStore.getInstance().categories, new Comparator<MemeCategory>() {

                                    @Override
                                    public int compare(MemeCategory o1, MemeCategory o2) {
                                        return compareByRank(o1, o2);
                                    }

                                    public int compareByRank(MemeCategory o1, MemeCategory o2) {
                                        // Ascending by rank. Long.compare avoids the overflow that
                                        // subtracting two longs could give.
                                        return Long.compare(o1.memeRank, o2.memeRank);
                                    }

                                });

                            }
                        }

                        // A non-empty store means success. An empty one sends onFailure.
                        if (MemeDataStore.getInstance().categories.size() > 0){

                            if (listener != null){

                                listener.onSuccess();

                            }

                        } else {

                            if (listener != null) {

                                listener.onFailure();

                            }

                            // Here this is the anonymous ValueEventListener, so later changes to
                            // categories no longer reach the listener once the store is empty.
                            myRef.removeEventListener(this);

                        }

                    }

                    @Override
                    public void onCancelled(DatabaseError  error) {

                        if (listener != null) {

                            listener.onFailure();

                        }

                    }

                });

            } catch (Exception e) {

                listener.onFailure();
                e.printStackTrace();

            }

    }

    /**
     * Makes sure the meme's file exists locally at <memeImagesFolderPath><category>/<name without
     * spaces>.<type>, and downloads it from the storage bucket only when no copy is there. After a
     * download it sets isMemeCached and memeLocalFileURL and calls onMemeDownloaded. A cached copy
     * only sets memeLocalFileURL and calls no listener method. When external storage is
     * unavailable, the path check fails or the download fails, nothing is reported to the
     * listener.
     */
    public static void downloadMemeFile(final Meme meme, final MemeSelectionListener listener){

        final FirebaseStorage storage = FirebaseStorage.getInstance();

        if (Utils.isExternalStorageReadable() && Utils.isExternalStorageWritable()) {

            try {

                String folderPath = AppConstants.memeImagesFolderPath;
                File baseDir = new File(folderPath);
                File dir = new File(folderPath, meme.memeCategoryName);
                // Every space is removed from the name: memeName "Ek Number" with memeFileType
                // "gif" gives the file name "EkNumber.gif".
                final File localFile = new File(folderPath + meme.memeCategoryName, meme.memeName.replace(" ", "") + "." + meme.memeFileType);

                // Both the category folder and the target file must resolve inside the base
                // folder. A category or name whose ".." segments climb out of it stops the method
                // before anything is created or downloaded.
                if (!isInsideFolder(baseDir, dir) || !isInsideFolder(baseDir, localFile)) {

                    Log.v("FirebaseHelper", "Meme file path outside memes folder, not going to download");
                    return;

                }

                // mkdirs also creates any missing parent folders. When it returns false, the only
                // effect is that no log line is written; the download is still attempted.
                if (!dir.exists()) {

                    if (dir.mkdirs()) {

                        Log.v("FirebaseHelper", "Category folder created");

                    }

                }

                if (localFile.exists()) {

                    Log.v("FirebaseHelper", "Local file cached already, not going to download");
                    meme.memeLocalFileURL = localFile.getAbsolutePath();

                } else {

                    // memeFileURL is resolved against the bucket root. uploadMemeFile sets it in
                    // the form "/<category>/<name>.<type>".
                    StorageReference storageRef = storage.getReferenceFromUrl(AppConstants.storageBucketUrl).child(meme.memeFileURL);

                    // getFile writes the downloaded bytes straight to localFile. The listener is
                    // called only from the success callback below.
                    storageRef.getFile(localFile).addOnSuccessListener(new OnSuccessListener<FileDownloadTask.TaskSnapshot>() {

                        @Override
                        public void onSuccess(FileDownloadTask.TaskSnapshot taskSnapshot) {

                            Log.v("FirebaseHelper", "File Downloaded successfully");

                            meme.isMemeCached = true;
                            meme.memeLocalFileURL = localFile.getAbsolutePath();

                            if (listener != null) {

                                listener.onMemeDownloaded(meme);

                            }

                        }

                    }).addOnFailureListener(new OnFailureListener() {

                        @Override
                        public void onFailure(Exception e) {

                            System.out.println("FIle download failed");

                        }

                    });

                }

            } catch (Exception e) {

                e.printStackTrace();

            }

        }

    }



    /**
     * Returns true when file's canonical path equals base's or starts with base followed by a
     * separator. The separator stops a sibling such as "/memes2" from passing as being inside
     * "/memes". Canonical paths resolve "." and "..", so a name like "../x" is judged by where it
     * really lands. Throws IOException when a canonical path cannot be computed.
     */
    private static boolean isInsideFolder(File base, File file) throws IOException {
        String basePath = base.getCanonicalPath();
        String filePath = file.getCanonicalPath();
        // A base that already ends in a separator, such as the root "/", is used as it is, so the
        // prefix never gets a doubled separator.
        String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
        return filePath.equals(basePath) || filePath.startsWith(prefix);
    }

    /**
     * Loads the memes whose memeCategory equals the category ID into category.memes, highest key
     * first. onSuccess is called even when the snapshot is not a map and category.memes
     * is left unchanged.
     */
    public static void fetchMemesInCategory(final MemeCategory category, final MemeSelectionListener listener) {

        final DatabaseReference myRef = FirebaseDatabase.getInstance().getReference(AppConstants.getMemesCollection());
        // keepSynced(true) makes the client keep a local copy of the whole memes location up to
        // date, not only the part this query matches.
        myRef.keepSynced(true);

        try {

            // The database filters on its side: only children whose memeCategory equals this
            // category's ID are returned.
            final com.google.firebase.database.Query queryRef = myRef.orderByChild("memeCategory").equalTo(category.memeCategoryID);
            queryRef.addListenerForSingleValueEvent(new ValueEventListener() {

                @Override
                public void onDataChange(final DataSnapshot dataSnapshot) {

                    // This performance trace times building the sorted key set and is stopped
                    // before the Meme objects are created.
                    final Trace myTrace = FirebasePerformance.getInstance().newTrace("Sort Memes");
                    myTrace.start();
                    ArrayList<Meme> list = new ArrayList<Meme>();

                    if (dataSnapshot.getValue() instanceof java.util.Map) {

                        Map<String, Object> value = (Map<String, Object>) dataSnapshot.getValue();
                        if (value != null) {

                            // The TreeSet sorts the keys in ascending string order. descendingSet
                            // is a reversed view of it, so "a", "b", "c" are visited as "c", "b",
                            // "a".
                            TreeSet<String> keys = new TreeSet<String>(value.keySet());
                            SortedSet<String> descending = keys.descendingSet();

                            myTrace.stop();

                            for (String memeID : descending) {

                                if (value.get(memeID) instanceof java.util.Map) {

                                    Meme meme = new Meme((Map<String, Object>) value.get(memeID), memeID);
                                    list.add(meme);

                                }
                            }

                            // The descending set is a view of keys, so clearing keys empties both.
                            // This runs only after the loop has finished with them.
                            keys.clear();
                            category.memes = list;

                        }

                    }

                    if (listener != null) {

                        listener.onSuccess();

                    }
                }

                @Override
                public void onCancelled(DatabaseError error) {

                    if (listener != null) {

                        listener.onFailure();

                    }

                }

            });

        } catch (Exception e){

            listener.onFailure();
            e.printStackTrace();

        }

    }

    /**
     * Case-insensitive substring search over memeName and tags of every meme, read once per search.
     * The callback is not called when the snapshot is not a map.
     */
    public static void searchMemes(final Context context, final String searchKey, final DataCallback callback){

        final FirebaseDatabase database = FirebaseDatabase.getInstance();
        final DatabaseReference myRef = database.getReference(com.alsalor.indianmemekeyboard.Utilities.AppConstants.getMemesCollection());
        // The default SharedPreferences hold the "fetchedAll" flag between searches.
        final SharedPreferences prefs = android.preference.PreferenceManager.getDefaultSharedPreferences(context);

        // "fetchedAll" turns true after the first delivered snapshot. Only later calls run
        // database.goOnline() first.
        if (prefs.getBoolean("fetchedAll", false)) {

            database.goOnline();

        }

        try {

            myRef.addListenerForSingleValueEvent(new ValueEventListener() {

                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {

                    // The flag is set on every delivered snapshot, including one that is not a map
                    // and so sends no callback.
                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putBoolean("fetchedAll", true);
                    editor.apply();
                    List<Meme> list = new ArrayList<Meme>();

                    if(dataSnapshot.getValue() instanceof java.util.Map) {

                        Map<String, Object> value = (Map<String, Object>) dataSnapshot.getValue();
                        if (value != null) {

                            // A meme whose name matches is added once; its tags are not checked.
                            for (String memeID : value.keySet()) {

                                Log.v("FirebaseHelper", String.valueOf(memeID));
                                if (value.get(memeID) instanceof java.util.Map) {

                                    Map<String, Object> memeMap = ((Map<String, Object>) value.get(memeID));
                                    if (memeMap.get("memeName") != null) {

                                        // the search text is matched literally, case-insensitively
                                        Pattern pattern = Pattern.compile("(?i)(?=(" + Pattern.quote(String.valueOf(searchKey)) + "))");
                                        Matcher matcher = pattern.matcher(memeMap.get("memeName").toString());

                                        if (matcher.find()) {

                                            Meme meme = new Meme((Map<String, Object>) value.get(memeID), memeID);
                                            list.add(meme);
                                            continue;

                                        }

                                    }

                                    if (memeMap.get("tags") != null) {

                                        Pattern pattern = Pattern.compile("(?i)(?=(" + Pattern.quote(String.valueOf(searchKey)) + "))");
                                        // tags is matched in its toString() form, whatever object
                                        // it holds, so a list is searched as text such as "[funny,
                                        // dance]".
                                        Matcher matcher = pattern.matcher(memeMap.get("tags").toString());

                                        if (matcher.find()) {

                                            Meme meme = new Meme((Map<String, Object>) value.get(memeID), memeID);
                                            list.add(meme);

                                        }

                                    }

                                }

                            }

                            Log.v("FirebaseHelper", String.valueOf(list));
                            Log.v("FirebaseHelper", String.valueOf(list.size()));

                            if (callback != null) {

                                callback.onSuccess(list);

                            }

                        }

                    }

                }

                @Override
                public void onCancelled(DatabaseError error) {

                    if (callback != null){

                        callback.onFailure();

                    }

                }

            });

        } catch (Exception e){

            callback.onFailure();

            if (callback != null){

                callback.onFailure();

            }

        }

    }




    /**
     * Writes category as a new child of the categories collection. Errors raised while the write
     * is being built go to Crashlytics, and the caller gets no result.
     */
    public static void saveMemeCategory (MemeCategory category){

        try {

            final DatabaseReference myRef = FirebaseDatabase.getInstance().getReference(com.alsalor.indianmemekeyboard.Utilities.AppConstants.getCategoriesCollection());
            // stored under a freshly generated key
            final DatabaseReference myNewRef = myRef.child(myRef.child(com.alsalor.indianmemekeyboard.Utilities.AppConstants.getCategoriesCollection()).push().getKey());
            // setValue is not awaited, so a write the server rejects later goes unreported here.
            myNewRef.setValue(category);

        } catch(Exception e){


            Crashlytics.logException(e);

        }

    }

    /**
     * Writes meme as a new child of the memes collection. Errors raised while starting the write
     * are sent to Crashlytics only.
     */
    public static void saveMeme (Meme meme){

        try {

            final DatabaseReference myRef = FirebaseDatabase.getInstance().getReference(com.alsalor.indianmemekeyboard.Utilities.AppConstants.getMemesCollection());
            // push() on the nested child only generates a key on the client. The value is written
            // one level up, directly under the memes collection.
            final DatabaseReference myNewRef = myRef.child(myRef.child(AppConstants.getMemesCollection()).push().getKey());
            myNewRef.setValue(meme);

        } catch(Exception e){


            Crashlytics.logException(e);

        }


    }


    /**
     * Writes an invite under a generated key in the invites collection, the same way saveMeme
     * does, with the same error handling.
     */
    public static void saveInvite (Invites invites){

        try {

            final DatabaseReference myRef = FirebaseDatabase.getInstance().getReference(com.alsalor.indianmemekeyboard.Utilities.AppConstants.invitesCollection);
            final DatabaseReference myNewRef = myRef.child(myRef.child(com.alsalor.indianmemekeyboard.Utilities.AppConstants.invitesCollection).push().getKey());
            myNewRef.setValue(invites);

        } catch(Exception e){


            Crashlytics.logException(e);

        }


    }


    /**
     * Uploads to "<name>/<name>-thumb.<type>". For example, category "Bollywood" with type "png"
     * gives "Bollywood/Bollywood-thumb.png". A failed upload calls onFailure.
     */
    public static void uploadCategoryThumbnail(final MemeCategory category, final Uri uri,final MemeSelectionListener listener){

        try {

            FirebaseStorage storage = FirebaseStorage.getInstance();
            StorageReference imagesRef = storage.getReference();

            final String path = category.memeCategoryName + "/" + category.memeCategoryName + "-thumb."+category.memeThumbnailFileType;
            final StorageReference imageRef = imagesRef.child(path);

           // The file at uri is uploaded to the path built above and replaces any object already
           // stored there.
           final UploadTask uploadTask = imageRef.putFile(uri);
           uploadTask.addOnFailureListener(new OnFailureListener() {
               @Override
               public void onFailure(Exception exception) {
                   if(listener!=null) listener.onFailure();
               }
           }).addOnSuccessListener(new OnSuccessListener<UploadTask.TaskSnapshot>() {
               @Override
               public void onSuccess(UploadTask.TaskSnapshot taskSnapshot) {
                   try {
                       if (taskSnapshot.getMetadata() != null) {
                           // The download URL is read from the upload's final snapshot and stored
                           // in the category. memeCategoryThumbnail gets the bucket path with a
                           // leading slash.
                           Uri downloadUrl = uploadTask.getSnapshot().getDownloadUrl();

                           category.memeCategoryRemoteURL = downloadUrl.toString();
                           // For category "Bollywood" with type "png", this gives
                           // "/Bollywood/Bollywood-thumb.png".
                           category.memeCategoryThumbnail = "/" +path;

                       }
                   } catch (Exception e){

                       // An error while reading the URL is logged, and onSuccess is still called
                       // below.
                       Crashlytics.logException(e);

                   }
                   if(listener!=null) listener.onSuccess();
               }
           });

        } catch(Exception e){

            Crashlytics.logException(e);

        }

    }


    /**
     * Uploads the media to "<category>/<memeName>.<type>" with spaces kept, so "Funny", "Ek
     * Number" and "gif" give "Funny/Ek Number.gif". On success it sets memeRemoteURL when a URL is
     * available and sets memeFileURL to "/" plus the path, then calls onSuccess. onSuccess is also
     * called when reading the result throws. A failed upload calls onFailure.
     */
    public static void uploadMemeFile(final Meme meme, final Uri mediaUri,final MemeSelectionListener listener){

        try {

            FirebaseStorage storage = FirebaseStorage.getInstance();
            StorageReference imagesRef = storage.getReference();

            final String path = meme.memeCategoryName + "/" + meme.memeName + "."+meme.memeFileType;
            final StorageReference imageRef = imagesRef.child(path);

            final UploadTask uploadTask = imageRef.putFile(mediaUri);
            uploadTask.addOnFailureListener(new OnFailureListener() {
                @Override
                public void onFailure(Exception exception) {
                    if(listener!=null) listener.onFailure();
                }
            }).addOnSuccessListener(new OnSuccessListener<UploadTask.TaskSnapshot>() {
                @Override
                public void onSuccess(UploadTask.TaskSnapshot taskSnapshot) {
                    try {
                        if (taskSnapshot.getMetadata() != null) {
                            Uri downloadUrl = uploadTask.getSnapshot().getDownloadUrl();
                            // A null URL leaves memeRemoteURL as it was, but memeFileURL is still
                            // set.
                            if (downloadUrl != null) {

                                meme.memeRemoteURL = downloadUrl.toString();


                            }
                            meme.memeFileURL = "/" +path;

                        }
                        if(listener!=null) listener.onSuccess();

                    } catch (Exception e){

                        if(listener!=null) listener.onSuccess();


                    }
                }
            });

        } catch(Exception e){

            Crashlytics.logException(e);

        }

    }



    /**
     * Creates a user record under a key generated by push() and returns that key as the user ID.
     * If the write cannot be started, the exception is logged and the empty string is returned.
     */
    public static String createUser(User user){

        try {

            final DatabaseReference myRef = FirebaseDatabase.getInstance().getReference(AppConstants.getUsersCollection());
            String userID = myRef.child(AppConstants.getUsersCollection()).push().getKey();
            final DatabaseReference myNewRef = myRef.child(userID);
            myNewRef.setValue(user);

            // The ID is returned at once, before the database confirms the write.
            return userID;
        } catch (Exception e) {

            Crashlytics.logException(e);
            return "";

        }


    }


    /**
     * Adds or removes meme.memeID in User.sharedUser.userFavorites, keeps MemeDataStore memes in
     * step, and then writes the whole favorites map to users/<userID>/userFavorites. Errors are
     * sent to Crashlytics.
     */
    public static void updateFavorite (String userID, Meme meme, Boolean add) {

        try {

            final DatabaseReference myRef = FirebaseDatabase.getInstance().getReference(com.alsalor.indianmemekeyboard.Utilities.AppConstants.getUsersCollection());
            // For the first favorite, when no map exists yet, the map is created with this single
            // entry and the store list is not touched.
            if (User.sharedUser.userFavorites == null && add) {

                User.sharedUser.userFavorites = new HashMap<>();
                User.sharedUser.userFavorites.put(meme.memeID, true);

            } else {

                if (add) {

                    // The key is put into the map before any reload, so fetchFavoriteMemes(null)
                    // below already reads the new favorite.
                    User.sharedUser.userFavorites.put(meme.memeID, true);
                    if (MemeDataStore.getInstance().memes != null) {

                        MemeDataStore.getInstance().memes.add(meme);

                    } else {

                        // With no store list, a full reload rebuilds it from the favorites map
                        // instead of adding a single meme.
                        fetchFavoriteMemes(null);

                    }
                } else {

                    User.sharedUser.userFavorites.remove(meme.memeID);

                    if (MemeDataStore.getInstance().memes != null) {

                        MemeDataStore.getInstance().memes.remove(meme);

                    } else {

                        fetchFavoriteMemes(null);

                    }

                }

            }

            Map<String, Object> allValues = new HashMap<String,Object>();
            // updateChildren replaces only the userFavorites child, with the current in-memory
            // map, and leaves the user's other fields as they are.
            allValues.put("userFavorites",User.sharedUser.userFavorites );

            final DatabaseReference myNewRef = myRef.child(userID);
            myNewRef.updateChildren(allValues);

        } catch (Exception e) {

            Crashlytics.logException(e);

        }

    }


    /**
     * Writes User.sharedUser.lastUsedTime to users/<userID>/lastUsedTime and leaves the user's
     * other fields as they are.
     */
    public static void updateLastUsedTime (User user, String userID){

        try {

            final DatabaseReference myRef = FirebaseDatabase.getInstance().getReference(com.alsalor.indianmemekeyboard.Utilities.AppConstants.getUsersCollection());

            Map<String, Object> allValues = new HashMap<String,Object>();
            allValues.put("lastUsedTime", User.sharedUser.lastUsedTime);

            final DatabaseReference myNewRef = myRef.child(userID);
            myNewRef.updateChildren(allValues);

        } catch(Exception e){

            Crashlytics.logException(e);

        }


    }



    /**
     * Writes firebaseID to users/<userID>/firebaseID and leaves the user's other fields as they
     * are.
     */
    public static void updateFirebaseID (String firebaseID, String userID){

        try {

            final DatabaseReference myRef = FirebaseDatabase.getInstance().getReference(com.alsalor.indianmemekeyboard.Utilities.AppConstants.getUsersCollection());

            Map<String, Object> allValues = new HashMap<String,Object>();
            allValues.put("firebaseID", firebaseID);

            final DatabaseReference myNewRef = myRef.child(userID);
            myNewRef.updateChildren(allValues);

        } catch(Exception e){

            Crashlytics.logException(e);

        }


    }


    /**
     * Writes referredBy and referralInviteCode in a single updateChildren call, so both fields
     * change together.
     */
    public static void updateReferral (User user, String userID){

        try {

            final DatabaseReference myRef = FirebaseDatabase.getInstance().getReference(com.alsalor.indianmemekeyboard.Utilities.AppConstants.getUsersCollection());

            Map<String, Object> allValues = new HashMap<String,Object>();
            allValues.put("referredBy", user.referredBy);
            allValues.put("referralInviteCode", user.referralInviteCode);

            final DatabaseReference myNewRef = myRef.child(userID);
            myNewRef.updateChildren(allValues);

        } catch(Exception e){

            Crashlytics.logException(e);

        }


    }

    /**
     * Replaces MemeDataStore supportedApps with every child of the collection, in snapshot order,
     * read once. Apps read means onSuccess; none, or a refused read, means onFailure.
     */
    public static void fetchSupportedApps(final MemeSelectionListener listener){

        try {

            final DatabaseReference myRef = FirebaseDatabase.getInstance().getReference(AppConstants.supportedAppsCollection);
            // keepSynced(true) keeps a local copy of this collection up to date, so later reads
            // can be answered from it.
            myRef.keepSynced(true);

            try {

                myRef.addListenerForSingleValueEvent(new ValueEventListener() {

                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {

                        ArrayList<SupportedApp> temp = new ArrayList<SupportedApp>();

                        for (DataSnapshot postSnapshot: dataSnapshot.getChildren()) {
                            // getValue maps each child onto a SupportedApp by field name, so the
                            // class needs a no-argument constructor.
                            SupportedApp supportedApp = postSnapshot.getValue(SupportedApp.class);
                            temp.add(supportedApp);
                        }
                        Log.v("FirebaseHelper", String.valueOf(temp));
                        Log.v("FirebaseHelper", String.valueOf(temp.size()));

                        // The store is replaced even when temp is empty, so an empty collection
                        // clears any apps loaded earlier.
                        MemeDataStore.getInstance().supportedApps = temp;

                        if (temp.size() > 0){

                            if (listener != null){

                                listener.onSuccess();

                            }

                        } else {

                            if (listener != null){

                                listener.onFailure();

                            }

                        }

                    }

                    @Override
                    public void onCancelled(DatabaseError databaseError) {

                        if (listener != null) {

                            listener.onFailure();

                        }

                    }

                });

            } catch (Exception e) {

                // This inner catch handles a failed listener registration. The outer catch only
                // logs errors raised while getting the reference.
                listener.onFailure();
                e.printStackTrace();

            }

        } catch (Exception e){

            Crashlytics.logException(e);

        }

    }

    /**
     * Rebuilds the MemeDataStore memes list from the keys of User.sharedUser.userFavorites with
     * one single read per meme ID, and calls onSuccess once the last read has come back. Memes are
     * added in the order the reads arrive, not in key order. updateFavorite calls it with a null
     * listener.
     */
    public static void fetchFavoriteMemes(final MemeSelectionListener listener) {

        try {

            if (User.sharedUser.userFavorites != null) {

                // Clearing first stops an earlier load from leaving duplicates or removed
                // favorites behind. A list dropped to null is made anew.
                if (MemeDataStore.getInstance().memes == null) MemeDataStore.getInstance().memes = new ArrayList<Meme>();
                MemeDataStore.getInstance().memes.clear();

                // A copy of the keys, so favorites added or removed while the reads are pending
                // leave it whole.
                Set<String> val = new LinkedHashSet<String>(User.sharedUser.userFavorites.keySet());

                // advanced once per loaded favorite; the listener is told after the last one
                final Iterator keysIterator = val.iterator();

                // With an empty favorites map no read is started, so the listener is told at once.
                if (User.sharedUser.userFavorites.isEmpty() && listener != null) {

                    listener.onSuccess();

                }

                for (final String memeID: val){


                    // Each favorite is read at memes/<memeID>, so a large collection is never
                    // loaded to find a few memes.
                    final DatabaseReference myRef = FirebaseDatabase.getInstance().getReference(AppConstants.getMemesCollection()).child(memeID);

                    // orderByKey has no effect on the value of a single node here; the read
                    // returns just this meme.
                    myRef.orderByKey().addListenerForSingleValueEvent(new ValueEventListener() {

                        @Override
                        public void onDataChange(DataSnapshot dataSnapshot) {

                            if (dataSnapshot != null) {

                                Map<String, Object> value = (Map<String, Object>) dataSnapshot.getValue();

                                if (value != null && value.size() > 0) {

                                    MemeDataStore.getInstance().memes.add(new Meme(value, memeID));
                                    keysIterator.next();
                                    // Only the load that exhausts the iterator notifies. With
                                    // three favorites, the first two loads stay silent and the
                                    // third calls onSuccess.
                                    if (!keysIterator.hasNext()) {

                                        if (listener != null) {

                                            listener.onSuccess();

                                        }

                                    }
                                } else {

                                    // A missing or empty meme is skipped but counts as read,
                                    // so the listener is still told once, after the last read.
                                    keysIterator.next();
                                    if (!keysIterator.hasNext() && listener != null) {

                                        listener.onSuccess();

                                    }

                                }

                            } else {

                                // A null snapshot calls onSuccess straight away without advancing
                                // the iterator.
                                if (listener != null) {

                                    listener.onSuccess();

                                }
                            }
                        }

                        @Override
                        public void onCancelled(DatabaseError databaseError) {


                            // A refused read does not advance the iterator, so the count of
                            // finished reads never reaches the end and onSuccess does not follow.
                            // Each refused read sends its own onFailure.
                            if (listener != null) {

                                listener.onFailure();

                            }
                            Log.e("FirebaseHelper", "Failed to read app title value.", databaseError.toException());

                        }
                    });
                }
            } else {

                // With no favorites map at all, the listener gets onFailure.
                if (listener != null) {

                    listener.onFailure();

                }


            }

        } catch (Exception e){


            // If starting the reads throws, the error is logged and the listener gets onFailure.
            Crashlytics.logException(e);
            if (listener != null) {

                listener.onFailure();

            }

        }



    }


    /**
     * Finds invites whose inviteID equals the given value with one read. callback.onSuccess runs
     * once for each match, so no match calls nothing and two matches call it twice. A refused read
     * sends onFailure.
     */
    public static void fetchInvites(String inviteID, final DataCallback callback) {

        try {

            DatabaseReference mDatabase = FirebaseDatabase.getInstance().getReference();
            // keepSynced is set on the root reference, so the client keeps everything under the
            // root cached and updated, not only invites.
            mDatabase.keepSynced(true);
            mDatabase
                    .child(AppConstants.invitesCollection)
                    .orderByChild("inviteID")
                    .equalTo(inviteID).addListenerForSingleValueEvent(new ValueEventListener() {

                @Override
                public void onDataChange(DataSnapshot snapshot) {

                    for (DataSnapshot invitesSnapShot : snapshot.getChildren()) {
                        // Each match is mapped onto an Invites object by field name before it is
                        // passed on.
                        Invites invites = invitesSnapShot.getValue(Invites.class);

                        if (callback != null){

                            callback.onSuccess(invites);

                        }

                    }
                }

                @Override
                public void onCancelled(DatabaseError error) {

                    if (callback != null){

                        callback.onFailure();

                    }

                }

            });

        }catch (Exception e){

            Crashlytics.logException(e);

        }

    }
}
