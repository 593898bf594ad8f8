/*
 * Tests making a video from a picture and the recording. pick answers the create-video flow: it
 * builds ImagePickerActivity from the intent started for request 100, answers its system chooser
 * with a file Uri of photo.png, passes the picker's result back to the main activity and drains
 * the main looper. The success test renders a 90x61 blue PNG with a 1.5 s WAV and checks the share
 * chooser and the MP4's tracks. The failure test checks that cancel starts nothing and that
 * picture bytes which cannot be decoded give the error toast and no video.
 */
package com.tallevel.voicechanger.activities;

import static com.tallevel.voicechanger.AppConfig.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.*;
import android.net.Uri;
import android.os.Looper;

import com.templa.voicechanger.R;

import org.jcodec.common.DemuxerTrack;
import org.jcodec.common.io.NIOUtils;
import org.jcodec.containers.mp4.demuxer.MP4Demuxer;
import org.junit.Test;
import org.robolectric.*;
import org.robolectric.shadows.*;

import java.io.*;

public class VideoTest extends AppTestBase {
    /**
     * Resolves to photo.png in the parent folder of APP_FOLDER.
     */
    final File png = new File(APP_FOLDER, "../photo.png");

    // Create video from the effect's menu; the image picker gets this answer from the system's picker
    void pick(int result) throws Exception {
        pick(0, R.id.createVideoMenu);
        ShadowActivity.IntentForResult open = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(100, open.requestCode);
        Activity picker = Robolectric.buildActivity(ImagePickerActivity.class, open.intent).setup().get();
        Intent chooser = shadowOf(picker).getNextStartedActivity();
        // The picker wraps its image request in a chooser, so the MIME type is read from the
        // wrapped EXTRA_INTENT.
        assertEquals("image/*", ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getType());
        // The same file Uri is sent whatever the result code; with RESULT_CANCELED the picker must
        // still finish.
        shadowOf(picker).receiveResult(chooser, result, new Intent().setData(Uri.fromFile(png)));
        assertTrue(picker.isFinishing());
        // The picker was built on its own rather than started by the main activity, so its result
        // code and intent are handed back by hand under the original request.
        shadowOf(activity).receiveResult(open.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        // Lets work posted by onActivityResult run before the caller renders or asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void videoFromMenuToChooser() throws Exception {
        // The expected track durations of 1.5 s, within 0.1, come from this 1.5 s mono recording
        // at 22050 Hz.
        writeWav(ORIGIN_SOUND_PATH, 22050, 1, 1.5);
        launch(new Intent(Intent.ACTION_MAIN));
        Bitmap bitmap = Bitmap.createBitmap(90, 61, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.BLUE);
        try (OutputStream out = new FileOutputStream(png)) { bitmap.compress(Bitmap.CompressFormat.PNG, 100, out); }
        pick(Activity.RESULT_OK);
        render();
        ShadowActivity.IntentForResult share = shadowOf(activity).getNextStartedActivityForResult();
        // 400 is the request code of the share chooser, whose wrapped send intent must stream the
        // video file.
        assertEquals(400, share.requestCode);
        Intent send = share.intent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Uri.fromFile(new File(VIDEO_OUTPUT_PATH)), send.getParcelableExtra(Intent.EXTRA_STREAM));
        MP4Demuxer mp4 = MP4Demuxer.createMP4Demuxer(NIOUtils.readableChannel(new File(VIDEO_OUTPUT_PATH)));
        for (DemuxerTrack track : new DemuxerTrack[]{mp4.getVideoTracks().get(0), mp4.getAudioTracks().get(0)})
            assertEquals(1.5, track.getMeta().getTotalDuration(), 0.1);
        assertEquals(2, mp4.getTracks().size());
    }

    @Test
    public void cancelledDoesNothingAndNoPictureFails() throws Exception {
        writeWav(ORIGIN_SOUND_PATH, 22050, 1, 1.5);
        launch(new Intent(Intent.ACTION_MAIN));
        pick(Activity.RESULT_CANCELED);
        assertFalse(activity.loadingDialog.isShowing());
        // After a cancel no service may have been started.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());

        ShadowBitmapFactory.setAllowInvalidImageData(false); // as Android: no bitmap of a text
        // Overwrites the picture with text, so the next pick hands over undecodable data.
        java.nio.file.Files.write(png.toPath(), "not a picture".getBytes());
        pick(Activity.RESULT_OK);
        render();
        assertEquals(activity.getString(R.string.error), ShadowToast.getTextOfLatestToast());
        assertFalse(new File(VIDEO_OUTPUT_PATH).exists());
    }
}
