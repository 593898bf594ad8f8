/*
 * Drives the main activity through each way audio gets imported: picking a file from the menu
 * through FilePickerActivity, receiving a shared content URI at launch, receiving a VIEW intent
 * while already running, and inputs that fail. Each test writes a source file under dir(),
 * triggers the import, then calls imported() to check the toast and state, and finally reads
 * outputFile back through wav(). The Sharer provider serves dir()/a.mp3 for any content URI. The
 * failure tests write outputFile first and compare its bytes afterwards, so a failed import must
 * leave the earlier recording as it was.
 */
package com.tallevel.voicechanger.activities;

import static com.tallevel.voicechanger.AppConfig.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.*;
import android.database.*;
import android.net.Uri;
import android.os.*;
import android.support.v7.widget.Toolbar;

import com.tallevel.voicechanger.*;
import com.tallevel.voicechanger.d.PreferencesStore;
import com.templa.voicechanger.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.*;

import java.io.*;
import java.nio.file.*;
import java.util.Arrays;

public class ImportTest extends AppTestBase {
    /**
     * Source files sit in their own subfolder of external storage, apart from the app folders that
     * the import writes into.
     */
    static String dir() { return Environment.getExternalStorageDirectory() + "/in"; }

    // {channels, rate, seconds} of a 16-bit WAV
    static double[] wav(String path) throws Exception {
        // Takes index 1 of the returned header fields as channels, index 2 as sample rate and
        // index 4 as the data byte count.
        int[] f = AudioProcessor.readWavHeader(new DataInputStream(new FileInputStream(path)));
        // Seconds are bytes divided by 2 bytes per sample, by channels and by rate. For example,
        // 66150 bytes of mono 22050 Hz give 66150 / 2 / 1 / 22050 = 1.5 s.
        return new double[]{f[1], f[2], f[4] / 2.0 / f[1] / f[2]};
    }

    /**
     * The loading dialog must be gone before the toast is read. Success and the error cases alike
     * end in recordingState 2; in the error tests a recording was already in outputFile before
     * launch.
     */
    void imported(int toast) throws Exception {
        waitFor(() -> !activity.loadingDialog.isShowing());
        assertEquals(activity.getString(toast), ShadowToast.getTextOfLatestToast());
        assertEquals(2, activity.recordingState);
    }

