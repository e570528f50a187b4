/*
 * Lists voice-note files found under a fixed WhatsApp folder on external storage and plays the
 * tapped one through the opus player. onCreate checks the read-storage permission. Depending on
 * earlier answers it requests it, explains it in a dialog, or sends the user to the app's settings
 * screen. The permission result, the return from settings and post-resume all converge on
 * startLoading. That starts LoadNotesTask, which fills notes off the main thread through
 * listVoiceNotes and then builds the adapter. Lifecycle callbacks write the screen's visibility
 * into the static preferences under "audio_activity" and "setVisible".
 */
package obdelor.info.hiddenchatfrwp;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;

import cn.pedant.SweetAlert.SweetAlertDialog;
import androidx.core.content.ContextCompat;

public class AudioActivity extends AppCompatActivity {
    /**
     * Holds true under the permission's name once a launch has gone without the permission, so
     * later launches without a rationale show the settings dialog instead of requesting.
     */
    static SharedPreferences permissionPreferences;
    /**
     * Shared "Preferences" file where onCreate, onResume, onPause and onDestroy write the
     * visibility flags.
     */
    static SharedPreferences preferences;
    AudioAdapter adapter;

    ListView listView;
    /**
     * Replaced wholesale by each load; it becomes null when the notes folder is missing,
     * unreadable or empty.
     */
    ArrayList<VoiceNote> notes = new ArrayList<>();
    /**
     * Set on the first list tap; the Stop menu item does nothing until then.
     */
    top.oply.opuslib.c_2 player;
    /**
     * Set when the user is sent to the settings screen so onPostResume reloads on return;
     * startLoading clears it.
     */
    boolean permissionRequested = false;
    Toolbar toolbar;
    VoiceNote voiceNote;
    String[] storagePermissions = {"android.permission.READ_EXTERNAL_STORAGE"};
    /**
     * Passed to listVoiceNotes; 0, the only value set here, lists just the newest folder.
     */
    int listMode = 0;

    /**
     * Orders files by last-modified time, oldest first, with equal times comparing as equal;
     * Long.compare avoids the overflow that subtracting times could cause.
     */
    private class FileComparator implements Comparator<File> {

        @Override
        public int compare(File file, File file2) {
            return compareModified(file, file2);
        }

        public int compareModified(File file, File file2) {
            return Long.compare(file.lastModified(), file2.lastModified());
        }
    }

    /**
     * Same oldest-first ordering as FileComparator, applied to the note folders.
     */
    private class FolderComparator implements Comparator<File> {

        @Override
        public int compare(File file, File file2) {
            return compareModified(file, file2);
        }

        public int compareModified(File file, File file2) {
            return Long.compare(file.lastModified(), file2.lastModified());
        }
    }

    /**
     * Shows a modal progress dialog, reloads notes in the background, then fills the list on the
     * main thread; it holds the activity directly as well as through the inner class.
     */
    @SuppressLint({"StaticFieldLeak"})
    private class LoadNotesTask extends AsyncTask<String, Void, Boolean> {
        final AudioActivity activity;
        SweetAlertDialog progressDialog;

        LoadNotesTask(AudioActivity audioActivity) {
            this.activity = audioActivity;
            progressDialog = new SweetAlertDialog(audioActivity);
        }

        @Override
        public Boolean doInBackground(String... params) {
            // Runs off the main thread; its only work is replacing the activity's notes list.
            return loadNotes(params);
        }


