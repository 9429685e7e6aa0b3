/*
 * Prepares images for upload or display. rotateImage reads the EXIF angle through
 * readPictureDegree and writes an upright copy made by rotateBitmap. compressBitmap turns a camera
 * frame upright using the camera's mounting angle, then shrinks it in a loop until its JPEG size
 * fits. The remaining methods are single conversions between Bitmap, bytes, Base64 and Uri paths.
 * rotateBitmap recycles its input whenever it returns a new Bitmap, so callers must not use the
 * bitmap they passed in afterwards.
 */
package com.obvalia.base.Utils.tool;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.hardware.Camera;
import android.media.ExifInterface;
import android.net.Uri;
import android.util.Base64;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.List;

import top.zibin.luban.Luban;
import top.zibin.luban.OnCompressListener;

/**
 * 图片处理：按 EXIF 摆正、压缩（文件交给 Luban）、裁成正方形、Bitmap 与字节/Base64 互转
 */
public class CompressImageUtil {

    private static final String TAG = "CompressImageUtil";

    /**
     * 转 Base64 和计算压缩后大小时用的 JPEG 质量
     */
    private static final int JPEG_QUALITY = 90;

    /**
     * 小于这个大小（KB）的图片文件不再压缩
     */
    private static final int IGNORE_SIZE_KB = 100;

    /**
     * 压缩一组图片文件到 targetDir（Luban）；每个文件压缩完在主线程回调 listener
     *
     * @param context   上下文
     * @param paths     图片路径
     * @param targetDir 压缩结果存放目录
     * @param listener  回调
     */
    public static void compressImageFile(Context context, List<String> paths, String targetDir, OnCompressListener listener) {
        // launch returns at once; results arrive later through the listener, one call per file.
        Luban.with(context)
                .load(paths)
                .ignoreBy(IGNORE_SIZE_KB)
                .setTargetDir(targetDir)
                .setCompressListener(listener)
                .launch();
    }

    /**
     * 按 EXIF 方向把照片摆正：不需要转时返回原文件；需要转时把转好的图片（不带方向信息）
     * 写到原文件旁的 *_rotate.jpg（目录不可写时写到缓存目录）并返回它；路径为空时返回 null
     */
    public static File rotateImage(String path) {
        if (IsStringUtil.isEmpty(path)) {
            return null;
        }
        File source = new File(path);
        int degree = readPictureDegree(path);
        // With no rotation needed, or when the path is not a regular file, the source comes back
        // unchanged, even if it does not exist.
        if (degree == 0 || !source.isFile()) {
            return source;
        }
        Bitmap bitmap;
        try {
            // The whole image is decoded at full size; if memory runs out, the original file is
            // returned.
            bitmap = BitmapFactory.decodeFile(path);
        } catch (OutOfMemoryError e) {
            Log.e(TAG, "rotateImage: " + e.getMessage());
            return source;
        }
        if (bitmap == null) {
            return source;
        }
        // The degree is nonzero here, so rotateBitmap recycles the decoded bitmap.
        Bitmap rotated = rotateBitmap(bitmap, degree, false);
        String name = source.getName();
        int dot = name.lastIndexOf('.');
        // IMG_1.jpg becomes IMG_1_rotate.jpg; a name with no dot, or only a leading one, keeps the
        // whole name before the suffix.
        String rotatedName = (dot > 0 ? name.substring(0, dot) : name) + "_rotate.jpg";
        File parent = source.getParentFile();
        File target = new File(parent != null && parent.canWrite() ? parent : new File(System.getProperty("java.io.tmpdir")), rotatedName);
        // FileOutputStream overwrites an existing file of the same name.
        try (OutputStream out = new FileOutputStream(target)) {
            // Quality is 100, and no EXIF is written, so the output carries no orientation tag.
            rotated.compress(Bitmap.CompressFormat.JPEG, 100, out);
            out.flush();
            return target;
        } catch (IOException e) {
            Log.e(TAG, "rotateImage: " + e.getMessage());
            return source;
        } finally {
            // The rotated bitmap is recycled on success and failure alike; the file already holds
            // its pixels.
            rotated.recycle();
        }
    }

    /**
     * 照片 EXIF 中的旋转角度（0、90、180、270）
     */
    private static int readPictureDegree(String path) {
        try {
            ExifInterface exif = new ExifInterface(path);
            // Flip and transpose orientations fall to default and count as 0.
            switch (exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;
                default:
                    return 0;
            }
        } catch (IOException e) {
            // EXIF that cannot be read counts as upright.
            return 0;
        }
    }

