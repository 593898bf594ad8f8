/*
 * Acts on FMODService status broadcasts and on status 0 completes the action that
 * MainActivity.pendingAction names. Most actions first copy the rendered MP3 into the saved
 * folder, and ringtone and notification also register the copy in MediaStore as the default sound.
 * Video runs VideoTask off the UI thread, which scales the picked picture and muxes it with the
 * MP3 through encodeVideo. Results go to ProcessingCompleteHandler, except for share, which ends
 * the action itself.
 */
package com.tallevel.voicechanger.activities;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.MediaStore;

import com.mpatric.mp3agic.Mp3File;
import com.tallevel.voicechanger.AppConfig;
import com.tallevel.voicechanger.EffectItem;
import com.tallevel.voicechanger.d.FileUtils;
import com.templa.voicechanger.R;

import org.jcodec.codecs.h264.H264Encoder;
import org.jcodec.common.AudioCodecMeta;
import org.jcodec.common.Codec;
import org.jcodec.common.MuxerTrack;
import org.jcodec.common.VideoCodecMeta;
import org.jcodec.common.VideoEncoder;
import org.jcodec.common.io.NIOUtils;
import org.jcodec.common.io.SeekableByteChannel;
import org.jcodec.common.model.ColorSpace;
import org.jcodec.common.model.Packet;
import org.jcodec.common.model.Picture;
import org.jcodec.common.model.Size;
import org.jcodec.containers.mp3.MPEGAudioDemuxer;
import org.jcodec.containers.mp4.muxer.MP4Muxer;

import java.io.File;
import java.io.FileInputStream;
import java.nio.ByteBuffer;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The service's status. Status 0 ends playback and finishes the pending action on the rendered
 * MP3: 1 share, 2 video, 3 save, 4 ringtone, 5 notification sound, 6 return it to the caller.
 */
class StatusReceiver extends BroadcastReceiver {
	final MainActivity activity;

	StatusReceiver(MainActivity activity){
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// A broadcast without the status extra reads as -1 and is ignored, as is any non-zero
		// status.
		if (intent.getIntExtra("extra.FMODService.status", -1) != 0) return;

		for (Object eObj : activity.effectsAdapter.effectItems){
			((EffectItem)eObj).setSelected(false);
		}
		activity.effectsAdapter.notifyDataSetChanged();

		if (activity.pendingAction == 0) return;
		try{
			switch (activity.pendingAction){
				case 1:
					share(new File(AppConfig.MP3_OUTPUT_PATH), "audio/mpeg");
					break;
				case 2:
					new VideoTask().execute();
					break;
				case 6:
					activity.setResult(Activity.RESULT_OK, new Intent().setData(Uri.fromFile(save())));
					activity.finish();
					break;
				default:
					// Every other pending action, namely 3, 4 and 5, saves first, and action 3
					// stops there.
					File saved = save();
					if (activity.pendingAction != 3){
						boolean ringtone = activity.pendingAction == 4;
						ContentValues values = new ContentValues();
						values.put(MediaStore.MediaColumns.DATA, saved.getAbsolutePath());
						// Drops the four-character ".mp3" suffix, so "My voice.mp3" gets the title
						// "My voice".
						values.put(MediaStore.MediaColumns.TITLE, saved.getName().substring(0, saved.getName().length() - 4));
						values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/mpeg");
						values.put(ringtone ? MediaStore.Audio.AudioColumns.IS_RINGTONE : MediaStore.Audio.AudioColumns.IS_NOTIFICATION, true);
						Uri uri = activity.getContentResolver().insert(MediaStore.Audio.Media.getContentUriForPath(saved.getAbsolutePath()), values);
						RingtoneManager.setActualDefaultRingtoneUri(activity, ringtone ? RingtoneManager.TYPE_RINGTONE : RingtoneManager.TYPE_NOTIFICATION, uri);
					}
					new ProcessingCompleteHandler(this).onComplete(true);
			}
		}catch (Exception e){
			e.printStackTrace();
			new ProcessingCompleteHandler(this).onComplete(false);
		}
	}