        // Dismisses the progress dialog and hides the list when no notes were found. Otherwise it
        // shows at most the first 50 notes, leaving out those whose string form contains
        // ".nomedia".
        public void showNotes(Boolean result) {
            super.onPostExecute(result);
            if (this.progressDialog != null) {
                this.progressDialog.dismiss();
            }
            try {
                ArrayList<VoiceNote> list = this.activity.notes;
                // An empty list hides the view and returns. A null list passes this check, makes
                // the isEmpty call below throw, is logged, and ends with an empty adapter being
                // shown.
                if (list != null && list.size() == 0) {
                    this.activity.listView.setVisibility(View.GONE);
                    return;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            ArrayList<VoiceNote> visibleNotes = new ArrayList<>();
            try {
                if (!this.activity.notes.isEmpty()) {
                    // Caps the rows at 50: with 80 notes only indexes 0 to 49 are checked, and
                    // filtered-out entries are not replaced by later ones.
                    if (this.activity.notes.size() >= 50) {
                        for (int i = 0; i < 50; i++) {
                            if (!this.activity.notes.get(i).toString().contains(".nomedia")) {
                                visibleNotes.add(this.activity.notes.get(i));
                            }
                        }
                    } else {
                        for (int i = 0; i < this.activity.notes.size(); i++) {
                            if (!this.activity.notes.get(i).toString().contains(".nomedia")) {
                                visibleNotes.add(this.activity.notes.get(i));
                            }
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // A fresh adapter is built on each load. The click listener reads rows through it, so
            // row positions follow this filtered list rather than notes.
            this.activity.adapter = new AudioAdapter(this.activity, visibleNotes);
            this.activity.listView.setAdapter(this.activity.adapter);
            this.activity.listView.setVisibility(View.VISIBLE);
        }

        public Boolean loadNotes(String... params) {
            this.activity.notes = this.activity.listVoiceNotes(this.activity.listMode);
            return true;
        }

        @Override
        public void onPostExecute(Boolean result) {
            showNotes(result);
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            // Not cancellable, so it stays up until showNotes dismisses it after the load.
            this.progressDialog = new SweetAlertDialog(this.activity, SweetAlertDialog.PROGRESS_TYPE);
            this.progressDialog.getProgressHelper().setBarColor(Color.parseColor("#A5DC86"));
            this.progressDialog.setTitleText("Loading");
            this.progressDialog.setCancelable(false);
            this.progressDialog.show();
        }
    }

    /**
     * Reads the tapped note through the current adapter, so the position matches the filtered
     * visible list.
     */
    private class NoteClickListener implements ListView.OnItemClickListener {
        final AudioActivity activity;
        NoteClickListener(AudioActivity audioActivity) {
            this.activity = audioActivity;
        }

        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
            try {
                // Marks the shown row's note selected and refreshes the list before playback of
                // its path starts. Failures are only logged.
                this.activity.adapter.getItem(position).setSelected(true);
                this.activity.adapter.notifyDataSetChanged();
                // The player reference is replaced on each tap and kept for the Stop menu item.
                this.activity.player = top.oply.opuslib.c_2.i();
                this.activity.player.a(this.activity.adapter.getItem(position).getPath());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Only closes the dialog; the permission stays ungranted and nothing is loaded.
     */
    class CancelDialogListener implements DialogInterface.OnClickListener {

        @Override
        public void onClick(DialogInterface dialogInterface, int which) {
            dialogInterface.cancel();
        }
    }

    class CancelFirstRequestListener implements DialogInterface.OnClickListener {

        @Override
        public void onClick(DialogInterface dialogInterface, int which) {
            dialogInterface.cancel();
        }
    }

    class CancelRationaleListener implements DialogInterface.OnClickListener {

        @Override
        public void onClick(DialogInterface dialogInterface, int which) {
            dialogInterface.cancel();
        }
    }

    /**
     * Opens this app's system details screen, where storage access can be granted by hand. The
     * flag makes onPostResume reload on return, and request code 101 lets onActivityResult do the
     * same.
     */
    class OpenSettingsListener implements DialogInterface.OnClickListener {
        final AudioActivity activity;
        OpenSettingsListener(AudioActivity audioActivity) {
            this.activity = audioActivity;
        }

        @Override
        public void onClick(DialogInterface dialogInterface, int which) {
            dialogInterface.cancel();
            this.activity.permissionRequested = true;
            Intent intent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS");
            // A "package" URI carrying this package name selects this app's page rather than a
            // list of apps.
            intent.setData(Uri.fromParts("package", this.activity.getPackageName(), null));
            this.activity.startActivityForResult(intent, 101);
        }
    }

    /**
     * Asks again through the system dialog with code 100, so the answer reaches
     * onRequestPermissionsResult.
     */
    class RequestPermissionListener implements DialogInterface.OnClickListener {
        final AudioActivity activity;
        RequestPermissionListener(AudioActivity audioActivity) {
            this.activity = audioActivity;
        }

        @Override
        public void onClick(DialogInterface dialogInterface, int which) {
            dialogInterface.cancel();
            ActivityCompat.requestPermissions(this.activity, this.activity.storagePermissions, 100);
        }
    }

    /**
     * Used after a denial that still allows a rationale; asks again with code 100.
     */
    class RetryPermissionRequestListener implements DialogInterface.OnClickListener {
        final AudioActivity activity;
        RetryPermissionRequestListener(AudioActivity audioActivity) {
            this.activity = audioActivity;
        }

        @Override
        public void onClick(DialogInterface dialogInterface, int which) {
            dialogInterface.cancel();
            ActivityCompat.requestPermissions(this.activity, this.activity.storagePermissions, 100);
        }
    }

    private void startLoading() {
        // onRequestPermissionsResult ignores request code 1, and loading starts without waiting
        // for the answer. A pending return from the settings screen is answered by this load.
        this.permissionRequested = false;
        ActivityCompat.requestPermissions(this, new String[]{"android.permission.READ_EXTERNAL_STORAGE"}, 1);
        // A new task is made on each call, since an AsyncTask instance can be executed only once.
        new LoadNotesTask(this).execute();
    }

    // mode 0 lists only the most recently modified folder, any other value lists every folder
    public ArrayList<VoiceNote> listVoiceNotes(int mode) {
        ArrayList<VoiceNote> result = new ArrayList<>();
        // Each entry here is treated as a subfolder of note files; listFiles gives null when the
        // path can't be read or isn't a directory.
        File[] folders = new File("storage/emulated/0/WhatsApp/Media/WhatsApp Voice Notes").listFiles();
        // Returns null rather than an empty list; LoadNotesTask stores this straight into notes.
        if (folders == null || folders.length == 0) {
            return null;
        }
        // After this oldest-first sort the last folder is the most recently modified one.
        Arrays.sort(folders, new FolderComparator());
        if (mode != 0) {
            // Walks folders newest first, skipping empty or unreadable ones and any whose name
            // contains "nomedia".
            for (int folderIndex = folders.length - 1; folderIndex >= 0; folderIndex--) {
                if (folders[folderIndex].listFiles() != null && folders[folderIndex].listFiles().length != 0 && !folders[folderIndex].getName().contains("nomedia")) {
                    Arrays.sort(folders[folderIndex].listFiles(), new FileComparator());
                    for (int fileIndex = folders[folderIndex].listFiles().length - 1; fileIndex >= 0; fileIndex--) {
                        this.voiceNote.setPath(folders[folderIndex].listFiles()[fileIndex].getAbsolutePath());
                        result.add(this.voiceNote);
                    }
                }
            }
        } else if (folders[folders.length - 1].listFiles() != null && folders[folders.length - 1].listFiles().length != 0) {
            // Walks the newest folder's files from the end of their date order, newest first.
            File[] files = folders[folders.length - 1].listFiles();
            Arrays.sort(files, new FileComparator());
            for (int fileIndex = files.length - 1; fileIndex >= 0; fileIndex--) {
                // Each file gets its own VoiceNote holding its absolute path.
                VoiceNote note = new VoiceNote();
                note.setPath(files[fileIndex].getAbsolutePath());
                result.add(note);
            }
        }
        // Empty in mode 0 when the newest folder has no files, unlike the null returned when there
        // are no folders.
        return result;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Loading restarts only after the settings screen, and only if the permission is now
        // granted.
        if (requestCode != 101 || ContextCompat.checkSelfPermission(this, this.storagePermissions[0]) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        startLoading();
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.audio_activity_layout);
        permissionPreferences = getSharedPreferences("permissionStatus", Context.MODE_PRIVATE);
        preferences = getSharedPreferences("Preferences", Context.MODE_PRIVATE);
        preferences.edit().putBoolean("audio_activity", true).apply();
        this.listView = findViewById(R.id.list);
        this.listView.setOnItemClickListener(new NoteClickListener(this));
        this.toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(this.toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }
        int permissionState = ContextCompat.checkSelfPermission(this, this.storagePermissions[0]);
        SharedPreferences.Editor editor = permissionPreferences.edit();
        if (permissionState != PackageManager.PERMISSION_GRANTED) {
            // No rationale is due both before the first request and after "don't ask again". The
            // stored flag tells these apart: the first time asks directly, later launches offer
            // the settings screen.
            if (!ActivityCompat.shouldShowRequestPermissionRationale(this, this.storagePermissions[0])) {
                if (!permissionPreferences.getBoolean(this.storagePermissions[0], false)) {
                    ActivityCompat.requestPermissions(this, this.storagePermissions, 100);
                } else {
                    AlertDialog.Builder settingsDialog = new AlertDialog.Builder(this);
                    settingsDialog.setTitle("Need Storage Permission");
                    settingsDialog.setMessage("This app needs Storage permission.");
                    settingsDialog.setPositiveButton("Grant", new OpenSettingsListener(this));
                    settingsDialog.setNegativeButton("Cancel", new CancelRationaleListener());
                    settingsDialog.show();
                }
            } else {
                // A rationale is due after an earlier plain denial, so the reason is explained
                // before asking again.
                AlertDialog.Builder rationaleDialog = new AlertDialog.Builder(this);
                rationaleDialog.setTitle("Need Storage Permission");
                rationaleDialog.setMessage("This app needs Storage permission.");
                rationaleDialog.setPositiveButton("Grant", new RequestPermissionListener(this));
                rationaleDialog.setNegativeButton("Cancel", new CancelFirstRequestListener());
                rationaleDialog.show();
            }
            // Stored on every launch without permission, so the next such launch with no rationale
            // goes to settings. Loading waits for a permission result.
            editor.putBoolean(this.storagePermissions[0], true);
            editor.apply();
            return;
        }
        startLoading();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.audio_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clears the visibility flag when the activity is torn down.
        preferences.edit().putBoolean("audio_activity", false).apply();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        int itemId = menuItem.getItemId();
        // The toolbar's home arrow acts as back.
        if (itemId == android.R.id.home) {
            onBackPressed();
            return true;
        } else if (itemId != R.id.Stop) {
            return super.onOptionsItemSelected(menuItem);
        } else {
            // Stop works only once a tap has created the player; before that the item is consumed
            // without effect.
            if (this.player == null) {
                return true;
            }
            this.player.g();
            return true;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Both flags go false whenever the screen leaves the foreground; onResume sets them true
        // again.
        preferences.edit().putBoolean("audio_activity", false).apply();
        preferences.edit().putBoolean("setVisible", false).apply();
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
        // onActivityResult is delivered before resume, so when it has already reloaded,
        // startLoading has cleared the flag and this does not load a second time.
        if (this.permissionRequested && ContextCompat.checkSelfPermission(this, this.storagePermissions[0]) == PackageManager.PERMISSION_GRANTED) {
            startLoading();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only code 100 is handled, as used by onCreate and the dialogs; code 1 from startLoading
        // is ignored.
        if (requestCode != 100) {
            return;
        }
        // granted only when there is at least one result and every result is granted
        int index = 0;
        boolean granted = false;
        // For results [GRANTED, DENIED], granted is set true after the first and false on the
        // second, ending the loop. An empty array never enters the loop and stays false.
        while (index < grantResults.length) {
            if (grantResults[index] != PackageManager.PERMISSION_GRANTED) {
                granted = false;
                break;
            }
            index++;
            granted = true;
        }
        if (granted) {
            startLoading();
        } else if (ActivityCompat.shouldShowRequestPermissionRationale(this, this.storagePermissions[0])) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("Need Storage Permission");
            builder.setMessage("This app need Storage permission.");
            builder.setPositiveButton("Grant", new RetryPermissionRequestListener(this));
            builder.setNegativeButton("Cancel", new CancelDialogListener());
            builder.show();
        } else {
            Toast.makeText(getBaseContext(), "Unable to get Permission", Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Marks the screen visible again each time it comes back to the foreground.
        preferences.edit().putBoolean("audio_activity", true).apply();
        preferences.edit().putBoolean("setVisible", true).apply();
    }
}
