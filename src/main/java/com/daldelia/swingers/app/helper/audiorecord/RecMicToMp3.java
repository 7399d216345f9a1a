/*
 * Captures microphone audio on its own thread and streams it through a jump3r LAME encoder into a
 * file. start spawns the thread, which runs record until stop clears the flag or an error breaks
 * the loop. Each pass reads up to half a second of 16-bit samples, widens them to int, encodes
 * them and appends the MP3 bytes; the encoder is flushed at the end. Status goes as empty messages
 * with the codes below to the Handler given to setHandle, and nothing is sent while none is set.
 */
package com.daldelia.swingers.app.helper.audiorecord;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Handler;

import de.sciss.jump3r.mp3.BitStream;
import de.sciss.jump3r.mp3.GainAnalysis;
import de.sciss.jump3r.mp3.ID3Tag;
import de.sciss.jump3r.mp3.Lame;
import de.sciss.jump3r.mp3.LameGlobalFlags;
import de.sciss.jump3r.mp3.MPEGMode;
import de.sciss.jump3r.mp3.Presets;
import de.sciss.jump3r.mp3.Quantize;
import de.sciss.jump3r.mp3.QuantizePVT;
import de.sciss.jump3r.mp3.Reservoir;
import de.sciss.jump3r.mp3.Takehiro;
import de.sciss.jump3r.mp3.VBRTag;
import de.sciss.jump3r.mp3.Version;
import de.sciss.jump3r.mpg.Common;
import de.sciss.jump3r.mpg.Interface;
import de.sciss.jump3r.mpg.MPGLib;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Records the microphone (mono, 16-bit PCM) and encodes it to an MP3 file while recording, with
 * jump3r's encoder core (plain Java, so it runs on the device). The handler is sent
 * MSG_REC_STARTED, MSG_REC_STOPPED or one of the error codes below.
 */
public class RecMicToMp3 {

    public static final int MSG_REC_STARTED = 0;
    public static final int MSG_REC_STOPPED = 1;
    public static final int MSG_ERROR_GET_MIN_BUFFERSIZE = 2;
    public static final int MSG_ERROR_CREATE_FILE = 3;
    public static final int MSG_ERROR_REC_START = 4;
    public static final int MSG_ERROR_AUDIO_RECORD = 5;
    public static final int MSG_ERROR_AUDIO_ENCODE = 6;
    public static final int MSG_ERROR_WRITE_FILE = 7;
    public static final int MSG_ERROR_CLOSE_FILE = 8;

    private final String filePath;
    private final int sampleRate;
    /**
     * Volatile because stop and isRecording run on the caller's thread while the recording thread
     * polls it.
     */
    private volatile boolean recording = false;
    private Handler handler;

    public RecMicToMp3(String filePath, int sampleRate) {
        this.filePath = filePath;
        this.sampleRate = sampleRate;
    }

    public void start() {
        if (recording) {
            return;
        }
        new Thread() {
            @Override
            public void run() {
                record();
            }
        }.start();
    }

