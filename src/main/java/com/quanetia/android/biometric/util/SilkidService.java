package com.quanetia.android.biometric.util;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * SilkID 传感器原始图像处理（固件 1.4 及以下输出原始 1600x1200 Bayer 帧时使用）：
 * 畸变/梯形矫正到目标尺寸、图像质量评估、防伪灯图像比对。
 * <p>
 * 矫正句柄由 correctInit 创建，设置原始尺寸、四角坐标（correctGrid）、梯形参数后，sizeTarget 成功（返回 0）才可 correctImage。
 */
public class SilkidService {

    /** 质量评估的分块边长 */
    private static final int BLOCK = 16;
    /** 防伪参考点周围取亮度的窗口半径 */
    private static final int ANTI_FAKE_WINDOW = 32;
    /** 防伪灯图像与主灯图像亮度比的下限，按防伪等级 0（低）、1（中）、2（高） */
    private static final float[] ANTI_FAKE_RATIO = {0.15f, 0.25f, 0.35f};

    private static final Map<Long, Correction> handles = new HashMap<>();
    private static long nextHandle = 1;

    private static boolean antiFakeInit = false;
    private static int antiFakeRefX;
    private static int antiFakeRefY;
    private static float antiFakeMainMean = -1;
    private static float antiFakeLedMean = -1;

    /**
     * 一个矫正句柄的参数
     */
    private static class Correction {
        int quality;
        int perspLeft, perspTop, perspRight, perspBottom;
        int enhance, denoise, whiteBackground, invert, flip, mirror;
        int orgWidth, orgHeight;
        int[] grid;
        int dstWidth, dstHeight;
        byte[] black, white;
        boolean ready;

        /** 梯形矫正后的四角：左上、右上、左下、右下，各 x、y */
        float[] corners() {
            return new float[]{
                    grid[0] + perspTop, grid[1] + perspLeft,
                    grid[2] - perspTop, grid[3] + perspRight,
                    grid[4] + perspBottom, grid[5] - perspLeft,
                    grid[6] - perspBottom, grid[7] - perspRight};
        }
    }

    private static synchronized Correction get(long handle) {
        return handles.get(handle);
    }

    // ------------------------------------------------------------------ 矫正

    public static synchronized long correctInit() {
        long handle = nextHandle++;
        handles.put(handle, new Correction());
        return handle;
    }

    public static synchronized int correctFree(long handle) {
        return handles.remove(handle) != null ? 0 : -1;
    }

    /**
     * @param quality 0 双线性插值（图像好），其他为最近邻（快）
     */
    public static int correctQuality(long handle, int quality) {
        Correction c = get(handle);
        if (c == null) return -1;
        c.quality = quality;
        return 0;
    }

    /**
     * 梯形矫正：左、上、右、下四条边的收缩量（像素，负数外扩）。上/下边收缩左右两端的 x，左/右边收缩上下两端的 y。
     */
    public static int correctPerspective(long handle, int left, int top, int right, int bottom) {
        Correction c = get(handle);
        if (c == null) return -1;
        c.perspLeft = left;
        c.perspTop = top;
        c.perspRight = right;
        c.perspBottom = bottom;
        c.ready = false;
        return 0;
    }

    /**
     * @param enhance         1 拉伸对比度
     * @param denoise         1 3x3 中值去噪
     * @param whiteBackground 1 落在原始图像外的点填白色，0 取最近的边缘像素
     * @param invert          1 反色
     * @param flip            1 上下翻转
     * @param mirror          1 左右镜像
     */
    public static int correctOption(long handle, int enhance, int denoise, int whiteBackground, int invert, int flip, int mirror) {
        Correction c = get(handle);
        if (c == null) return -1;
        c.enhance = enhance;
        c.denoise = denoise;
        c.whiteBackground = whiteBackground;
        c.invert = invert;
        c.flip = flip;
        c.mirror = mirror;
        return 0;
    }

    public static int correctSizeorigin(long handle, int orgWidth, int orgHeight) {
        Correction c = get(handle);
        if (c == null) return -1;
        c.orgWidth = orgWidth;
        c.orgHeight = orgHeight;
        c.ready = false;
        return 0;
    }

    /**
     * 指纹区域四角在原始图像中的坐标
     */
    public static int correctGrid(long handle, int leftTopX, int leftTopY, int rightTopX, int rightTopY,
                                  int leftBottomX, int leftBottomY, int rightBottomX, int rightBottomY) {
        Correction c = get(handle);
        if (c == null) return -1;
        c.grid = new int[]{leftTopX, leftTopY, rightTopX, rightTopY, leftBottomX, leftBottomY, rightBottomX, rightBottomY};
        c.ready = false;
        return 0;
    }