	/**
	 * Opens a send chooser for the file and ends the pending action at once, without waiting for
	 * the chooser's result.
	 */
	protected void share(File file, String type){
		Intent send = new Intent(Intent.ACTION_SEND).setType(type).putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
		activity.startActivityForResult(Intent.createChooser(send, activity.getString(R.string.share_via)), 400);
		activity.loadingDialog.dismiss();
		activity.pendingAction = 0;
	}

	/**
	 * Copies the rendered MP3 into the saved folder, named after the title that PlaybackTask
	 * tagged; without a typed title (the tag holds ID3_TAG_TEXT) the name is a timestamp.
	 */
	protected File save() throws Exception{
		// Mp3File throws on a missing or unreadable file, and the caller's catch reports that as
		// failure.
		Mp3File mp3 = new Mp3File(AppConfig.MP3_OUTPUT_PATH);
		String title = mp3.hasId3v2Tag() ? mp3.getId3v2Tag().getTitle() : null;
		if (title == null || title.trim().length() == 0 || title.equals(AppConfig.ID3_TAG_TEXT))
			title = new SimpleDateFormat("yyyy-MM-dd HH.mm.ss", Locale.US).format(new Date());
		// The default title holds the date and time, whose separators are not allowed in names
		File saved = new File(AppConfig.SAVED_FOLDER, title.trim().replaceAll("[\\\\/:*?\"<>|]", "_") + ".mp3");
		saved.getParentFile().mkdirs();
		// An existing file with the same name is overwritten, so saving one title twice leaves one
		// file.
		FileUtils.copy(new FileInputStream(AppConfig.MP3_OUTPUT_PATH), saved);
		return saved;
	}

	/**
	 * An MP4 of the ARGB picture (even sides) shown at one frame a second for as long as the
	 * MP3, whose frames become the audio track as they are.
	 */
	static void encodeVideo(int[] argb, int width, int height, String mp3Path, String mp4Path) throws Exception{
		// Full-range BT.601 (jcodec's own RGB transform weighs blue too little); chroma from the
		// top left pixel of each 2x2 block
		Picture yuv = Picture.create(width, height, ColorSpace.YUV420J);
		// All planes hold signed bytes centred on zero. White 0xFFFFFFFF gives (65280 + 128) >> 8
		// = 255 for Y, which is stored as 127, and 0 for both chroma values.
		byte[][] planes = yuv.getData();
		for (int i = 0; i < argb.length; i++){
			int r = (argb[i] >> 16) & 0xFF, g = (argb[i] >> 8) & 0xFF, b = argb[i] & 0xFF, x = i % width, y = i / width;
			planes[0][i] = (byte)(((77 * r + 150 * g + 29 * b + 128) >> 8) - 128);
			if (((x | y) & 1) == 0){
				// Each 2x2 block shares one chroma sample in a (width/2) x (height/2) plane.
				// Math.min caps the top, since pure blue gives (32640 + 128) >> 8 = 128, one past
				// the byte range.
				planes[1][y / 2 * width / 2 + x / 2] = (byte)Math.min(127, (-43 * r - 85 * g + 128 * b + 128) >> 8);
				planes[2][y / 2 * width / 2 + x / 2] = (byte)Math.min(127, (128 * r - 107 * g - 21 * b + 128) >> 8);
			}
		}

		try (SeekableByteChannel out = NIOUtils.writableChannel(new File(mp4Path));
			 SeekableByteChannel in = NIOUtils.readableChannel(new File(mp3Path))){
			// From the first audio frame on: text in the ID3 tag could pass for a frame header
			in.setPosition(new Mp3File(mp3Path).getStartOffset());
			MPEGAudioDemuxer voice = new MPEGAudioDemuxer(in);
			MP4Muxer muxer = MP4Muxer.createMP4MuxerToChannel(out);
			AudioCodecMeta meta = voice.getMeta().getAudioCodecMeta();
			MuxerTrack audio = muxer.addAudioTrack(Codec.MP3, meta);
			// The demuxer counts 1152 samples a frame, but MPEG-2 rates (below 32 kHz) have 576
			int frameSamples = meta.getSampleRate() < 32000 ? 576 : 1152;
			long samples = 0;
			// Each packet keeps the demuxer's data and gets only a new duration, while samples
			// totals the audio length for the video below.
			for (Packet frame; (frame = voice.nextFrame()) != null; samples += frameSamples){
				frame.setDuration(frameSamples);
				audio.addFrame(frame);
			}

			MuxerTrack video = muxer.addVideoTrack(Codec.H264, VideoCodecMeta.createSimpleVideoCodecMeta(new Size(width, height), ColorSpace.YUV420J));
			H264Encoder encoder = H264Encoder.createH264Encoder();
			// For example, 100 frames at 44100 Hz are 115200 samples, so millis = 2612.
			long millis = samples * 1000 / meta.getSampleRate();
			// One picture is added per started second: 2612 ms gives frames at 0, 1000 and 2000
			// ms, the last lasting min(1000, 612) = 612 ms, so the video ends with the audio.
			for (int i = 0; i * 1000L < millis; i++){
				VideoEncoder.EncodedFrame frame = encoder.encodeFrame(yuv, ByteBuffer.allocate(encoder.estimateBufferSize(yuv)));
				video.addFrame(Packet.createPacket(frame.getData(), i * 1000L, 1000, Math.min(1000, millis - i * 1000L), i,
						frame.isKeyFrame() ? Packet.FrameType.KEY : Packet.FrameType.INTER, null));
			}
			muxer.finish();
		}
	}

