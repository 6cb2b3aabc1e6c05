/*
 * Robolectric tests that walk the app's first run: the Application start, the
 * GettingStartedActivity pager that waits for the keyboard to be enabled and then made default,
 * the storage-permission dialogs, invitation referrals, the HowItWorksActivity skip, the two FCM
 * services and ForceUpdateChecker. Each test first sets its inputs (default SharedPreferences,
 * Settings.Secure values, the InputMethodManager shadow, remote-config serverValues) and only then
 * starts the component, so the order of setup and start inside a test matters. start() grants
 * storage permission before it builds the activity, so only the permission test sees the dialogs;
 * enableFragment and checkUpdate are lookup and setup helpers shared by the tests.
 */
package com.alsalor.indianmemekeyboard;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.inputmethod.InputMethodInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.alsalor.indianmemekeyboard.Activities.GettingStartedActivity;
import com.alsalor.indianmemekeyboard.Activities.HowItWorksActivity;
import com.alsalor.indianmemekeyboard.Activities.MemeCategoriesActivity;
import com.alsalor.indianmemekeyboard.Services.MemeBoardFCMIDService;
import com.alsalor.indianmemekeyboard.Services.MemeBoardFCMService;
import com.alsalor.indianmemekeyboard.Utilities.AppConstants;
import com.alsalor.indianmemekeyboard.Utilities.ForceUpdateChecker;
import com.alsalor.indianmemekeyboard.Utilities.MemeApplication;
import com.alsalor.indianmemekeyboard.fragments.EnableKeyboardFragment;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.iid.FirebaseInstanceId;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StartAndOnboardingTest extends AppTest {

    /**
     * Flattened component name (package/.class) of the keyboard service, the form
     * Settings.Secure.DEFAULT_INPUT_METHOD holds; writing it there makes this keyboard the default
     * in the tests.
     */
    private static final String IME = "com.alsalor.indianmemekeyboard/.Keyboard.MemeBoardService";

    /**
     * JUnit makes a new instance for each test, so this is the application Robolectric set up for
     * the test that is running.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * The store the assertions read the app's flags from, such as "Android_ID", "CURRENT_USER_ID",
     * "FCM_TOKEN" and AppConstants.showGettingStartedKey.
     */
    private SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(app);
    }


    /**
     * Makes the keyboard service the only enabled input method, replacing any earlier list; being
     * enabled is separate from being the default, which tests set through Settings.Secure.
     */
    private void enableKeyboard() {
        InputMethodManager imm = (InputMethodManager) app.getSystemService(android.content.Context.INPUT_METHOD_SERVICE);
        shadowOf(imm).setEnabledInputMethodInfoList(Collections.singletonList(
                new InputMethodInfo("com.alsalor.indianmemekeyboard", "com.alsalor.indianmemekeyboard.Keyboard.MemeBoardService", "MemeBoard", null)));
    }

    private GettingStartedActivity start(Intent intent) {
        // Granted before setup so onCreate has no permission to ask for;
        // storagePermissionRationaleAndSettingsDialogs, the only test that wants the dialogs,
        // builds its activity without this helper.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        GettingStartedActivity activity = Robolectric.buildActivity(GettingStartedActivity.class, intent).setup().get();
        idle();
        return activity;
    }

    /**
     * Depth-first, deleting children before their folder, because File.delete fails on a folder
     * that is not empty; listFiles gives null for a plain file or a missing path, so the recursion
     * stops there, and a failed delete is ignored.
     */
    private static void deleteTree(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteTree(child);
            }
        }
        file.delete();
    }

    // App start makes the folders (.nomedia on the next start), enables persistence, loads defaults and fetches.
    @Test
    public void appStartPreparesFoldersPersistenceAndRemoteConfig() {
        File folder = new File(AppConstants.memeImagesFolderPath);
        // Removed first so the assertions below see folders made by this start and not left over
        // from an earlier run.
        deleteTree(folder);
        // Seeded before onCreate so the fetch the start triggers returns this value instead of the
        // default.
        com.google.firebase.remoteconfig.FirebaseRemoteConfig.serverValues.put("twitter_page_id", "fromServer");
        MemeApplication memeApp = (MemeApplication) app;
        // Called by hand on the application Robolectric already created, so the start logic runs
        // again on top of the fresh folder state.
        memeApp.onCreate();
        idle();
        assertTrue(folder.isDirectory());
        assertFalse(new File(folder, ".nomedia").exists());
        assertTrue(FirebaseDatabase.isPersistenceEnabled());
        assertEquals("fromServer", memeApp.remoteConfig.getString("twitter_page_id"));
        // This key is not put in serverValues here; the expected 2.3 is also the current version
        // that forceUpdateComparesVersions compares against.
        assertEquals("2.3", memeApp.remoteConfig.getString("force_update_current_version"));
        // Second start, with no idle after it; the folder now exists, and the .nomedia file is
        // expected right away.
        memeApp.onCreate();
        assertTrue(new File(folder, ".nomedia").exists());
    }

    // The pager marks the enable step done, then a default keyboard saves the flag and opens the tutorial.
    @Test
    public void onboardingWaitsForEnabledAndDefaultKeyboard() {
        // Set before start so the activity can copy it into the "Android_ID" preference checked
        // below.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "device42");
        GettingStartedActivity activity = start(new Intent(app, GettingStartedActivity.class));
        ViewPager pager = activity.findViewById(R.id.gettingStartedPager);
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals("device42", prefs().getString("Android_ID", null));
        assertEquals(View.GONE, enableFragment(activity).getView().findViewById(R.id.stepDone).getVisibility());

        // Enabling alone changes nothing on screen; the INPUT_METHOD_CHANGED broadcast is what
        // makes the activity check again.
        enableKeyboard();
        app.sendBroadcast(new Intent("android.intent.action.INPUT_METHOD_CHANGED"));
        idle();
        // Enabled but not yet default: the step is marked done and its button disabled, while the
        // activity stays open.
        assertEquals(View.VISIBLE, enableFragment(activity).getView().findViewById(R.id.stepDone).getVisibility());
        assertFalse(enableFragment(activity).getView().findViewById(R.id.stepButton).isEnabled());
        assertFalse(activity.isFinishing());

        // Now also the default; after the broadcast the flag is saved and, since
        // shownTutorialFirstTimeKey was never set, the tutorial opens and onboarding finishes.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.DEFAULT_INPUT_METHOD, IME);
        app.sendBroadcast(new Intent("android.intent.action.INPUT_METHOD_CHANGED"));
        idle();
        assertTrue(prefs().getBoolean(AppConstants.showGettingStartedKey, false));
        assertEquals(HowItWorksActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    /**
     * Looked up again after each idle rather than kept, and only a fragment with a view counts,
     * since every caller reads getView(); with none found the test fails with an AssertionError.
     */
    private static Fragment enableFragment(GettingStartedActivity activity) {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof EnableKeyboardFragment && fragment.getView() != null) {
                return fragment;
            }
        }
        throw new AssertionError("no enable-keyboard page");
    }

    // After the tutorial was shown a finished onboarding opens home; with the flag saved, resuming goes home.
    @Test
    public void onboardingGoesHomeAfterTutorialAndWhenAlreadyDone() {
        enableKeyboard();
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.DEFAULT_INPUT_METHOD, IME);
        // All three conditions are in place before the activity starts, so onboarding skips the
        // tutorial and opens home directly.
        prefs().edit().putBoolean(AppConstants.shownTutorialFirstTimeKey, true).commit();
        GettingStartedActivity first = start(new Intent(app, GettingStartedActivity.class));
        assertEquals(MemeCategoriesActivity.class.getName(), shadowOf(first).getNextStartedActivity().getComponent().getClassName());

        // The stock keyboard is default again; the second start still goes home and finishes,
        // relying on what the first start saved rather than on the keyboard state.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.DEFAULT_INPUT_METHOD, "com.android.inputmethod.latin/.LatinIME");
        GettingStartedActivity again = start(new Intent(app, GettingStartedActivity.class));
        assertEquals(MemeCategoriesActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
        assertTrue(again.isFinishing());
    }

    // Storage denied shows the rationale, OK requests it; a denial, or a cancelled request, shows the rationale again
    // or the settings dialog.
    @Test
    public void storagePermissionRationaleAndSettingsDialogs() {
        // Denied, and the activity is built here instead of through start(), which would grant it.
        shadowOf(app).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        GettingStartedActivity activity = Robolectric.buildActivity(GettingStartedActivity.class).setup().get();
        idle();
        AlertDialog rationale = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(rationale.isShowing());
        assertTrue(((TextView) rationale.findViewById(android.R.id.message)).getText().toString().contains("in the next step"));
        // OK on the rationale must lead to a request for exactly this permission.
        rationale.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);

        String[] perms = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
        // -1 is PackageManager.PERMISSION_DENIED.
        int[] denied = {-1};
        // A denial while the system still offers a rationale must show the rationale dialog again,
        // as a new dialog.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE, true);
        activity.onRequestPermissionsResult(12324, perms, denied);
        Dialog again = ShadowDialog.getLatestDialog();
        assertTrue(again != rationale && again.isShowing());
        assertTrue(((TextView) again.findViewById(android.R.id.message)).getText().toString().contains("in the next step"));

        // A denial with no rationale offered, the state Android reports after "don't ask again",
        // must switch to the dialog that points to the Settings.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE, false);
        activity.onRequestPermissionsResult(12324, perms, denied);
        AlertDialog settings = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(((TextView) settings.findViewById(android.R.id.message)).getText().toString().contains("in the Settings"));
        // Empty arrays are what Android passes when the request was interrupted; a new dialog must
        // then show in place of the settings one.
        activity.onRequestPermissionsResult(12324, new String[0], new int[0]);
        assertTrue(ShadowDialog.getLatestDialog() != settings && ShadowDialog.getLatestDialog().isShowing());
        // The settings dialog still answers its buttons after another dialog was shown: positive
        // opens this app's details screen, with a "package:" data uri.
        settings.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, opened.getAction());
        assertEquals("package:" + app.getPackageName(), opened.getDataString());
        // Negative gives up on the permission and closes onboarding.
        settings.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
        assertTrue(activity.isFinishing());
    }

    // Anonymous sign-in writes the Firebase id; an invitation writes the referral only for a stored user.
    @Test
    public void signInAndInvitationReferral() throws Exception {
        // Invite record that ties invitation id "inv7" to the referring user "referrer1"; the
        // launching intent below carries the same id.
        Map<String, Object> invite = new HashMap<>();
        invite.put("inviteID", "inv7");
        invite.put("userID", "referrer1");
        db("Invites").child("i1").setValue(invite);
        // AppInvite.getInvitation finds an invitation only through this extra on the launching
        // intent.
        Intent invited = new Intent(app, GettingStartedActivity.class)
                .putExtra(com.google.android.gms.appinvite.AppInviteReferral.INVITATION_ID_EXTRA, "inv7");

        start(invited);
        // No user id is stored yet, so nothing must be written straight under Users.
        assertNull(read("Users/referredBy"));

        // With a stored user id, the same invitation must write the referral under that user.
        prefs().edit().putString("CURRENT_USER_ID", "u1").commit();
        start(invited);
        // firebaseID comes from the anonymous sign-in, whose result is delivered later on the main
        // looper, so the test waits for it before reading the referral fields.
        waitFor(() -> read("Users/u1/firebaseID") != null);
        assertEquals("referrer1", read("Users/u1/referredBy"));
        assertEquals("inv7", read("Users/u1/referralInviteCode"));
        assertNull(read("Users/referredBy"));
    }

    // Nine pages; skip goes home on the first run, as a new task in place of onboarding, and only closes afterwards.
    @Test
    public void tutorialSkip() {
        HowItWorksActivity first = Robolectric.buildActivity(HowItWorksActivity.class).setup().get();
        // First run: skip must open home as a new task that clears the old one, so onboarding is
        // not left behind it; the flags are masked so other flags may be set too.
        assertEquals(9, ((ViewPager) first.findViewById(R.id.howItWorksViewPager)).getAdapter().getCount());
        first.findViewById(R.id.skipButton).performClick();
        Intent home = shadowOf(first).getNextStartedActivity();
        assertEquals(MemeCategoriesActivity.class.getName(), home.getComponent().getClassName());
        int newTask = Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK;
        assertEquals(newTask, home.getFlags() & newTask);
        assertTrue(first.isFinishing());

        // Nothing is set by the test between the two runs, so it is the first skip that turns this
        // into a later run: skip then starts nothing and only closes.
        HowItWorksActivity later = Robolectric.buildActivity(HowItWorksActivity.class).setup().get();
        later.findViewById(R.id.skipButton).performClick();
        assertNull(shadowOf(later).getNextStartedActivity());
        assertTrue(later.isFinishing());
    }

    // A notification part posts a notification that opens home; a data-only message posts none.
    @Test
    public void pushMessageNotification() {
        NotificationManager manager = (NotificationManager) app.getSystemService(android.content.Context.NOTIFICATION_SERVICE);
        // The message arrives as the service's start intent; with only a data extra and no
        // gcm.notification. extras, no notification may be posted.
        Intent dataOnly = new Intent().putExtra("memeID", "m1");
        Robolectric.buildService(MemeBoardFCMService.class, dataOnly).create().startCommand(0, 1);
        assertEquals(0, shadowOf(manager).getAllNotifications().size());

        // Title and body extras form the notification part; exactly one notification must carry
        // them and open MemeCategoriesActivity when tapped.
        Intent message = new Intent().putExtra("gcm.notification.title", "New memes").putExtra("gcm.notification.body", "Fresh ones in");
        Robolectric.buildService(MemeBoardFCMService.class, message).create().startCommand(0, 1);
        List<Notification> posted = shadowOf(manager).getAllNotifications();
        assertEquals(1, posted.size());
        assertEquals("New memes", shadowOf(posted.get(0)).getContentTitle().toString());
        assertEquals("Fresh ones in", shadowOf(posted.get(0)).getContentText().toString());
        Intent opens = shadowOf(posted.get(0).contentIntent).getSavedIntent();
        assertEquals(MemeCategoriesActivity.class.getName(), opens.getComponent().getClassName());
    }

    // A refresh stores the token and creates the user; the next one updates that user's last-used time.
    @Test
    public void tokenRefreshCreatesThenUpdatesUser() {
        // First refresh: the token is saved to "FCM_TOKEN", a user id is created and stored, and
        // the token is written under that user.
        Robolectric.buildService(MemeBoardFCMIDService.class).create().startCommand(0, 1);
        String token = FirebaseInstanceId.getInstance().getToken();
        assertEquals(token, prefs().getString("FCM_TOKEN", null));
        String userID = prefs().getString("CURRENT_USER_ID", null);
        assertNotNull(userID);
        assertEquals(token, read("Users/" + userID + "/deviceToken"));

        // Marker value, so the second refresh can be seen to overwrite lastUsedTime.
        Map<String, Object> old = new HashMap<>();
        old.put("lastUsedTime", "long ago");
        db("Users/" + userID).updateChildren(old);
        // Second refresh must reuse the stored id: still one user in Users, same id, a new
        // lastUsedTime and the same token.
        Robolectric.buildService(MemeBoardFCMIDService.class).create().startCommand(0, 1);
        assertEquals(userID, prefs().getString("CURRENT_USER_ID", null));
        assertEquals(1, ((Map<?, ?>) read("Users")).size());
        assertNotNull(read("Users/" + userID + "/lastUsedTime"));
        assertFalse("long ago".equals(read("Users/" + userID + "/lastUsedTime")));
        assertEquals(token, read("Users/" + userID + "/deviceToken"));
    }

    // Only a required, newer version (2.10 after 2.3, part by part) calls the listener; equal, older, or flag off do not.
    @Test
    public void forceUpdateComparesVersions() {
        // 2.4 against 2.3 calls the listener once, with the Play Store page for this package.
        assertEquals(Collections.singletonList("https://play.google.com/store/apps/details?id=" + app.getPackageName()), checkUpdate("true", "2.4"));
        // Compared part by part, 10 is greater than 3, so 2.10 counts as newer, although as plain
        // text "2.10" sorts before "2.3".
        assertEquals(1, checkUpdate("true", "2.10").size());
        assertTrue(checkUpdate("true", "2.3").isEmpty());
        assertTrue(checkUpdate("true", "2.2").isEmpty());
        // With the flag off, even a much higher version calls nothing.
        assertTrue(checkUpdate("false", "9.9").isEmpty());
    }

    /**
     * Seeds both server values, which later calls overwrite, then builds and runs the checker with
     * a listener that collects every url it receives; an empty list means the listener was never
     * called.
     */
    private List<String> checkUpdate(String required, String version) {
        com.google.firebase.remoteconfig.FirebaseRemoteConfig.serverValues.put("force_update_required", required);
        com.google.firebase.remoteconfig.FirebaseRemoteConfig.serverValues.put("force_update_current_version", version);
        final List<String> calls = new ArrayList<>();
        ForceUpdateChecker.newBuilder(app).setListener(calls::add).buildAndCheck();
        idle();
        return calls;
    }
}
