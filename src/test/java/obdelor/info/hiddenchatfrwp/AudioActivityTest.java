/*
 * Drives AudioActivity under Robolectric against a voice-note folder created on disk under NOTES.
 * setUp forces AsyncTask work to run inline, and tearDown deletes the storage tree, so each test
 * starts with no notes. The tests cover several paths. The first lists the newest subfolder's
 * notes newest first, plays and stops them through MediaPlayer shadows, and leaves via the home
 * button. The second checks the foreground flags kept in the "Preferences" shared preferences. The
 * third walks each permission branch in turn: first request, settings redirect, rationale dialog
 * and final denial.
 */
package obdelor.info.hiddenchatfrwp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.media.MediaPlayer;
import android.os.Looper;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;

import cn.pedant.SweetAlert.SweetAlertDialog;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class AudioActivityTest {
    static final String STORAGE = "android.permission.READ_EXTERNAL_STORAGE";
    static final File NOTES = new File("storage/emulated/0/WhatsApp/Media/WhatsApp Voice Notes");

    Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // AsyncTask jobs run on the calling thread, so a task the activity starts has finished
        // before the test's next line.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    @After
    public void tearDown() throws IOException {
        if (new File("storage").exists()) {
            // Files.walk yields each directory before its contents. Reverse order deletes children
            // first, because File.delete fails on a non-empty directory. try-with-resources closes
            // the walk's stream.
            try (var files = Files.walk(new File("storage").toPath())) {
                files.sorted(Comparator.reverseOrder()).map(java.nio.file.Path::toFile).forEach(File::delete);
            }
        }
    }

    /**
     * Creates an empty file in a subfolder of NOTES and stamps both the file and the folder with
     * the given time. Each later note overwrites the folder's stamp, so a folder ends up with the
     * time of the last note made in it.
     */
    static File note(String folder, String name, long modified) throws IOException {
        File file = new File(new File(NOTES, folder), name);
        file.getParentFile().mkdirs();
        file.createNewFile();
        file.setLastModified(modified);
        file.getParentFile().setLastModified(modified);
        return file;
    }

    AudioActivity start() {
        // After setup(), idling the main looper runs whatever the activity posted, before the test
        // inspects it.
        AudioActivity audio = Robolectric.buildActivity(AudioActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return audio;
    }

    @Test
    public void listsTheNewestFolderNewestFirstPlaysATapAndStops() throws IOException {
        note("old", "x.opus", 1_000_000L);
        File older = note("new", "a.opus", 2_000_000L);
        File newer = note("new", "b.opus", 3_000_000L);
        note("new", ".nomedia", 2_500_000L);
        // Creating .nomedia last left the folder at 2,500,000. This sets it to 3,000,000, well
        // above the "old" folder's 1,000,000.
        new File(NOTES, "new").setLastModified(3_000_000L);
        shadowOf(app).grantPermissions(STORAGE);
        List<MediaPlayer> players = new ArrayList<>();
        // Keeps every MediaPlayer the activity creates, so the test can inspect the first one.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        for (File f : new File[]{older, newer}) {
            // The MediaPlayer shadow can prepare a data source only if media info was registered
            // for it. Each note gets a 1000 ms duration and no preparation delay.
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(f.getAbsolutePath()), new ShadowMediaPlayer.MediaInfo(1000, 0));
        }

        AudioActivity audio = start();
        ListView list = audio.findViewById(R.id.list);
        // b.opus, stamped 3,000,000, must come before a.opus, stamped 2,000,000.
        assertEquals(2, list.getAdapter().getCount());
        assertEquals(newer.getAbsolutePath(), list.getAdapter().getItem(0).toString());
        assertEquals(older.getAbsolutePath(), list.getAdapter().getItem(1).toString());
        // Starting the activity sets audio_activity to true.
        assertTrue(audio.getSharedPreferences("Preferences", 0).getBoolean("audio_activity", false));

        // The dropped .nomedia entry lies between the two, yet a tap plays the row it hits.
        list.performItemClick(null, 1, 1);
        // Row 1 is a.opus. Its VoiceNote must be marked selected, and the first player created
        // must hold its path and be playing.
        assertTrue(((VoiceNote) list.getAdapter().getItem(1)).isSelected());
        assertEquals(DataSource.toDataSource(older.getAbsolutePath()), shadowOf(players.get(0)).getDataSource());
        assertTrue(players.get(0).isPlaying());
        shadowOf(audio).clickMenuItem(R.id.Stop);
        // END is the state of a released player, so Stop does more than pause or stop playback.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(players.get(0)).getState());

        shadowOf(audio).clickMenuItem(android.R.id.home);
        // The home button finishes the activity.
        assertTrue(audio.isFinishing());
    }

    @Test
    public void pauseClearsTheForegroundFlags() {
        shadowOf(app).grantPermissions(STORAGE);
        // The controller is kept so that pause() can be driven on the same activity.
        ActivityController<AudioActivity> controller = Robolectric.buildActivity(AudioActivity.class).setup();
        controller.pause();
        // getBoolean's default of true means the assertions pass only if pause actually wrote
        // false to both keys, not when the keys are just missing.
        assertFalse(controller.get().getSharedPreferences("Preferences", 0).getBoolean("audio_activity", true));
        assertFalse(controller.get().getSharedPreferences("Preferences", 0).getBoolean("setVisible", true));
    }

    @Test
    public void withoutPermissionEachBranchAsksAsItShould() {
        AudioActivity first = start();
        // With no permission granted, the first start launches an activity for result with request
        // code 100.
        assertEquals(100, shadowOf(first).getNextStartedActivityForResult().requestCode);

        // The second start has the same permission state but takes another branch, an AlertDialog,
        // so it relies on state the first start left behind.
        ActivityController<AudioActivity> settings = Robolectric.buildActivity(AudioActivity.class).setup();
        AudioActivity again = settings.get();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("android.settings.APPLICATION_DETAILS_SETTINGS", shadowOf(again).getNextStartedActivityForResult().intent.getAction());
        // Back from settings with the permission granted, the notes load once, and not again on
        // later resumes.
        shadowOf(app).grantPermissions(STORAGE);
        // The order follows a return from settings: pause, the result for request 101, then
        // resume. The further pause and resume cycles must not reload.
        settings.pause();
        again.onActivityResult(101, 0, null);
        settings.resume().pause().resume();
        // SweetAlertDialogs are the measure of loads here, and exactly one must have been shown.
        assertEquals(1, ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof SweetAlertDialog).count());
        // Revoked again so the rationale branch below runs without permission.
        shadowOf(app).denyPermissions(STORAGE);

        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(STORAGE, true);
        AudioActivity rationale = start();
        Dialog explain = ShadowDialog.getLatestDialog();
        ((AlertDialog) explain).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // With a rationale wanted, the start first shows an explanation dialog. Its positive
        // button makes the permission request with code 100.
        assertEquals(100, shadowOf(rationale).getLastRequestedPermission().requestCode);

        rationale.onRequestPermissionsResult(100, new String[]{STORAGE}, new int[]{PackageManager.PERMISSION_DENIED});
        // A denial while a rationale is still wanted must show a new dialog, not the explanation
        // one again.
        assertTrue(ShadowDialog.getLatestDialog() != explain && ShadowDialog.getLatestDialog().isShowing());

        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(STORAGE, false);
        // An empty grant array, which is what a cancelled request delivers, with no rationale
        // wanted ends in a toast.
        rationale.onRequestPermissionsResult(100, new String[]{STORAGE}, new int[0]);
        assertEquals("Unable to get Permission", ShadowToast.getTextOfLatestToast());
    }
}