    @Test
    public void openFileMakesMonoRecordingAtRecordingRate() throws Exception {
        launch(new Intent(Intent.ACTION_MAIN));
        // The recording rate is set below the rate of the 44.1 kHz stereo source. The assertion at
        // the end expects the import to produce 1 channel at 22050 Hz with the same 1.5 s.
        PreferencesStore.putInt(activity, "recfr", 22050);
        String path = dir() + "/song.wav";
        writeWav(path, 44100, 2, 1.5);
        // The open-file menu item starts FilePickerActivity for a result under request code 150.
        activity.onOptionsItemSelected(((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().findItem(R.id.openFileMenu));
        ShadowActivity.IntentForResult open = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(150, open.requestCode);
        assertEquals(FilePickerActivity.class.getName(), open.intent.getComponent().getClassName());

        Activity picker = Robolectric.buildActivity(FilePickerActivity.class, open.intent).setup().get();
        Intent chooser = shadowOf(picker).getNextStartedActivity();
        Intent get = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_GET_CONTENT + " audio/*", get.getAction() + " " + get.getType());
        Uri song = Uri.fromFile(new File(path));
        // Answering the chooser with a file URI makes the picker finish with RESULT_OK. Its result
        // intent is then handed back to the main activity, as if the picker had returned under
        // request 150.
        shadowOf(picker).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(song));
        assertTrue(picker.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());

        shadowOf(activity).receiveResult(open.intent, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
        imported(R.string.completed_succefully);
        // A delta of 0 demands the exact channel count, rate and duration. 1.5 s at 22050 Hz is a
        // whole 33075 frames.
        assertArrayEquals(new double[]{1, 22050, 1.5}, wav(outputFile), 0);
    }

    /**
     * Content provider registered under the authority "share". Every query returns one row holding
     * the relative name "../x.mp3" in the single requested column. Every openFile opens
     * dir()/a.mp3 read-only, whatever the URI or mode.
     */
    public static class Sharer extends ContentProvider {
        public boolean onCreate() { return true; }
        public Cursor query(Uri u, String[] p, String s, String[] a, String o) {
            MatrixCursor c = new MatrixCursor(p);
            c.addRow(new Object[]{"../x.mp3"});
            return c;
        }
        public ParcelFileDescriptor openFile(Uri u, String m) throws FileNotFoundException {
            return ParcelFileDescriptor.open(new File(dir(), "a.mp3"), ParcelFileDescriptor.MODE_READ_ONLY);
        }
        public String getType(Uri u) { return null; }
        public Uri insert(Uri u, ContentValues v) { return null; }
        public int delete(Uri u, String s, String[] a) { return 0; }
        public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
    }

    @Test
    public void sharedMp3ContentIsCopiedAndImported() throws Exception {
        writeWav(dir() + "/a.wav", 44100, 1, 1);
        LameMp3Encoder.getInstance().encode(dir() + "/a.wav", 64, dir() + "/a.mp3", 44100);
        Robolectric.setupContentProvider(Sharer.class, "share");
        // An ACTION_SEND launch carrying an EXTRA_STREAM content URI imports at startup, without
        // going through the menu.
        launch(new Intent(Intent.ACTION_SEND).putExtra(Intent.EXTRA_STREAM, Uri.parse("content://share/7")));
        imported(R.string.completed_succefully);
        // Allows 0.1 s of difference after the round trip through MP3.
        assertEquals(1, wav(outputFile)[2], 0.1);
        // The "../x.mp3" name from the provider must not leave a copy in APP_FOLDER, and the temp
        // directory must be gone once the import ends.
        assertFalse(new File(APP_FOLDER, "x.mp3").exists());
        assertFalse(new File(tempDirectory).exists());
    }

    @Test
    public void fileSharedToRunningAppIsImported() throws Exception {
        launch(new Intent(Intent.ACTION_MAIN));
        writeWav(dir() + "/b.wav", 8000, 1, 0.5);
        // newIntent delivers the VIEW intent to the activity that is already running, so the
        // import is triggered after creation rather than at launch.
        controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.fromFile(new File(dir(), "b.wav"))));
        imported(R.string.completed_succefully);
        // The 0.5 s source at 8000 Hz only needs to keep its length within 0.01 s.
        assertEquals(0.5, wav(outputFile)[2], 0.01);
    }

    @Test
    public void copyFailingPartwayIsAnError() throws Exception {
        // A recording is put in outputFile before the import so that its bytes can be compared
        // afterwards.
        writeWav(outputFile, 8000, 1, 1);
        byte[] before = Files.readAllBytes(Paths.get(outputFile)), half = Arrays.copyOf(before, before.length / 2);
        Robolectric.setupContentProvider(Sharer.class, "share");
        Uri uri = Uri.parse("content://share/8");
        // The stream registered for this URI yields the first half of a valid WAV and then throws
        // IOException, so the copy fails after some data has already arrived.
        shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).registerInputStream(uri, new SequenceInputStream(
                new ByteArrayInputStream(half), new InputStream() { public int read() throws IOException { throw new IOException(); } }));
        launch(new Intent(Intent.ACTION_SEND).putExtra(Intent.EXTRA_STREAM, uri));
        imported(R.string.error);
        // The earlier recording must be byte-for-byte unchanged, so a partial copy must never
        // reach outputFile.
        assertArrayEquals(before, Files.readAllBytes(Paths.get(outputFile)));
    }

    @Test
    public void textFileFailsAndKeepsRecording() throws Exception {
        writeWav(outputFile, 8000, 1, 1);
        Path rec = Paths.get(outputFile), text = Paths.get(outputFile + ".txt");
        byte[] before = Files.readAllBytes(rec);
        // A plain text file placed beside the recording; importing it must fail as audio.
        Files.write(text, "shopping list: milk".getBytes());
        launch(new Intent(Intent.ACTION_VIEW, Uri.fromFile(text.toFile())));
        imported(R.string.error);
        // The failed decode leaves outputFile exactly as it was written before the launch.
        assertArrayEquals(before, Files.readAllBytes(rec));
    }
}
