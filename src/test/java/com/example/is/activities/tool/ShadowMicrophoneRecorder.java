package com.example.is.activities.tool;

import android.media.MediaRecorder;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaRecorder;

import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

/**
 * Robolectric's media recorder, with a microphone: starting creates the output file with the AMR-NB header and
 * stopping appends what was heard, silent frames (Robolectric's own writes no file).
 */
@Implements(MediaRecorder.class)
public class ShadowMicrophoneRecorder extends ShadowMediaRecorder {

    /** Frames appended per recording (20 ms each) */
    static final int FRAMES = 50;
    /** The output file of the recorder started last */
    static String lastOutputPath;

    @Implementation
    @Override
    protected void start() {
        super.start();
        lastOutputPath = getOutputPath();
        write(false, "#!AMR\n".getBytes(StandardCharsets.US_ASCII));
    }

    @Implementation
    @Override
    protected void stop() {
        super.stop();
        byte[] frames = new byte[FRAMES];
        java.util.Arrays.fill(frames, (byte) 0x7C);
        write(true, frames);
    }

    private void write(boolean append, byte[] bytes) {
        try (FileOutputStream out = new FileOutputStream(getOutputPath(), append)) {
            out.write(bytes);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }
}
