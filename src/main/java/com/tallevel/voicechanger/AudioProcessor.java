/*
 * Converts an input file to a 16-bit PCM WAV in one pass. process writes a placeholder header,
 * then sniffs the first 12 bytes to choose the WAV or the MP3 reader. Each reader feeds decoded
 * frames to put as (left, right) floats. put interpolates them into output frames at the requested
 * rate and hands them to write, which mixes down to mono or writes both channels. The instance
 * fields carry the resampling state between calls, so an instance serves one process call, and
 * getInstance returns a fresh one each time. At the end the header is rewritten in place with the
 * real data size.
 */
package com.tallevel.voicechanger;

import android.content.Context;

import de.sciss.jump3r.mp3.MP3Data;
import de.sciss.jump3r.mp3.VBRTag;
import de.sciss.jump3r.mpg.Common;
import de.sciss.jump3r.mpg.Interface;
import de.sciss.jump3r.mpg.MPGLib;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Turns a WAV (PCM 8 or 16-bit) or an MP3 into a 16-bit PCM WAV at the given rate and channel
 * count, resampling linearly and mixing channels down or up.
 */
public class AudioProcessor {
    /**
     * inRate comes from the input and is set by the reader before its first put; outRate and
     * outChannels come from the caller.
     */
    private int inRate, outRate, outChannels;
    /**
     * These count the frames taken in and the frames written out. Their ratio places every output
     * frame on the input timeline.
     */
    private long inFrames, outFrames;
    /**
     * The previous input frame. It is the left end of each interpolation segment and the value
     * repeated to fill the tail.
     */
    private float lastLeft, lastRight;
    private DataOutputStream out;

    public static AudioProcessor getInstance(){
        return new AudioProcessor();
    }

    public void process(Context context, String inPath, String outPath, int sampleRate, int channels) throws Exception{
        outRate = sampleRate;
        outChannels = channels;
        try (DataInputStream in = new DataInputStream(new BufferedInputStream(new FileInputStream(inPath)));
             FileOutputStream file = new FileOutputStream(outPath)){
            out = new DataOutputStream(new BufferedOutputStream(file));
            // Placeholder header with a data size of 0, overwritten at offset 0 once outFrames is
            // known.
            out.write(wavHeader(sampleRate, channels, 0));

            byte[] head = new byte[12];
            // mark/reset puts the stream back at byte 0 after the sniff. readWavHeader skips the
            // RIFF header itself, and readMp3 needs the ID3 header still in place so it can skip
            // it by its length.
            in.mark(12);
            // readFully throws EOFException on inputs shorter than 12 bytes, so those fail before
            // either reader runs.
            in.readFully(head);
            in.reset();
            if (head[0] == 'R' && head[1] == 'I' && head[2] == 'F' && head[3] == 'F' && head[8] == 'W' && head[9] == 'A' && head[10] == 'V' && head[11] == 'E'){
                readWav(in);
            }else if ((head[0] == 'I' && head[1] == 'D' && head[2] == '3') || ((head[0] & 0xFF) == 0xFF && (head[1] & 0xE0) == 0xE0)){
                readMp3(in, head);
            }else{
                throw new IOException("Not a WAV or MP3 file: " + inPath);
            }

            // Frames between the last input position and the end hold the last input frame.
            while ((double)outFrames * inRate / outRate < inFrames) write(lastLeft, lastRight);
            out.flush();
            // The buffered stream is flushed first, then the header is written through the
            // FileChannel at position 0. The data size is outFrames * channels * 2 bytes; for
            // example, 44100 stereo frames give 176400.
            file.getChannel().write(ByteBuffer.wrap(wavHeader(sampleRate, channels, (int)(outFrames * channels * 2))), 0);
        }
    }

    private void readWav(DataInputStream in) throws IOException{
        int[] format = readWavHeader(in);
        // format is {tag, channels, rate, bits, data size}, and bytes is the size of one sample;
        // 16 bits gives 2.
        int channels = format[1], bytes = format[3] / 8;
        // Only tag 1, integer PCM, is decoded, and only with 8-bit or 16-bit samples.
        if (format[0] != 1 || (bytes != 1 && bytes != 2)) throw new IOException("Unsupported WAV encoding");
        inRate = format[2];
        float[] frame = new float[channels];
        try{
            // The frame count is the data size, read as unsigned, divided by the frame size. For
            // example, 88200 bytes of 16-bit stereo is 88200 / 4 = 22050 frames.
            for (long frames = (format[4] & 0xFFFFFFFFL) / (channels * bytes); frames > 0; frames--){
                for (int c = 0; c < channels; c++){
                    // 8-bit samples are unsigned, 16-bit ones signed little-endian.
                    frame[c] = bytes == 1 ? (in.readUnsignedByte() - 128) << 8 : Short.reverseBytes(in.readShort());
                }
                // Mono input passes its single sample as both left and right. Channels beyond the
                // second are read so the stream stays aligned, then dropped.
                put(frame[0], frame[channels > 1 ? 1 : 0]);
            }
        }catch (EOFException e){
            // A data size larger than the file (e.g. never fixed by its writer) ends at the file's end.
        }
    }

