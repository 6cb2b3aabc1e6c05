/*
 * Abstract base for the Robolectric tests. JUnit runs its @Before reset before any subclass
 * @Before method. The helpers write database records in the field shapes the app reads, read
 * values back, place files in the storage bucket, launch screens from the launcher path, and drain
 * the main looper so queued callbacks run before assertions.
 */
package com.alsalor.indianmemekeyboard;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.v7.widget.Toolbar;
import android.view.Menu;

import com.alsalor.indianmemekeyboard.Activities.GettingStartedActivity;
import com.alsalor.indianmemekeyboard.Activities.MemeCategoriesActivity;
import com.alsalor.indianmemekeyboard.Models.User;
import com.alsalor.indianmemekeyboard.Utilities.AppConstants;
import com.alsalor.indianmemekeyboard.Utilities.MemeDataStore;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.storage.FirebaseStorage;

import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Base of the Robolectric tests: the process-wide state the app keeps in statics (database,
 * remote config server, data store, shared user) starts empty in every test, the storage bucket
 * is a fresh folder, and the device has a stock default keyboard.
 */
public abstract class AppTest {

    /**
     * JUnit creates a new folder before each test and deletes it afterwards, so stored files never
     * carry over between tests.
     */
    @Rule
    public TemporaryFolder bucket = new TemporaryFolder();

    @Before
    public void resetState() {
        FirebaseDatabase.reset();
        com.google.firebase.remoteconfig.FirebaseRemoteConfig.serverValues.clear();
        MemeDataStore store = MemeDataStore.getInstance();
        store.categories = new ArrayList<>();
        store.supportedApps = new ArrayList<>();
        store.memes = new ArrayList<>();
        User.sharedUser = null;
        // Points storage at this test's bucket folder, so files written by putFile are the ones
        // downloads find.
        System.setProperty(FirebaseStorage.DIR_PROPERTY, bucket.getRoot().getPath());
        // The app keeps its folder paths in statics from the first test; a device keeps one
        // mounted external storage for the whole process.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Makes the external storage root the parent of memeFolderPath, so the app's fixed meme
        // folder lies directly under mounted storage.
        ShadowEnvironment.setExternalStorageDirectory(Paths.get(AppConstants.memeFolderPath).getParent());
        // Sets the stock keyboard as the device default in every test, so the app's keyboard
        // starts out not being the default.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.Secure.DEFAULT_INPUT_METHOD, "com.android.inputmethod.latin/.LatinIME");
    }

    protected static DatabaseReference db(String path) {
        return FirebaseDatabase.getInstance().getReference(path);
    }

    /** Writes a meme record the way the app's saveMeme does, under the given key. */
    protected static Map<String, Object> putMeme(String key, String name, String categoryID, String categoryName, String type, String tags) {
        Map<String, Object> meme = new HashMap<>();
        meme.put("memeName", name);
        meme.put("memeCategory", categoryID);
        meme.put("memeCategoryName", categoryName);
        meme.put("memeFileType", type);
        meme.put("memeFileURL", "/" + categoryName + "/" + name + "." + type);
        if (tags != null) {
            meme.put("tags", tags);
        }
        db("Memes").child(key).setValue(meme);
        return meme;
    }

    /** Reads a database value once, as the app's single-value listeners do. */
    protected static Object read(String path) {
        // A one-element array, because the anonymous listener can only capture effectively final
        // locals.
        final Object[] value = new Object[1];
        db(path).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                value[0] = snapshot.getValue();
            }

            @Override
            public void onCancelled(DatabaseError error) {
            }
        });
        // Runs the queued callback. If the listener never ran or the read was cancelled, the
        // result is null.
        idle();
        return value[0];
    }

    protected static void putCategory(String key, String name, long rank) {
        Map<String, Object> category = new HashMap<>();
        category.put("memeCategoryName", name);
        // The rank is stored as a long, so it can hold values beyond the int range.
        category.put("memeRank", rank);
        db("MemeCategory").child(key).setValue(category);
    }

    /** Stores a small PNG in the storage bucket at the given path, as the server would hold it. */
    protected File putFile(String path) throws IOException {
        File stored = new File(bucket.getRoot(), path);
        stored.getParentFile().mkdirs();
        // Copies the launcher icon as a small real PNG. The source path is relative, so tests must
        // run from the module root. REPLACE_EXISTING allows the same path to be written twice.
        Files.copy(Paths.get("src/main/res/mipmap/ic_launcher.png"), stored.toPath(), StandardCopyOption.REPLACE_EXISTING);
        return stored;
    }

    /** Opens the app from the launcher with onboarding done, as a returning user would: it goes straight home. */
    protected static MemeCategoriesActivity launchHome() {
        Application app = RuntimeEnvironment.getApplication();
        // commit writes synchronously, so the onboarding flag is already saved when the activity
        // below reads it.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean(AppConstants.showGettingStartedKey, true).commit();
        // Granting storage permission up front avoids a permission prompt on the way home.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // setup drives the activity through create, start and resume, which is when it is expected
        // to start the home screen.
        return next(Robolectric.buildActivity(GettingStartedActivity.class).setup().get(), MemeCategoriesActivity.class);
    }

    /** Shows the screen that the given one started last, after checking that it is the expected one. */
    protected static <T extends Activity> T next(Activity from, Class<T> screen) {
        // Takes the most recently queued started intent off the activity's record.
        Intent started = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), started.getComponent().getClassName());
        // Building from the started intent keeps its extras for the new screen.
        T shown = Robolectric.buildActivity(screen, started).setup().get();
        idle();
        return shown;
    }

    /** The options menu of an AppCompat screen, as its action bar shows it. */
    protected static Menu menu(Activity activity) {
        // AppCompat puts its action bar in a Toolbar with this id, so the options menu is read
        // from there.
        return ((Toolbar) activity.findViewById(R.id.action_bar)).getMenu();
    }

    /** Whether a progress dialog is still up, blocking the screen. */
    protected static boolean progressShowing() {
        // The shown-dialog record keeps dialogs that were dismissed, so isShowing is checked as
        // well.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog instanceof ProgressDialog && dialog.isShowing()) {
                return true;
            }
        }
        return false;
    }

    protected static void idle() {
        // Runs every task queued on the main looper, including the database callbacks.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Idles the main looper until the condition holds, for work done on other threads (Glide, AsyncTask). */
    protected static void waitFor(Callable<Boolean> condition) throws Exception {
        // Up to 200 tries with a 25 ms sleep each, giving the 5 s in the failure message plus the
        // time spent idling.
        for (int i = 0; i < 200; i++) {
            idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(25);
        }
        fail("condition not met within 5 s");
    }
}