    /**
     * 旋转（可再左右翻转）图片，得到新图时回收原图
     */
    private static Bitmap rotateBitmap(Bitmap bitmap, int degree, boolean mirror) {
        // A multiple of 360 with no mirror returns the same object, and nothing is recycled.
        if (degree % 360 == 0 && !mirror) {
            return bitmap;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(degree);
        if (mirror) {
            // postScale follows the rotation, so the flip is horizontal in the rotated frame.
            matrix.postScale(-1, 1);
        }
        Bitmap result = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        // createBitmap can return the input itself, and recycling it then would destroy the
        // result.
        if (result != bitmap) {
            bitmap.recycle();
        }
        return result;
    }

    /**
     * 摄像头预览帧转成正向的图片，并缩小到按 JPEG 编码后不超过 maxSize 字节。
     * 帧按摄像头的安装角度转正；前置摄像头再左右翻转，与预览看到的一致
     *
     * @param bitmap       预览帧图片（会被回收）
     * @param maxSize      编码后最大字节数
     * @param cameraFacing Camera.CameraInfo.CAMERA_FACING_BACK 或 CAMERA_FACING_FRONT
     * @return 新图片
     */
    public static Bitmap compressBitmap(Bitmap bitmap, int maxSize, int cameraFacing) {
        if (bitmap == null) {
            return null;
        }
        boolean front = cameraFacing == Camera.CameraInfo.CAMERA_FACING_FRONT;
        // Front frames are rotated by the mounting angle and mirrored; back frames are only
        // rotated.
        Bitmap result = rotateBitmap(bitmap, getCameraOrientation(cameraFacing), front);
        if (result == bitmap) {
            // 不用转时也返回新图，调用方回收它不影响原图的使用者
            result = bitmap.copy(bitmap.getConfig() != null ? bitmap.getConfig() : Bitmap.Config.ARGB_8888, false);
            bitmap.recycle();
        }
        // For example, with maxSize 100000 and size 400000, scale = sqrt(0.25) × 0.95 = 0.475, so
        // a 1000x800 image becomes 475x380. This repeats until the image fits or a side reaches 1.
        int size = jpegSize(result);
        while (size > maxSize && result.getWidth() > 1 && result.getHeight() > 1) {
            // 编码后大小约与像素数成正比，按比例缩小边长，再留一点余量
            double scale = Math.sqrt((double) maxSize / size) * 0.95;
            int width = Math.max(1, (int) (result.getWidth() * scale));
            int height = Math.max(1, (int) (result.getHeight() * scale));
            Bitmap scaled = Bitmap.createScaledBitmap(result, width, height, true);
            // createScaledBitmap can return its input, which must then not be recycled.
            if (scaled != result) {
                result.recycle();
            }
            result = scaled;
            size = jpegSize(result);
        }
        return result;
    }

    /**
     * 该朝向摄像头的安装角度；查不到时后置按 90、前置按 270
     */
    private static int getCameraOrientation(int cameraFacing) {
        try {
            Camera.CameraInfo info = new Camera.CameraInfo();
            // Returns the mounting angle of the first camera with the matching facing.
            for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
                Camera.getCameraInfo(i, info);
                if (info.facing == cameraFacing) {
                    return info.orientation;
                }
            }
        } catch (RuntimeException e) {
            // A RuntimeException from the camera calls leads to the defaults below.
            Log.e(TAG, "getCameraOrientation: " + e.getMessage());
        }
        return cameraFacing == Camera.CameraInfo.CAMERA_FACING_FRONT ? 270 : 90;
    }

    /**
     * Encodes in memory at JPEG_QUALITY, the same settings bitmapToBase64 uses, only to measure
     * the byte count.
     */
    private static int jpegSize(Bitmap bitmap) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, JPEG_QUALITY, out);
        return out.size();
    }

    /**
     * 图片转 JPEG 后的 Base64（不换行）；图片为空时返回空串
     */
    public static String bitmapToBase64(Bitmap bitmap) {
        if (bitmap == null) {
            return "";
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, JPEG_QUALITY, out);
        return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
    }

    /**
     * 字节解码为图片；为空或不能解码时返回 null
     */
    public static Bitmap byteToBitmap(byte[] bytes) {
        if (bytes == null || bytes.length == 0) {
            return null;
        }
        // decodeByteArray returns null for data it cannot decode.
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
    }

    /**
     * Uri 转本地文件路径（见 FileUtils.uriToPath）
     */
    public static String changeUriToPath(Context context, Uri uri) {
        return FileUtils.uriToPath(context, uri);
    }

    /**
     * 头像裁成正方形：取中间一块，边长为短边
     *
     * @return 正方形图片；原图为空时返回 null
     */
    public static Bitmap cropHeadImgToSquare(Context context, Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        if (width == height) {
            // An image that is already square comes back as the same object, not a copy.
            return bitmap;
        }
        int side = Math.min(width, height);
        // A 400x300 image gives side 300 with offsets 50 and 0, keeping the centre.
        return Bitmap.createBitmap(bitmap, (width - side) / 2, (height - side) / 2, side, side);
    }
}