    private void readMp3(DataInputStream in, byte[] head) throws IOException{
        if (head[0] == 'I'){
            // ID3v2 tag: 10-byte header, then a syncsafe size.
            in.skipBytes(10 + ((head[6] & 0x7F) << 21 | (head[7] & 0x7F) << 14 | (head[8] & 0x7F) << 7 | (head[9] & 0x7F)));
        }
        // The decoder parts must be wired to each other with setModules before hip_decode_init is
        // called.
        MPGLib mpg = new MPGLib();
        Interface intf = new Interface();
        Common common = new Common();
        intf.setModules(new VBRTag(), common);
        mpg.setModules(intf, common);
        MPGLib.mpstr_tag hip = mpg.hip_decode_init();
        MP3Data data = new MP3Data();
        // 1152 samples per channel is the largest MPEG audio frame, which bounds what one decode
        // call can return.
        short[] left = new short[1152], right = new short[1152];
        byte[] buffer = new byte[4096];
        int read;
        do{
            read = in.read(buffer);
            // Each call decodes at most one frame; calls with no new bytes drain what is buffered.
            for (int n = mpg.hip_decode1_headers(hip, buffer, Math.max(read, 0), left, right, data); n != 0;
                    n = mpg.hip_decode1_headers(hip, buffer, 0, left, right, data)){
                if (n < 0) throw new IOException("MP3 decoding failed");
                // The rate is refreshed from every decoded frame, and put uses whichever value was
                // set last.
                inRate = data.samplerate;
                // A mono MP3 frame feeds its one channel to both sides.
                for (int i = 0; i < n; i++) put(left[i], data.stereo == 2 ? right[i] : left[i]);
            }
        }while (read > 0);
        mpg.hip_decode_exit(hip);
        // Throws when nothing was decoded, for example when the sniff matched a sync pattern in
        // data that is not MP3.
        if (inFrames == 0) throw new IOException("No MP3 frames");
    }

    /**
     * Takes one input frame. Output frame k sits at input position k * inRate / outRate and is
     * interpolated between the two input frames around it.
     */
    private void put(float left, float right) throws IOException{
        double position;
        // An output frame is written only once the input frame after its position has arrived, so
        // each write has both ends of its segment. The first input frame only seeds lastLeft and
        // lastRight.
        while (inFrames > 0 && (position = (double)outFrames * inRate / outRate) < inFrames){
            // f is the fraction of the way from the previous input frame to this one. Upsampling
            // 22050 to 44100 Hz, output frames 0 and 1 sit at positions 0 and 0.5, so when input
            // frame 1 arrives they get f = 0 and f = 0.5.
            float f = (float)(position - (inFrames - 1));
            write(lastLeft + (left - lastLeft) * f, lastRight + (right - lastRight) * f);
        }
        lastLeft = left;
        lastRight = right;
        inFrames++;
    }

    private void write(float left, float right) throws IOException{
        if (outChannels == 1){
            // Mono output averages the two channels and truncates the result to a short. Both
            // inputs are interpolated 16-bit values, so the average stays in range.
            out.writeShort(Short.reverseBytes((short)((left + right) / 2)));
        }else{
            // Reversing the bytes turns DataOutputStream's big-endian shorts into the
            // little-endian samples WAV needs; left is written before right.
            out.writeShort(Short.reverseBytes((short)left));
            out.writeShort(Short.reverseBytes((short)right));
        }
        outFrames++;
    }

    /**
     * Reads a RIFF/WAVE header up to the start of the data chunk and returns {format tag,
     * channels, sample rate, bits per sample, data size}.
     */
    public static int[] readWavHeader(DataInputStream in) throws IOException{
        int[] format = new int[5];
        // Skips the 12-byte RIFF header (ID, size, WAVE) without checking it.
        in.skipBytes(12);
        // If there is no data chunk, readInt eventually hits end of stream and throws
        // EOFException.
        while (true){
            // Chunk IDs are compared as big-endian ints of their four ASCII bytes, while chunk
            // sizes are little-endian and have to be reversed.
            int id = in.readInt();
            int size = Integer.reverseBytes(in.readInt());
            if (id == 0x64617461){ // "data"
                format[4] = size;
                // Returns with the stream at the first data byte. If data comes before fmt, the
                // format fields are still 0.
                return format;
            }
            if (id == 0x666D7420){ // "fmt "
                // The tag is read unsigned, so for example 0xFFFE reads as 65534 rather than a
                // negative number.
                format[0] = Short.reverseBytes(in.readShort()) & 0xFFFF;
                format[1] = Short.reverseBytes(in.readShort());
                format[2] = Integer.reverseBytes(in.readInt());
                // Skips the byte rate (4 bytes) and the block align (2 bytes) to reach bits per
                // sample.
                in.skipBytes(6);
                format[3] = Short.reverseBytes(in.readShort());
                // 16 bytes of fmt have been consumed. The skip below covers any extension, for
                // example the 24 extra bytes of an extensible fmt.
                size -= 16;
            }
            // Chunks are padded to an even size.
            in.skipBytes(size + (size & 1));
        }
    }

    /**
     * The 44-byte header of a 16-bit PCM WAV holding dataSize bytes.
     */
    public static byte[] wavHeader(int sampleRate, int channels, int dataSize){
        // The RIFF size is 36 + dataSize, which is the 44 header bytes minus the 8 bytes of RIFF
        // ID and size. The byte rate is rate * channels * 2, so 44100 Hz mono gives 88200, and the
        // block align is channels * 2.
        return ByteBuffer.allocate(44).order(ByteOrder.LITTLE_ENDIAN)
                .put("RIFF".getBytes()).putInt(36 + dataSize).put("WAVEfmt ".getBytes())
                .putInt(16).putShort((short)1).putShort((short)channels).putInt(sampleRate)
                .putInt(sampleRate * channels * 2).putShort((short)(channels * 2)).putShort((short)16)
                .put("data".getBytes()).putInt(dataSize).array();
    }
}