    /**
     * 设置目标尺寸并检查参数是否齐全
     * @return 0 成功，-1 句柄无效，-2 原始尺寸或四角未设置，-3 目标尺寸无效
     */
    public static int sizeTarget(long handle, int dstWidth, int dstHeight) {
        Correction c = get(handle);
        if (c == null) return -1;
        if (c.orgWidth <= 0 || c.orgHeight <= 0 || c.grid == null) return -2;
        if (dstWidth <= 0 || dstHeight <= 0) return -3;
        c.dstWidth = dstWidth;
        c.dstHeight = dstHeight;
        c.ready = true;
        return 0;
    }

    /**
     * 均匀性矫正的黑场/白场参考图（原始尺寸），传 null 表示不用
     */
    public static int correctUniform(long handle, byte[] black, byte[] white) {
        Correction c = get(handle);
        if (c == null) return -1;
        c.black = black;
        c.white = white;
        return 0;
    }

    /**
     * 把原始图像矫正为目标尺寸的灰度图
     * @return 输出的字节数（目标宽 x 高），小于 0 为失败
     */
    public static int correctImage(long handle, byte[] src, byte[] dst) {
        Correction c = get(handle);
        if (c == null) return -1;
        if (!c.ready) return -2;
        int ow = c.orgWidth, oh = c.orgHeight, dw = c.dstWidth, dh = c.dstHeight;
        if (src == null || dst == null || src.length < ow * oh || dst.length < dw * dh) return -3;

        float[] k = c.corners();
        int[] out = new int[dw * dh];
        for (int y = 0; y < dh; y++) {
            float v = dh > 1 ? (float) y / (dh - 1) : 0.5f;
            for (int x = 0; x < dw; x++) {
                float u = dw > 1 ? (float) x / (dw - 1) : 0.5f;
                float sx = mapX(k, u, v);
                float sy = mapY(k, u, v);
                int value;
                if (c.whiteBackground == 1 && (sx < 0 || sy < 0 || sx > ow - 1 || sy > oh - 1)) {
                    value = 255;
                } else if (c.quality == 0) {
                    value = bilinear(c, src, sx, sy);
                } else {
                    value = pixel(c, src, Math.round(sx), Math.round(sy));
                }
                int tx = c.mirror == 1 ? dw - 1 - x : x;
                int ty = c.flip == 1 ? dh - 1 - y : y;
                out[ty * dw + tx] = value;
            }
        }
        if (c.denoise == 1) {
            out = median3x3(out, dw, dh);
        }
        if (c.enhance == 1) {
            stretch(out);
        }
        for (int i = 0; i < dw * dh; i++) {
            int value = c.invert == 1 ? 255 - out[i] : out[i];
            dst[i] = (byte) value;
        }
        return dw * dh;
    }

    private static float mapX(float[] k, float u, float v) {
        return (1 - u) * (1 - v) * k[0] + u * (1 - v) * k[2] + (1 - u) * v * k[4] + u * v * k[6];
    }

    private static float mapY(float[] k, float u, float v) {
        return (1 - u) * (1 - v) * k[1] + u * (1 - v) * k[3] + (1 - u) * v * k[5] + u * v * k[7];
    }

    /** 原始图像一点的灰度，坐标越界时取边缘，设了黑场/白场时做均匀性矫正 */
    private static int pixel(Correction c, byte[] src, int x, int y) {
        x = Math.max(0, Math.min(c.orgWidth - 1, x));
        y = Math.max(0, Math.min(c.orgHeight - 1, y));
        int i = y * c.orgWidth + x;
        int value = src[i] & 0xFF;
        int black = (c.black != null && c.black.length > i) ? (c.black[i] & 0xFF) : 0;
        int white = (c.white != null && c.white.length > i) ? (c.white[i] & 0xFF) : 255;
        if (white <= black) {
            return value;
        }
        int corrected = (value - black) * 255 / (white - black);
        return Math.max(0, Math.min(255, corrected));
    }

