// Stand-in for the fingerprint SDK's SilkID image library (SilkidService, over a native library that no registry
// serves): it would correct the raw sensor frames, rate their quality and check the anti-fake LED image. The
// library is absent: no correction handle is made (0), each call that returns a status fails (-1), the quality of
// an image is 0, and the void calls do nothing. FingerprintSensor then reports that the sensor can't be set up.
package com.quanetia.android.biometric.util;

public class SilkidService {

    private static final int FAILED = -1;

    public static long correctInit() {
        return 0;
    }

    public static int correctFree(long handle) {
        return FAILED;
    }

    public static int correctQuality(long handle, int quality) {
        return FAILED;
    }

    public static int correctPerspective(long handle, int left, int top, int right, int bottom) {
        return FAILED;
    }

    public static int correctOption(long handle, int enhance, int denoise, int whiteBackground, int invert, int flip, int mirror) {
        return FAILED;
    }

    public static int correctSizeorigin(long handle, int orgWidth, int orgHeight) {
        return FAILED;
    }

    public static int correctGrid(long handle, int leftTopX, int leftTopY, int rightTopX, int rightTopY,
                                  int leftBottomX, int leftBottomY, int rightBottomX, int rightBottomY) {
        return FAILED;
    }

    public static int sizeTarget(long handle, int dstWidth, int dstHeight) {
        return FAILED;
    }

    public static int correctUniform(long handle, byte[] black, byte[] white) {
        return FAILED;
    }

    public static int correctImage(long handle, byte[] src, byte[] dst) {
        return FAILED;
    }

    public static void silkidBayerSmoothWithGreenOnly(byte[] img, int width, int height) {
    }

    public static int silkidComputeMainFIQ(byte[] img, int width, int height) {
        return 0;
    }

    public static int silkidComputeMainFIQEx(long handle, byte[] img, int orgWidth, int orgHeight,
                                             int dstWidth, int dstHeight, int[] std) {
        return 0;
    }

    public static int silkidAntiFakeInit(int x, int y) {
        return FAILED;
    }

    public static void silkidAntiFakeFree() {
    }

    public static int silkidAntiFakeSetImage(byte[] img, int width, int height, int mainLed) {
        return FAILED;
    }

    public static int silkidAntiFakeGetStatus(int[] status, int level) {
        return FAILED;
    }
}
