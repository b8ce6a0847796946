package com.talbemex.capture.audio;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Build;
import android.util.Log;

import com.talbemex.dms.internal.SdkInitProvider;

/**
 * Records the microphone at 16 kHz, mono, 16-bit PCM (32000 bytes per second) on its own thread
 * and hands the samples to a listener.
 */
public class AudioHelper {

    public static final int SAMPLE_RATE = 16000;

    /**
     * Receives recorded bytes on the recording thread. The array is reused for the next read.
     */
    public interface AudioDataListener {
        void onAudioData(byte[] data, int length);

        /** The microphone could not be opened or stopped delivering. */
        void onAudioError();
    }

    /**
     * Below API 23 (M) the permission is granted at install time.
     */
    public static boolean haveAudioPermission() {
        Context context = SdkInitProvider.getAppContext();
        return (Build.VERSION.SDK_INT < Build.VERSION_CODES.M)
                || (context != null && context.checkSelfPermission(Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED);
    }

    private final AudioDataListener listener;
    private Thread recordThread = null;
    private volatile boolean recording = false;

    public AudioHelper(AudioDataListener listener) {
        this.listener = listener;
    }

    /**
     * Does nothing while already recording.
     */
    public synchronized void start() {
        if (recordThread != null) {
            return;
        }
        recording = true;
        recordThread = new Thread(new Runnable() {
            @Override
            public void run() {
                record();
            }
        }, "AudioHelper");
        recordThread.start();
    }

    /**
     * Waits for the recording thread to end.
     */
    public void stop() {
        Thread thread;
        synchronized (this) {
            thread = recordThread;
            recordThread = null;
            recording = false;
        }
        if (thread != null) {
            thread.interrupt();
            try {
                thread.join(1000);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }

    private void record() {
        int minSize = AudioRecord.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
        // At least 128 ms of audio per read, the size of one detector buffer.
        int bufferSize = Math.max(minSize, 4096);
        AudioRecord audioRecord = null;
        try {
            audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE,
                    AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, bufferSize);
            if (audioRecord.getState() != AudioRecord.STATE_INITIALIZED) {
                listener.onAudioError();
                return;
            }
            audioRecord.startRecording();
            byte[] buffer = new byte[4096];
            while (recording && !Thread.currentThread().isInterrupted()) {
                int read = audioRecord.read(buffer, 0, buffer.length);
                if (read < 0) {
                    listener.onAudioError();
                    break;
                }
                if (read > 0) {
                    listener.onAudioData(buffer, read);
                }
            }
        } catch (IllegalArgumentException | IllegalStateException | SecurityException e) {
            Log.e("AudioHelper", "Audio recording failed", e);
            listener.onAudioError();
        } finally {
            if (audioRecord != null) {
                try {
                    audioRecord.stop();
                } catch (IllegalStateException ignored) {
                }
                audioRecord.release();
            }
        }
    }
}
