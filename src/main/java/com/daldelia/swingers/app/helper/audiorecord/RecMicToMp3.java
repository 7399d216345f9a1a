package com.daldelia.swingers.app.helper.audiorecord;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Handler;

import de.sciss.jump3r.lowlevel.LameEncoder;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Records the microphone (mono, 16-bit PCM) and encodes it to an MP3 file while recording. The
 * handler is sent MSG_REC_STARTED, MSG_REC_STOPPED or one of the error codes below.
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
        if (minBufferSize < 0) {
            send(MSG_ERROR_GET_MIN_BUFFERSIZE);
            return;
        }
        FileOutputStream output;
        try {
            output = new FileOutputStream(filePath);
        } catch (IOException e) {
            send(MSG_ERROR_CREATE_FILE);
            return;
        }
        AudioRecord audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, sampleRate,
                AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, minBufferSize * 2);
        LameEncoder encoder = new LameEncoder(new javax.sound.sampled.AudioFormat(sampleRate, 16, 1, true, false),
                LameEncoder.BITRATE_AUTO, LameEncoder.CHANNEL_MODE_MONO, LameEncoder.QUALITY_MIDDLE, false);
        try {
            audioRecord.startRecording();
            recording = true;
            send(MSG_REC_STARTED);
            byte[] pcm = new byte[encoder.getPCMBufferSize()];
            byte[] mp3 = new byte[encoder.getMP3BufferSize()];
            while (recording) {
                int read = audioRecord.read(pcm, 0, pcm.length);
                if (read < 0) {
                    send(MSG_ERROR_AUDIO_RECORD);
                    break;
                }
                int encoded = encoder.encodeBuffer(pcm, 0, read, mp3);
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
            int flushed = encoder.encodeFinish(mp3);
            try {
                output.write(mp3, 0, flushed);
                output.close();
            } catch (IOException e) {
                send(MSG_ERROR_CLOSE_FILE);
            }
        } catch (IllegalStateException e) {
            send(MSG_ERROR_REC_START);
        } finally {
            audioRecord.release();
            encoder.close();
            recording = false;
        }
        send(MSG_REC_STOPPED);
    }

    private void send(int what) {
        if (handler != null) {
            handler.sendEmptyMessage(what);
        }
    }

    public void stop() {
        recording = false;
    }

    public boolean isRecording() {
        return recording;
    }

    public void setHandle(Handler handler) {
        this.handler = handler;
    }
}
