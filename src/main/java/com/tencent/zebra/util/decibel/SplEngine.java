/*
 * start_engine launches a worker thread running measure, which opens the microphone at 8 kHz mono
 * 16-bit, computes a loudness value every half second and posts it to the handler's thread for
 * WatermarkDataObserver. stop_engine clears the shared volatile flag and interrupts the worker,
 * whose finally block stops and releases the recorder. The flag is also cleared when measuring
 * ends on its own, so start_engine can be called again afterwards.
 */
package com.tencent.zebra.util.decibel;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Handler;

import com.tencent.zebra.logic.observer.WatermarkDataObserver;
import com.tencent.zebra.util.logging.Logger;

/**
 * Sound level meter: reads the microphone through AudioRecord on its own thread and hands each
 * reading, in decibels, to the watermark observer through the given handler.
 */
public class SplEngine {
    private static final String TAG = "SplEngine";

    private static final int SAMPLE_RATE = 8000;
    private static final long READ_INTERVAL = 500; // ms between two readings

    private final Handler mHandler;
    private final int mBufferSize;
    /**
     * volatile because the caller's thread writes it while the worker polls it.
     */
    private volatile boolean mIsRunning = false;
    private Thread mThread;

    public SplEngine(Handler handler, Context context) {
        mHandler = handler;
        // Size in bytes; AudioRecord reports errors as negative values, which measure replaces
        // with SAMPLE_RATE / 5 = 1600.
        mBufferSize = AudioRecord.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO,
                AudioFormat.ENCODING_PCM_16BIT);
    }

    public boolean isRunning() {
        return mIsRunning;
    }

    public void start_engine() {
        if (mIsRunning) {
            return;
        }
        mIsRunning = true;
        mThread = new Thread(new Runnable() {
            @Override
            public void run() {
                measure();
            }
        }, TAG);
        mThread.start();
    }

    public void stop_engine() {
        mIsRunning = false;
        if (mThread != null) {
            // The interrupt wakes the worker from its sleep, so it stops without waiting out the
            // interval.
            mThread.interrupt();
            mThread = null;
        }
    }

    private void measure() {
        AudioRecord recorder = null;
        try {
            int size = mBufferSize > 0 ? mBufferSize : SAMPLE_RATE / 5;
            recorder = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE,
                    AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, size);
            if (recorder.getState() != AudioRecord.STATE_INITIALIZED) {
                Logger.e(TAG, "microphone not available");
                return;
            }
            short[] buffer = new short[size];
            recorder.startRecording();
            while (mIsRunning) {
                int read = recorder.read(buffer, 0, buffer.length);
                if (read > 0) {
                    double sum = 0;
                    for (int i = 0; i < read; i++) {
                        sum += (double) buffer[i] * buffer[i];
                    }
                    // Root mean square of the samples: if every sample is ±100, rms is 100 and 20
                    // × log10(100) = 40; rms 1000 gives 60.
                    double rms = Math.sqrt(sum / read);
                    // 20·log10 of the mean amplitude: silence reads 0, the loudest input ~90
                    final double spl = rms < 1 ? 0 : 20 * Math.log10(rms);
                    // spl is final so the Runnable can capture it; the observer runs on the
                    // handler's thread, not on the worker.
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            WatermarkDataObserver.getInstance().onDecibelUpdate(spl);
                        }
                    });
                }
                Thread.sleep(READ_INTERVAL);
            }
        } catch (InterruptedException e) {
            // stopped
        } catch (Exception e) {
            Logger.e(TAG, "measure failed", e);
        } finally {
            mIsRunning = false;
            if (recorder != null) {
                try {
                    // stop throws when recording never began, as after a failed microphone check;
                    // release runs either way.
                    recorder.stop();
                } catch (Exception e) {
                    // never started
                }
                recorder.release();
            }
        }
    }
}
