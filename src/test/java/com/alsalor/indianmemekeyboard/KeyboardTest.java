/*
 * Robolectric tests that drive the meme keyboard input method end to end. Each test seeds
 * categories, memes and users through the AppTest helpers, then start() creates MemeBoardService,
 * binds the recording Editor connection, builds and starts the input view, and hosts it in a
 * throwaway Activity so it lays out. Assertions go through tabs(), page() and grid(), which read
 * the sliding tab strip and the ViewPager's pages by tag after idling the main looper. Editor
 * collects committed content and RecordingImm counts keyboard-switch calls, so taps can be checked
 * without a real editor or system service.
 */
package com.alsalor.indianmemekeyboard;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Looper;
import android.preference.PreferenceActivity;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.v13.view.inputmethod.EditorInfoCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.BaseInputConnection;
import android.view.inputmethod.InputContentInfo;
import android.view.inputmethod.InputMethod;
import android.view.inputmethod.InputMethodManager;
import android.widget.ListView;
import android.widget.TextView;

import com.alsalor.indianmemekeyboard.Keyboard.MemeBoardPreferences;
import com.alsalor.indianmemekeyboard.Keyboard.MemeBoardService;
import com.alsalor.indianmemekeyboard.Models.User;
import com.alsalor.indianmemekeyboard.Utilities.AppConstants;
import com.alsalor.indianmemekeyboard.Utilities.Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowInputMethodManager;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class KeyboardTest extends AppTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * One connection is shared by every startInput call in a test, so committed content
     * accumulates across editor switches; the tap test expects exactly one item after three
     * targets.
     */
    private final Editor editor = new Editor();
    /**
     * service, ime and view are set by start(), and the helpers below read view, so they only work
     * after start() has run.
     */
    private MemeBoardService service;
    private InputMethod ime;
    private View view;

    // Tabs (Favorites, then categories by rank), grids, spinner, empty grid, last-used time and user sync; same after the view is created again.
    @Test
    public void inputViewShowsFavoritesAndCategoryGrids() throws Exception {
        // Comedy (rank 1) is expected ahead of Tamil (rank 2), so category tabs follow ascending
        // rank after Favorites.
        putCategory("c1", "Tamil", 2);
        putCategory("c2", "Comedy", 1);
        putMeme("m1", "Vadivelu", "c1", "Tamil", "png", null);
        // The stored user favors m1, the only Tamil meme, so the Favorites grid should hold
        // exactly one item.
        Map<String, Object> user = new HashMap<>();
        user.put("userFavorites", Collections.singletonMap("m1", true));
        db("Users").child("u1").setValue(user);
        // The id is committed before start() so the service finds u1 when it builds the view.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("CURRENT_USER_ID", "u1").commit();

        start(editorInfo("com.example.chat", null));
        assertEquals("[Favorites, Comedy, Tamil]", tabs().toString());
        // With no forced update, the update button stays invisible.
        assertEquals(View.INVISIBLE, view.findViewById(R.id.updateButton).getVisibility());
        // Opening the keyboard writes lastUsedTime as a string. The same value, along with the
        // synced favorites, must appear on User.sharedUser.
        Object lastUsed = read("Users/u1/lastUsedTime");
        assertTrue(lastUsed instanceof String);
        assertEquals(lastUsed, User.sharedUser.lastUsedTime);
        assertEquals(Collections.singletonMap("m1", true), User.sharedUser.userFavorites);
        assertGrids();

        // Building the input view again on the same service must give the same tabs and grids,
        // neither empty nor duplicated.
        view = service.onCreateInputView();
        Robolectric.buildActivity(Activity.class).setup().get().setContentView(view);
        layout();
        assertEquals("[Favorites, Comedy, Tamil]", tabs().toString());
        assertGrids();
    }

    /**
     * Page 0 is Favorites with m1, page 1 is the empty Comedy grid and page 2 is Tamil with its
     * one meme. On both filled pages the spinner is gone, and on Favorites the no-favorites text
     * stays hidden.
     */
    private void assertGrids() {
        ViewGroup favorites = page(0);
        assertEquals(View.GONE, favorites.findViewById(R.id.keyboardLoadingView).getVisibility());
        assertEquals(View.GONE, favorites.findViewById(R.id.noFavoritesText).getVisibility());
        assertEquals(1, grid(favorites).getAdapter().getItemCount());
        assertEquals(0, grid(page(1)).getAdapter().getItemCount());
        ViewGroup tamil = page(2);
        assertEquals(View.GONE, tamil.findViewById(R.id.keyboardLoadingView).getVisibility());
        assertEquals(1, grid(tamil).getAdapter().getItemCount());
    }

    // A tap commits to an editor that takes the type, else shares it (content uri, read grant) to the editor's app, else logs a send failure;
    // a tap while the grid's data is updating sends nothing; no user shows the favorites empty state.
    @Test
    public void memeTapCommitsElseSharesElseLogsFailure() throws Exception {
        putCategory("c1", "Tamil", 1);
        Map<String, Object> meme = putMeme("m1", "Vadi Velu", "c1", "Tamil", "png", null);
        // memeRemoteURL points at a file: uri of the stored copy so the keyboard can fetch its
        // bytes, and the record is written again to carry the new field.
        meme.put("memeRemoteURL", Uri.fromFile(putFile("Tamil/Vadi Velu.png")).toString());
        db("Memes").child("m1").setValue(meme);
        ComponentName chat = new ComponentName("com.example.chat", "com.example.chat.Share");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(chat);
        IntentFilter filter = new IntentFilter(Intent.ACTION_SEND);
        filter.addDataType("image/*");
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(chat, filter);

        // The tapped meme is saved under AppConstants.memeImagesFolderPath, so the folders are
        // created before the first tap.
        Utils.createAppFolders();
        start(editorInfo("com.example.notes", "image/*"));
        ViewGroup favorites = page(0);
        assertEquals(View.GONE, favorites.findViewById(R.id.keyboardLoadingView).getVisibility());
        assertEquals(View.VISIBLE, favorites.findViewById(R.id.noFavoritesText).getVisibility());
        RecyclerView updating = grid(page(1));
        // notifyDataSetChanged without a layout pass leaves the grid mid-update. The click on its
        // first child is expected to send nothing, which the final count of one committed item
        // confirms.
        updating.getAdapter().notifyDataSetChanged();
        updating.getChildAt(0).performClick();
        tapFirstMeme();
        waitFor(() -> editor.committed.size() == 1);
        InputContentInfo committed = editor.committed.get(0);
        assertEquals("image/png", committed.getDescription().getMimeType(0));
        // Spaces are dropped from the meme name in the file name: "Vadi Velu" becomes
        // VadiVelu.png, served through the app's content provider.
        assertEquals("content://com.alsalor.indianmemekeyboard.ime.memboard/memeboard/Images/VadiVelu.png", committed.getContentUri().toString());
        File saved = new File(AppConstants.memeImagesFolderPath, "VadiVelu.png");
        // The saved copy must have the same length as the stored source file.
        assertEquals(new File(bucket.getRoot(), "Tamil/Vadi Velu.png").length(), saved.length());

        // Same connection, but the new target app declares no content type, so the tap falls back
        // to a chooser around a share aimed at com.example.chat.
        ime.startInput(editor, editorInfo("com.example.chat", null));
        tapFirstMeme();
        waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent chooser = shadowOf(app).getNextStartedActivity();
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("com.example.chat", share.getPackage());
        Uri stream = share.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content://com.alsalor.indianmemekeyboard.ime.memboard/memeboard/Images/VadiVelu.png", stream.toString());
        // The share grants read access, and the provider serves the saved file at its full length.
        assertTrue((share.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        assertEquals(saved.length(), app.getContentResolver().openFileDescriptor(stream, "r").getStatSize());

        // com.example.mail has no ACTION_SEND activity, so nothing starts and the analytics log
        // records the send failure; the commit count stays at one.
        ime.startInput(editor, editorInfo("com.example.mail", null));
        tapFirstMeme();
        waitFor(() -> ShadowLog.getLogsForTag("FirebaseAnalytics").stream().anyMatch(l -> l.msg.contains("KEYBOARD_MEME_SEND_FAILED")));
        assertNull(shadowOf(app).getNextStartedActivity());
        assertEquals(1, editor.committed.size());
    }

    // The previous-keyboard button switches back, the choose-keyboard button opens the picker.
    @Test
    @Config(shadows = RecordingImm.class)
    public void keyboardButtonsSwitchAndPick() {
        // A category is seeded so the view builds normally before the buttons are tapped.
        putCategory("c1", "Tamil", 1);
        start(editorInfo("com.example.chat", null));
        view.findViewById(R.id.previousKeyboard).performClick();
        assertEquals(1, RecordingImm.previous);
        view.findViewById(R.id.chooseKeyboard).performClick();
        assertEquals(1, RecordingImm.pickers);
    }

    // A required newer version hides tabs and grid behind the update button, which opens the store page.
    @Test
    public void requiredUpdateReplacesGridWithStoreButton() {
        putCategory("c1", "Tamil", 1);
        // Server values are set before start() so the service sees the forced update when it
        // builds the view.
        com.google.firebase.remoteconfig.FirebaseRemoteConfig.serverValues.put("force_update_required", "true");
        com.google.firebase.remoteconfig.FirebaseRemoteConfig.serverValues.put("force_update_current_version", "2.4");
        start(editorInfo("com.example.chat", null));
        assertEquals(View.INVISIBLE, view.findViewById(R.id.viewpager).getVisibility());
        assertEquals(View.INVISIBLE, view.findViewById(R.id.sliding_tabs).getVisibility());
        View update = view.findViewById(R.id.updateButton);
        assertEquals(View.VISIBLE, update.getVisibility());
        update.performClick();
        Intent store = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("https://play.google.com/store/apps/details?id=com.alsalor.indianmemekeyboard", store.getDataString());
        // Android requires FLAG_ACTIVITY_NEW_TASK when an activity is started from a non-Activity
        // context such as an input service.
        assertTrue((store.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }

    // The settings screen shows its title and loads ImePreferenceFragment whatever fragment is asked for, and refuses any other;
    // its one entry opens the input-language settings for this keyboard.
    @Test
    public void settingsLoadOnlyImePreferenceFragment() {
        // The intent asks for a plain PreferenceFragment; the activity is expected to show
        // ImePreferenceFragment in its place.
        Intent intent = new Intent(app, MemeBoardPreferences.class)
                .putExtra(PreferenceActivity.EXTRA_SHOW_FRAGMENT, PreferenceFragment.class.getName());
        MemeBoardPreferences settings = Robolectric.buildActivity(MemeBoardPreferences.class, intent).setup().get();
        assertEquals("Meme Keyboard Settings", settings.getActionBar().getTitle().toString());
        PreferenceFragment shown = (PreferenceFragment) settings.getFragmentManager().getFragments().get(0);
        assertEquals(MemeBoardPreferences.ImePreferenceFragment.class, shown.getClass());
        // layout() lets the preference list populate before its rows are read.
        layout();
        ListView list = shown.getView().findViewById(android.R.id.list);
        assertEquals(1, list.getCount());
        assertEquals("Languages", ((TextView) list.getChildAt(0).findViewById(android.R.id.title)).getText().toString());
        assertEquals("Select the input languages", ((TextView) list.getChildAt(0).findViewById(android.R.id.summary)).getText().toString());
        // Clicking the single Languages row should launch the subtype settings, scoped to this
        // input method's id.
        list.performItemClick(list.getChildAt(0), 0, 0);
        Intent languages = shadowOf(settings).getNextStartedActivity();
        assertEquals(Settings.ACTION_INPUT_METHOD_SUBTYPE_SETTINGS, languages.getAction());
        assertEquals("com.alsalor.indianmemekeyboard/.Keyboard.MemeBoardService", languages.getStringExtra(Settings.EXTRA_INPUT_METHOD_ID));
        // switchToHeader runs the activity's fragment check. Any name other than
        // ImePreferenceFragment must raise IllegalArgumentException, as PreferenceActivity does
        // when isValidFragment returns false.
        try {
            settings.switchToHeader(PreferenceFragment.class.getName(), null);
            fail("another fragment loaded");
        } catch (IllegalArgumentException expected) {
        }
    }

    /**
     * Builds the EditorInfo an app would pass. packageName picks the share target, and a non-null
     * mimeType advertises that the editor accepts commitContent of that type. Null leaves no
     * content types, which forces the share path.
     */
    private static EditorInfo editorInfo(String packageName, String mimeType) {
        EditorInfo info = new EditorInfo();
        info.packageName = packageName;
        if (mimeType != null) {
            EditorInfoCompat.setContentMimeTypes(info, new String[]{mimeType});
        }
        return info;
    }

    /**
     * Follows the framework's startup order: the connection and EditorInfo are bound before the
     * view is created and started. The view is then attached to an Activity window so it measures
     * and lays out. Each call makes a fresh service, so calling it twice gives a new keyboard.
     */
    private void start(EditorInfo info) {
        service = Robolectric.buildService(MemeBoardService.class).create().get();
        ime = service.onCreateInputMethodInterface();
        ime.startInput(editor, info);
        view = service.onCreateInputView();
        service.onStartInputView(info, false);
        Robolectric.buildActivity(Activity.class).setup().get().setContentView(view);
        layout();
    }

    /**
     * Advances the paused main looper three times by 100 ms (300 ms of fake time). This lets
     * posted layouts, pager page creation and async callbacks that queue follow-up work run in
     * turn.
     */
    private static void layout() {
        for (int i = 0; i < 3; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }


    /** The tab titles; each label must be white, readable on the keyboard's pink strip. */
    private List<String> tabs() {
        // The tab strip is the first child of sliding_tabs, with one TextView per tab in display
        // order.
        ViewGroup strip = (ViewGroup) ((ViewGroup) view.findViewById(R.id.sliding_tabs)).getChildAt(0);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < strip.getChildCount(); i++) {
            assertEquals(Color.WHITE, ((TextView) strip.getChildAt(i)).getCurrentTextColor());
            titles.add(((TextView) strip.getChildAt(i)).getText().toString());
        }
        return titles;
    }

    /**
     * ViewPager only keeps pages near the current one, so the page is selected without animation
     * and laid out before it is looked up by its tag. Pages are expected to be tagged with their
     * position; the result is null if no page carries that tag.
     */
    private ViewGroup page(int position) {
        ViewPager pager = (ViewPager) view.findViewById(R.id.viewpager);
        pager.setCurrentItem(position, false);
        layout();
        return (ViewGroup) pager.findViewWithTag(position);
    }

    private static RecyclerView grid(View page) {
        return (RecyclerView) page.findViewById(R.id.meme_keyboard_recycler_grid_view);
    }

    private void tapFirstMeme() {
        // Taps the first meme on page 1, the first category tab. The view holder exists only
        // because page() has just laid the grid out.
        grid(page(1)).findViewHolderForAdapterPosition(0).itemView.performClick();
    }

    /**
     * Fake editor connection that records every commitContent call and returns true, reporting
     * success to the keyboard.
     */
    static class Editor extends BaseInputConnection {
        final List<InputContentInfo> committed = new ArrayList<>();

        Editor() {
            // false marks it as not a full editor; the View only satisfies the constructor.
            super(new View(RuntimeEnvironment.getApplication()), false);
        }

        @Override
        public boolean commitContent(InputContentInfo info, int flags, Bundle opts) {
            committed.add(info);
            return true;
        }
    }

    @Implements(InputMethodManager.class)
    public static class RecordingImm extends ShadowInputMethodManager {
        static int previous;
        static int pickers;

        @Implementation
        protected boolean switchToLastInputMethod(IBinder token) {
            previous++;
            return true;
        }

        @Implementation
        protected void showInputMethodPicker() {
            pickers++;
        }
    }
}
