/*
 * Runs one background capture loop per pair of sensor object and index, kept in a shared static
 * map that start, cancel and destroy change only under the class lock. Each pass looks up the
 * listener the sensor holds for its index, captures a width by height grey image, reports it,
 * extracts a template through FingerprintService and reports the outcome, then pauses. A failed
 * capture is reported and retried after a short pause. A missing listener, a cancel or an
 * interrupted pause ends the loop.
 */
package com.quanetia.android.biometric.module.fingerprintreader;

import android.util.Base64;

import com.quanetia.android.biometric.core.utils.LogHelper;
import com.quanetia.android.biometric.module.fingerprintreader.exception.FingerprintException;
import com.quanetia.zkfinger.FingerprintService;

import java.util.HashMap;
import java.util.Map;

/**
 * 采集线程：每个 (指纹仪, index) 一个线程，循环取图并提取模板，结果交给该 index 的 FingerprintCaptureListener
 */
class FingerprintCaptureThreadPool {

    /**
     * Buffer size handed to extract; the valid part is the length extract returns, which is stored
     * on the sensor.
     */
    static final int TEMPLATE_LENGTH = 2048;
    /**
     * 取图失败（多为没有手指）后再试的间隔
     */
    private static final long RETRY_INTERVAL_MS = 100;
    /**
     * 取到一幅图后的间隔，一次按压不会被连续当成多次
     */
    private static final long CAPTURED_INTERVAL_MS = 500;

    /**
     * Holds the latest thread started for each key, including one whose loop has already ended on
     * its own; start checks isAlive for that reason.
     */
    private static final Map<String, CaptureThread> threads = new HashMap<>();

    /**
     * Uses the identity hash rather than equals, so each sensor object gets its own keys, e.g.
     * identity hash 1234 with index 0 gives "1234:0".
     */
    private static String key(FingerprintSensor sensor, int index) {
        return System.identityHashCode(sensor) + ":" + index;
    }

    /**
     * A repeated start for a key whose thread is alive and not cancelled does nothing. A thread
     * that has ended, or was cancelled but is still finishing, is replaced by a new one, and the
     * old one is left to finish on its own.
     */
    static synchronized void start(FingerprintSensor sensor, int index) {
        String key = key(sensor, index);
        CaptureThread running = threads.get(key);
        if (running != null && running.isAlive() && !running.cancelled) {
            return;
        }
        CaptureThread thread = new CaptureThread(sensor, index);
        threads.put(key, thread);
        thread.start();
    }

    /**
     * The key is removed before the thread is cancelled, so a later start always creates a new
     * thread.
     */
    static synchronized void cancel(FingerprintSensor sensor, int index) {
        CaptureThread thread = threads.remove(key(sensor, index));
        if (thread != null) {
            thread.cancel();
        }
    }

    /**
     * Cancels every loop without waiting for any of them to end; each one stops at its next check
     * of the flag or when its pause is interrupted.
     */
    static synchronized void destroy() {
        for (CaptureThread thread : threads.values()) {
            thread.cancel();
        }
        threads.clear();
    }

    private static class CaptureThread extends Thread {
        private final FingerprintSensor sensor;
        private final int index;
        /**
         * Volatile so the loop sees a cancel made from another thread.
         */
        private volatile boolean cancelled = false;

        CaptureThread(FingerprintSensor sensor, int index) {
            super("fingerprint-capture-" + index);
            this.sensor = sensor;
            this.index = index;
            setDaemon(true);
        }

        /**
         * The flag stops the loop at its next check, and the interrupt wakes a pause that is in
         * progress.
         */
        void cancel() {
            cancelled = true;
            interrupt();
        }

        /**
         * Returns false when the sleep is interrupted, and the loop treats that as a request to
         * stop.
         */
        private boolean pause(long ms) {
            try {
                Thread.sleep(ms);
                return true;
            } catch (InterruptedException e) {
                return false;
            }
        }

        @Override
        public void run() {
            while (!cancelled) {
                // Read again on every pass, so a replaced listener gets the next image, and when
                // no listener is stored under this key the loop ends.
                FingerprintCaptureListener listener = sensor.getFingerprintCaptureListenerList()
                        .get(FingerprintSensor.KEY_CAPTURE_LISTENER_PREFIX + index);
                if (listener == null) {
                    break;
                }
                int width = sensor.getImageWidth();
                int height = sensor.getImageHeight();
                // Sized from the sensor on each pass, e.g. 300 by 400 gives 120000 bytes.
                byte[] image = new byte[width * height];
                try {
                    sensor.capture(index, image);
                } catch (FingerprintException e) {
                    // A capture that fails because of a cancel is not reported to the listener.
                    if (cancelled) {
                        break;
                    }
                    listener.captureError(e);
                    if (!pause(RETRY_INTERVAL_MS)) {
                        break;
                    }
                    continue;
                }
                // No callback is made once the loop is cancelled, even if the capture itself
                // succeeded.
                if (cancelled) {
                    break;
                }
                listener.captureOK(image);

                byte[] template = new byte[TEMPLATE_LENGTH];
                // A positive return is the template length; zero or less is the algorithm's error
                // code, which extractError receives unchanged.
                int len = FingerprintService.extract(image, width, height, template);
                if (len > 0) {
                    // The length and the Base64 text of only the valid bytes are stored on the
                    // sensor before extractOK runs, so the listener can already read them; NO_WRAP
                    // keeps the text on one line.
                    sensor.setLastTempLen(len);
                    sensor.setLastTempBase64(Base64.encodeToString(template, 0, len, Base64.NO_WRAP));
                    listener.extractOK(template);
                } else {
                    LogHelper.e("Extract template " + index + " failed, ret=" + len);
                    listener.extractError(len);
                }
                // An interrupt during this pause, as from cancel, ends the loop before another
                // capture starts.
                if (!pause(CAPTURED_INTERVAL_MS)) {
                    break;
                }
            }
            LogHelper.d("Fingerprint capture thread " + index + " stopped");
        }
    }
}