    private void record() {
        int minBufferSize = AudioRecord.getMinBufferSize(sampleRate, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
        // getMinBufferSize reports an unsupported configuration or a device failure as a negative
        // error code.
        if (minBufferSize < 0) {
            send(MSG_ERROR_GET_MIN_BUFFERSIZE);
            return;
        }
        FileOutputStream output;
        try {
            // Creates missing parent folders so the stream can be opened; failing to open it sends
            // MSG_ERROR_CREATE_FILE and records nothing.
            new File(filePath).getParentFile().mkdirs();
            output = new FileOutputStream(filePath);
        } catch (IOException e) {
            send(MSG_ERROR_CREATE_FILE);
            return;
        }
        AudioRecord audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, sampleRate,
                AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, minBufferSize * 2);
        Lame lame = new Lame();
        LameGlobalFlags flags = newEncoder(lame);
        try {
            audioRecord.startRecording();
            recording = true;
            send(MSG_REC_STARTED);
            // Half a second of mono samples per read, for example 22050 at 44100 Hz.
            short[] pcm = new short[sampleRate / 2];
            int[] samples = new int[pcm.length];
            // Follows the LAME sizing rule of 1.25 times the sample count plus 7200 bytes; for
            // 22050 samples that is 34762 bytes.
            byte[] mp3 = new byte[(int) (1.25 * pcm.length) + 7200];
            while (recording) {
                int read = audioRecord.read(pcm, 0, pcm.length);
                if (read < 0) {
                    send(MSG_ERROR_AUDIO_RECORD);
                    break;
                }
                // the encoder takes 32-bit samples: a 16-bit sample goes to the high half
                for (int i = 0; i < read; i++) {
                    // For example, 1000 becomes 65536000 and -1 becomes -65536.
                    samples[i] = pcm[i] << 16;
                }
                // The same array is passed as both channels. Only the first read samples are
                // encoded, so a short read carries no stale data from the previous pass.
                int encoded = lame.lame_encode_buffer_int(flags, samples, samples, read, mp3, 0, mp3.length);
                if (encoded < 0) {
                    send(MSG_ERROR_AUDIO_ENCODE);
                    break;
                }
                try {
                    output.write(mp3, 0, encoded);
                } catch (IOException e) {
                    send(MSG_ERROR_WRITE_FILE);
                    break;
                }
            }
            // Drains frames still held in the encoder; this runs after a normal stop and after any
            // error break.
            int flushed = lame.lame_encode_flush(flags, mp3, 0, mp3.length);
            try {
                output.write(mp3, 0, flushed);
                output.close();
            } catch (IOException e) {
                send(MSG_ERROR_CLOSE_FILE);
            }
        } catch (IllegalStateException e) {
            send(MSG_ERROR_REC_START);
        } finally {
            // Runs on every path out of the try, so the recorder and encoder are released and
            // isRecording turns false even after an error.
            audioRecord.release();
            lame.lame_close(flags);
            recording = false;
        }
        // Sent once control leaves the try, including after an error message from inside it; the
        // earlier early returns skip it.
        send(MSG_REC_STOPPED);
    }

    /** A mono encoder for sampleRate, its parts joined as jump3r's own front end joins them. */
    private LameGlobalFlags newEncoder(Lame lame) {
        GainAnalysis ga = new GainAnalysis();
        BitStream bs = new BitStream();
        Presets p = new Presets();
        QuantizePVT qupvt = new QuantizePVT();
        Quantize qu = new Quantize();
        VBRTag vbr = new VBRTag();
        Version ver = new Version();
        ID3Tag id3 = new ID3Tag();
        Reservoir rv = new Reservoir();
        Takehiro tak = new Takehiro();
        MPGLib mpg = new MPGLib();
        Interface intf = new Interface();
        Common common = new Common();
        lame.setModules(ga, bs, p, qupvt, qu, vbr, ver, id3, mpg);
        bs.setModules(ga, mpg, ver, vbr);
        id3.setModules(bs, ver);
        p.setModules(lame);
        qu.setModules(bs, rv, qupvt, tak);
        qupvt.setModules(tak, rv, lame.enc.psy);
        rv.setModules(bs);
        tak.setModules(qupvt);
        vbr.setModules(lame, bs, ver);
        mpg.setModules(intf, common);
        intf.setModules(vbr, common);

        LameGlobalFlags flags = lame.lame_init();
        flags.num_channels = 1;
        flags.in_samplerate = sampleRate;
        flags.mode = MPEGMode.MONO;
        flags.quality = 5;
        id3.id3tag_init(flags);
        flags.write_id3tag_automatic = false;
        // Applies the settings above, so it must come after them; the returned flags are then used
        // by every encode call and by lame_close.
        lame.lame_init_params(flags);
        return flags;
    }

    private void send(int what) {
        if (handler != null) {
            handler.sendEmptyMessage(what);
        }
    }

    public void stop() {
        // Only clears the flag. The recording thread finishes its current read and encode,
        // flushes, closes the file and sends MSG_REC_STOPPED.
        recording = false;
    }

    public boolean isRecording() {
        return recording;
    }

    public void setHandle(Handler handler) {
        this.handler = handler;
    }
}
