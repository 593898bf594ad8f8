/*
 * Covers what is done with a processed effect: saving it as MP3 under a title, sharing it through
 * a chooser, and setting it as the ringtone or notification sound. Each test writes a 1.5 s mono
 * 22050 Hz WAV as the origin sound, launches the main activity and calls pick with an effect row
 * and a menu item id. It then calls render() before checking the output files, toasts and intents.
 * The Media provider keeps the values of the last insert, so the stored path and flags can be read
 * back.
 */
package com.tallevel.voicechanger.activities;

import static android.media.RingtoneManager.*;
import static com.tallevel.voicechanger.AppConfig.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.*;
import android.database.Cursor;
import android.net.Uri;
import android.widget.*;

import com.mpatric.mp3agic.Mp3File;
import com.tallevel.voicechanger.AudioProcessor;
import com.templa.voicechanger.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.*;

import java.io.File;

public class SaveShareTest extends AppTestBase {
    void launchAndPick(int row, int item) throws Exception {
        writeWav(ORIGIN_SOUND_PATH, 22050, 1, 1.5);
        launch(new Intent(Intent.ACTION_MAIN));
        pick(row, item);
    }

    @Test
    public void saveUnderTitle() throws Exception {
        launchAndPick(1, R.id.saveMenu);
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        EditText title = prompt.findViewById(R.id.inputEditText);
        // The suggested title is the effect name followed by a space and more text.
        assertTrue(title.getText().toString().startsWith(activity.getString(R.string.effect_helium) + " "));
        // The title typed here is 14 + 40 = 54 characters and is cut to 50, leaving 36 x's. The
        // ID3 title keeps ':' and '/', while the file name replaces each with '_'.
        title.setText("My voice: 1/2 " + "x".repeat(40)); // kept to 50 characters
        prompt.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        render();
        String saved = SAVED_FOLDER + "/My voice_ 1_2 " + "x".repeat(36) + ".mp3";
        assertEquals("My voice: 1/2 " + "x".repeat(36), new Mp3File(saved).getId3v2Tag().getTitle());
        // Decoding the saved MP3 to 22050 Hz mono 16-bit gives 44100 bytes per second after the
        // 44-byte header. So 1.5 s comes to about 66150 data bytes.
        AudioProcessor.getInstance().process(activity, saved, tempFile, 22050, 1);
        assertEquals(1.5, (new File(tempFile).length() - 44) / 44100.0, 0.1);
        assertEquals(activity.getString(R.string.completed_succefully), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void shareOpensChooserWithMp3() throws Exception {
        launchAndPick(0, R.id.shareMenu);
        render();
        ShadowActivity.IntentForResult chooser = shadowOf(activity).getNextStartedActivityForResult();
        // Share starts a chooser for a result under request 400. Its inner intent streams
        // MP3_OUTPUT_PATH as a file URI.
        assertEquals(400, chooser.requestCode);
        Intent send = chooser.intent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Uri.fromFile(new File(MP3_OUTPUT_PATH)), send.getParcelableExtra(Intent.EXTRA_STREAM));
        assertTrue(new File(MP3_OUTPUT_PATH).length() > 0);
    }

    // Robolectric's own media provider refuses _data; this one keeps what is inserted
    public static class Media extends ContentProvider {
        /**
         * Registered under the authority "media". insert stores its values in last and returns a
         * URI made unique by nanoTime, kept in uri for comparison.
         */
        static ContentValues last;
        static Uri uri;
        public boolean onCreate() { return true; }
        public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
        public String getType(Uri u) { return "audio/mpeg"; }
        public Uri insert(Uri u, ContentValues v) { last = v; return uri = ContentUris.withAppendedId(u, System.nanoTime()); }
        public int delete(Uri u, String s, String[] a) { return 0; }
        public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
    }

    @Test
    public void ringtoneAndNotification() throws Exception {
        Robolectric.setupContentProvider(Media.class, "media");
        writeWav(ORIGIN_SOUND_PATH, 22050, 1, 1.5);
        launch(new Intent(Intent.ACTION_MAIN));
        // Each case pairs a menu item with the RingtoneManager type it must set.
        int[][] cases = {{R.id.ringtoneMenu, TYPE_RINGTONE}, {R.id.notificationMenu, TYPE_NOTIFICATION}};
        for (int[] c : cases) {
            pick(0, c[0]);
            ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            render();
            // The default for that type must be exactly the URI the provider returned. The
            // matching is_ flag must be true, and _data must point into SAVED_FOLDER at a copy as
            // long as the MP3 output.
            assertEquals(Media.uri, getActualDefaultRingtoneUri(activity, c[1]));
            assertTrue(Media.last.getAsBoolean(c[1] == TYPE_RINGTONE ? "is_ringtone" : "is_notification"));
            File saved = new File(Media.last.getAsString("_data"));
            assertEquals(new File(SAVED_FOLDER), saved.getParentFile());
            assertEquals(new File(MP3_OUTPUT_PATH).length(), saved.length());
        }
    }
}