    private static int bilinear(Correction c, byte[] src, float sx, float sy) {
        int x0 = (int) Math.floor(sx);
        int y0 = (int) Math.floor(sy);
        float fx = sx - x0;
        float fy = sy - y0;
        float top = pixel(c, src, x0, y0) * (1 - fx) + pixel(c, src, x0 + 1, y0) * fx;
        float bottom = pixel(c, src, x0, y0 + 1) * (1 - fx) + pixel(c, src, x0 + 1, y0 + 1) * fx;
        return Math.round(top * (1 - fy) + bottom * fy);
    }

    private static int[] median3x3(int[] img, int w, int h) {
        int[] out = new int[img.length];
        int[] win = new int[9];
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                int n = 0;
                for (int dy = -1; dy <= 1; dy++) {
                    int yy = Math.max(0, Math.min(h - 1, y + dy));
                    for (int dx = -1; dx <= 1; dx++) {
                        int xx = Math.max(0, Math.min(w - 1, x + dx));
                        win[n++] = img[yy * w + xx];
                    }
                }
                Arrays.sort(win);
                out[y * w + x] = win[4];
            }
        }
        return out;
    }

    /** 把 1%..99% 的灰度范围拉伸到 0..255 */
    private static void stretch(int[] img) {
        int[] hist = new int[256];
        for (int value : img) hist[value]++;
        int cut = img.length / 100;
        int low = 0, high = 255, sum = 0;
        for (int i = 0; i < 256; i++) {
            sum += hist[i];
            if (sum > cut) {
                low = i;
                break;
            }
        }
        sum = 0;
        for (int i = 255; i >= 0; i--) {
            sum += hist[i];
            if (sum > cut) {
                high = i;
                break;
            }
        }
        if (high <= low) return;
        for (int i = 0; i < img.length; i++) {
            img[i] = Math.max(0, Math.min(255, (img[i] - low) * 255 / (high - low)));
        }
    }

    // ------------------------------------------------------------------ 原始帧处理与质量

    /**
     * Bayer 原始帧转灰度，只用绿色：绿点（x + y 为偶数）保留，红/蓝点取上下左右四个绿点的平均
     */
    public static void silkidBayerSmoothWithGreenOnly(byte[] img, int width, int height) {
        if (img == null || width <= 0 || height <= 0 || img.length < width * height) return;
        for (int y = 0; y < height; y++) {
            for (int x = ((y & 1) == 0) ? 1 : 0; x < width; x += 2) {
                int sum = 0, n = 0;
                if (x > 0) { sum += img[y * width + x - 1] & 0xFF; n++; }
                if (x < width - 1) { sum += img[y * width + x + 1] & 0xFF; n++; }
                if (y > 0) { sum += img[(y - 1) * width + x] & 0xFF; n++; }
                if (y < height - 1) { sum += img[(y + 1) * width + x] & 0xFF; n++; }
                if (n > 0) {
                    img[y * width + x] = (byte) (sum / n);
                }
            }
        }
    }

    /**
     * 图像质量：图像中央一半区域内 16x16 分块灰度标准差的平均值 x 10。
     * 空白传感器接近 0，清晰的指纹纹路在 300 以上。
     */
    public static int silkidComputeMainFIQ(byte[] img, int width, int height) {
        if (img == null || width < BLOCK || height < BLOCK || img.length < width * height) return 0;
        int x0 = width / 4, x1 = width * 3 / 4, y0 = height / 4, y1 = height * 3 / 4;
        double stdSum = 0;
        int blocks = 0;
        for (int by = y0; by + BLOCK <= y1; by += BLOCK) {
            for (int bx = x0; bx + BLOCK <= x1; bx += BLOCK) {
                long sum = 0, sq = 0;
                for (int y = by; y < by + BLOCK; y++) {
                    for (int x = bx; x < bx + BLOCK; x++) {
                        int value = img[y * width + x] & 0xFF;
                        sum += value;
                        sq += value * value;
                    }
                }
                int n = BLOCK * BLOCK;
                double mean = (double) sum / n;
                stdSum += Math.sqrt(Math.max(0, (double) sq / n - mean * mean));
                blocks++;
            }
        }
        return blocks == 0 ? 0 : (int) Math.round(stdSum / blocks * 10);
    }

    /**
     * 把指纹区域（按句柄的四角与梯形参数，映射到 dstWidth x dstHeight）分成左上、右上、左下、右下四块，
     * 各块灰度标准差写入 std[0..3]，手指没有盖住的块接近 0
     * @return 0 成功，小于 0 失败
     */
    public static int silkidComputeMainFIQEx(long handle, byte[] img, int orgWidth, int orgHeight,
                                             int dstWidth, int dstHeight, int[] std) {
        Correction c = get(handle);
        if (c == null || c.grid == null) return -1;
        if (img == null || std == null || std.length < 4 || orgWidth <= 0 || orgHeight <= 0
                || img.length < orgWidth * orgHeight || dstWidth < 2 || dstHeight < 2) return -2;
        float[] k = c.corners();
        long[] sum = new long[4];
        long[] sq = new long[4];
        int[] n = new int[4];
        for (int y = 0; y < dstHeight; y += 2) {
            float v = (float) y / (dstHeight - 1);
            for (int x = 0; x < dstWidth; x += 2) {
                float u = (float) x / (dstWidth - 1);
                int sx = Math.max(0, Math.min(orgWidth - 1, Math.round(mapX(k, u, v))));
                int sy = Math.max(0, Math.min(orgHeight - 1, Math.round(mapY(k, u, v))));
                int value = img[sy * orgWidth + sx] & 0xFF;
                int q = (x < dstWidth / 2 ? 0 : 1) + (y < dstHeight / 2 ? 0 : 2);
                sum[q] += value;
                sq[q] += value * value;
                n[q]++;
            }
        }
        for (int q = 0; q < 4; q++) {
            if (n[q] == 0) {
                std[q] = 0;
            } else {
                double mean = (double) sum[q] / n[q];
                std[q] = (int) Math.round(Math.sqrt(Math.max(0, (double) sq[q] / n[q] - mean * mean)));
            }
        }
        return 0;
    }

    // ------------------------------------------------------------------ 防伪

    /**
     * @param x 防伪灯条纹参考点在原始图像中的 x
     * @param y 参考点 y
     */
    public static synchronized int silkidAntiFakeInit(int x, int y) {
        antiFakeInit = true;
        antiFakeRefX = x;
        antiFakeRefY = y;
        antiFakeMainMean = -1;
        antiFakeLedMean = -1;
        return 0;
    }

    public static synchronized void silkidAntiFakeFree() {
        antiFakeInit = false;
        antiFakeMainMean = -1;
        antiFakeLedMean = -1;
    }

    /**
     * 送入一帧：mainLed 为 1 是主灯下的图像（开始新的一次检测），0 是防伪灯下的图像
     * @return 1 两帧都已送入，可取结果；0 还缺防伪灯图像；小于 0 失败
     */
    public static synchronized int silkidAntiFakeSetImage(byte[] img, int width, int height, int mainLed) {
        if (!antiFakeInit) return -1;
        if (img == null || width <= 0 || height <= 0 || img.length < width * height) return -2;
        int x0 = Math.max(0, Math.min(width - 1, antiFakeRefX - ANTI_FAKE_WINDOW));
        int x1 = Math.max(0, Math.min(width - 1, antiFakeRefX + ANTI_FAKE_WINDOW));
        int y0 = Math.max(0, Math.min(height - 1, antiFakeRefY - ANTI_FAKE_WINDOW));
        int y1 = Math.max(0, Math.min(height - 1, antiFakeRefY + ANTI_FAKE_WINDOW));
        long sum = 0;
        int n = 0;
        for (int y = y0; y <= y1; y++) {
            for (int x = x0; x <= x1; x++) {
                sum += img[y * width + x] & 0xFF;
                n++;
            }
        }
        float mean = (float) sum / n;
        if (mainLed == 1) {
            antiFakeMainMean = mean;
            antiFakeLedMean = -1;
            return 0;
        }
        if (antiFakeMainMean < 0) return 0;
        antiFakeLedMean = mean;
        return 1;
    }

    /**
     * 真假手指：防伪灯下参考点附近的亮度与主灯下之比不低于该等级的下限为真手指
     * @param status status[0] 写入 1 真手指、0 假手指
     * @param level  0 低、1 中、2 高，超出范围按高
     * @return 0 成功，小于 0 表示两帧还没有送齐
     */
    public static synchronized int silkidAntiFakeGetStatus(int[] status, int level) {
        if (!antiFakeInit || status == null || status.length < 1) return -1;
        if (antiFakeMainMean < 0 || antiFakeLedMean < 0) return -2;
        if (level < 0 || level >= ANTI_FAKE_RATIO.length) level = ANTI_FAKE_RATIO.length - 1;
        float ratio = antiFakeMainMean <= 0 ? 0 : antiFakeLedMean / antiFakeMainMean;
        status[0] = ratio >= ANTI_FAKE_RATIO[level] ? 1 : 0;
        return 0;
    }
}