	// Makes the video off the UI thread, then shares it
	class VideoTask extends AsyncTask<Void, Void, Boolean>{
		@Override
		protected Boolean doInBackground(Void... params) {
			try{
				BitmapFactory.Options options = new BitmapFactory.Options();
				options.inJustDecodeBounds = true;
				BitmapFactory.decodeFile(AppConfig.VIDEO_IMAGE_PATH, options);
				// The least power of two that brings a large picture to at most 640 pixels a side
				options.inSampleSize = Integer.highestOneBit((Math.max(options.outWidth, options.outHeight) - 1) / 640) * 2;
				options.inJustDecodeBounds = false;
				// For a 2000 x 1500 picture, (2000 - 1) / 640 = 3 and highestOneBit gives 2, so
				// inSampleSize is 4 and decodes 500 x 375. Up to 640 pixels the factor is 0, which
				// BitmapFactory treats as 1.
				Bitmap bitmap = BitmapFactory.decodeFile(AppConfig.VIDEO_IMAGE_PATH, options);
				// Odd sides lose their last row or column, since encodeVideo needs even sides. A
				// picture that cannot be decoded leaves bitmap null, which throws here and ends in
				// the catch.
				int width = bitmap.getWidth() & ~1, height = bitmap.getHeight() & ~1;
				int[] argb = new int[width * height];
				bitmap.getPixels(argb, 0, width, 0, 0, width, height);
				bitmap.recycle();
				encodeVideo(argb, width, height, AppConfig.MP3_OUTPUT_PATH, AppConfig.VIDEO_OUTPUT_PATH);
				return true;
			}catch (Exception e){
				e.printStackTrace();
				return false;
			}
		}

		@Override
		protected void onPostExecute(Boolean success) {
			// Runs on the UI thread: success shares the MP4, which also ends the pending action.
			if (success) share(new File(AppConfig.VIDEO_OUTPUT_PATH), "video/mp4");
			else new ProcessingCompleteHandler(StatusReceiver.this).onComplete(false);
		}
	}
}
