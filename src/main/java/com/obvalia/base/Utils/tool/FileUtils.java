/*
 * Static file helpers built around Android content Uris. For sharing, getFileUri and
 * getWeiChartFileUri turn a File into a FileProvider content Uri on Android 7.0 and above, or into
 * a file Uri or path below that. For reading, uriToPath resolves a Uri to a readable local path:
 * documentUriToPath maps known document providers to media queries, queryDataColumn reads the
 * _data column, and copyToCache copies the content into the cache as a last resort. The type
 * checks, the MIME lookup and the readers and writers all work from the lowercase extension that
 * getExtension and getFileExtension produce.
 */
package com.obvalia.base.Utils.tool;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.util.Base64;
import android.util.Log;
import android.webkit.MimeTypeMap;

import androidx.core.content.FileProvider;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.text.DecimalFormat;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

/**
 * 文件工具：共享用的 Uri、Uri 转路径、文件类型判断、大小、读写、Base64
 */
public class FileUtils {

    private static final String TAG = "FileUtils";

    /**
     * FileProvider 的 authority 后缀（清单中为 包名 + ".fileprovider"）
     */
    private static final String FILE_PROVIDER_SUFFIX = ".fileprovider";

    /**
     * 微信的包名：分享文件给微信时授权给它读
     */
    private static final String WECHAT_PACKAGE = "com.tencent.mm";

    /**
     * Every entry is lowercase because getFileExtension lowercases before the set lookup. For
     * example, "A.JPG" matches "jpg".
     */
    private static final Set<String> IMAGE_TYPES = new HashSet<>(Arrays.asList(
            "jpg", "jpeg", "png", "gif", "bmp", "webp"));
    private static final Set<String> VIDEO_TYPES = new HashSet<>(Arrays.asList(
            "mp4", "3gp", "m4v", "mov", "mkv", "webm", "avi", "flv", "wmv", "rmvb", "ts"));
    private static final Set<String> AUDIO_TYPES = new HashSet<>(Arrays.asList(
            "mp3", "wav", "amr", "aac", "m4a", "ogg", "flac", "wma"));
    /**
     * 可以在线预览的文档
     */
    private static final Set<String> DOCUMENT_TYPES = new HashSet<>(Arrays.asList(
            "doc", "docx", "xls", "xlsx", "ppt", "pptx", "pdf", "txt", "wps", "csv", "rtf"));

    /**
     * 文件给其他应用用的 Uri：Android 7.0 起用本应用的 FileProvider（content://），以前用 file://
     */
    public static Uri getFileUri(Context context, File file) {
        if (file == null) {
            return null;
        }
        // A file Uri is used below Android 7.0, and also whenever no context is given, since
        // FileProvider needs one.
        if (context == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            return Uri.fromFile(file);
        }
        try {
            return FileProvider.getUriForFile(context, context.getPackageName() + FILE_PROVIDER_SUFFIX, file);
        } catch (IllegalArgumentException e) {
            Log.e(TAG, "getFileUri: " + e.getMessage());
            return Uri.fromFile(file);
        }
    }

    /**
     * 分享给微信的文件地址：Android 7.0 起为 FileProvider 的 content:// 地址并授权微信读取，以前为文件路径
     */
    public static String getWeiChartFileUri(Context context, File file) {
        if (file == null) {
            return null;
        }
        if (context == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            return file.getAbsolutePath();
        }
        // getFileUri can still return a file Uri after its fallback. In that case the absolute
        // path is returned and no permission is granted.
        Uri uri = getFileUri(context, file);
        if (!ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())) {
            return file.getAbsolutePath();
        }
        // Grants read access on this content Uri to the package in WECHAT_PACKAGE, so that it can
        // open the file when given the Uri string.
        context.grantUriPermission(WECHAT_PACKAGE, uri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
        return uri.toString();
    }

    /**
     * Uri 转本地文件路径：file:// 直接取路径；content:// 先查媒体库的 _data，
     * 查不到时把内容复制到缓存目录再返回复制出的文件路径；都不行时返回 null
     */
    public static String uriToPath(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        String scheme = uri.getScheme();
        // A Uri with no scheme is treated as a plain path.
        if (scheme == null || ContentResolver.SCHEME_FILE.equals(scheme)) {
            return uri.getPath();
        }
        // Any scheme other than file or content, such as http, cannot map to a local file.
        if (!ContentResolver.SCHEME_CONTENT.equals(scheme) || context == null) {
            return null;
        }
        String path = null;
        // Document Uris from the system picker need mapping that depends on the authority. Other
        // content Uris are queried for _data directly.
        if (DocumentsContract.isDocumentUri(context, uri)) {
            path = documentUriToPath(context, uri);
        } else {
            path = queryDataColumn(context, uri, null, null);
        }
        // A path is returned only if the file can actually be read. Otherwise, and whenever no
        // path was found, the content is copied into the cache.
        if (!IsStringUtil.isEmpty(path) && new File(path).canRead()) {
            return path;
        }
        return copyToCache(context, uri);
    }

    private static String documentUriToPath(Context context, Uri uri) {
        String authority = uri.getAuthority();
        String docId = DocumentsContract.getDocumentId(uri);
        if ("com.android.externalstorage.documents".equals(authority)) {
            // A document id such as "primary:Download/a.pdf" splits into "primary" and
            // "Download/a.pdf", giving the external storage root plus "/Download/a.pdf". Other
            // volumes, and ids with extra colons, fall through to null.
            String[] split = docId.split(":");
            if (split.length == 2 && "primary".equalsIgnoreCase(split[0])) {
                return Environment.getExternalStorageDirectory() + "/" + split[1];
            }
        } else if ("com.android.providers.downloads.documents".equals(authority)) {
            // An id such as "raw:/storage/emulated/0/Download/x.pdf" already holds the path after
            // the four-character prefix.
            if (docId.startsWith("raw:")) {
                return docId.substring(4);
            }
            // A numeric id is appended to the public downloads Uri. Ids that are not numeric throw
            // NumberFormatException, and the resulting null makes uriToPath copy the content
            // instead.
            try {
                Uri contentUri = ContentUris.withAppendedId(
                        Uri.parse("content://downloads/public_downloads"), Long.parseLong(docId));
                return queryDataColumn(context, contentUri, null, null);
            } catch (NumberFormatException e) {
                return null;
            }
        } else if ("com.android.providers.media.documents".equals(authority)) {
            // An id such as "image:42" chooses the Images table and looks up _ID 42. Any type
            // other than image, video or audio searches the general external Files table.
            String[] split = docId.split(":");
            if (split.length != 2) {
                return null;
            }
            Uri contentUri;
            switch (split[0]) {
                case "image":
                    contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                    break;
                case "video":
                    contentUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
                    break;
                case "audio":
                    contentUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
                    break;
                default:
                    contentUri = MediaStore.Files.getContentUri("external");
                    break;
            }
            return queryDataColumn(context, contentUri, MediaStore.MediaColumns._ID + "=?", new String[]{split[1]});
        }
        return null;
    }

    @SuppressWarnings("deprecation")
    private static String queryDataColumn(Context context, Uri uri, String selection, String[] selectionArgs) {
        String[] projection = {MediaStore.MediaColumns.DATA};
        // Any exception from the provider is logged and treated as "no path", so uriToPath goes on
        // to copy the content.
        try (Cursor cursor = context.getContentResolver().query(uri, projection, selection, selectionArgs, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                int index = cursor.getColumnIndex(MediaStore.MediaColumns.DATA);
                if (index >= 0) {
                    return cursor.getString(index);
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "queryDataColumn: " + e.getMessage());
        }
        return null;
    }

    /**
     * 把 content:// 的内容复制到缓存目录，返回复制出的文件路径；失败时返回 null
     */
    private static String copyToCache(Context context, Uri uri) {
        String name = null;
        // The display name is tried first, then the Uri's last path segment, then the current time
        // in milliseconds, so the copy always gets some name.
        try (Cursor cursor = context.getContentResolver().query(uri, new String[]{OpenableColumns.DISPLAY_NAME}, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                int index = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
                if (index >= 0) {
                    name = cursor.getString(index);
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "copyToCache: " + e.getMessage());
        }
        if (IsStringUtil.isEmpty(name)) {
            name = uri.getLastPathSegment();
        }
        if (IsStringUtil.isEmpty(name)) {
            name = String.valueOf(System.currentTimeMillis());
        }
        // 只取文件名，去掉可能带的目录
        name = new File(name).getName();
        File dir = new File(context.getCacheDir(), "uri_files");
        if (!dir.isDirectory() && !dir.mkdirs()) {
            return null;
        }
        // The time prefix keeps two copies of a file with the same name from overwriting each
        // other.
        File target = new File(dir, System.currentTimeMillis() + "_" + name);
        try (InputStream in = context.getContentResolver().openInputStream(uri);
             OutputStream out = new FileOutputStream(target)) {
            if (in == null) {
                return null;
            }
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            return target.getAbsolutePath();
        } catch (IOException | SecurityException e) {
            Log.e(TAG, "copyToCache: " + e.getMessage());
            target.delete();
            return null;
        }
    }

    /**
     * 文件扩展名（小写，不带点）；网址的 ? 和 # 之后的部分不算
     */
    private static String getExtension(String path) {
        if (path == null) {
            return "";
        }
        String name = path;
        int cut = name.indexOf('?');
        if (cut >= 0) {
            name = name.substring(0, cut);
        }
        cut = name.indexOf('#');
        if (cut >= 0) {
            name = name.substring(0, cut);
        }
        return getFileExtension(name);
    }

    /**
     * 文件名或路径的后缀，小写，不含点；没有后缀时为空串
     */
    public static String getFileExtension(String fileName) {
        if (fileName == null) {
            return "";
        }
        String name = fileName;
        // Only the last path segment is examined, so a dot in a folder name is ignored. For
        // example, "/sdcard/my.dir/readme" yields "".
        int slash = name.lastIndexOf('/');
        if (slash >= 0) {
            name = name.substring(slash + 1);
        }
        int dot = name.lastIndexOf('.');
        // "a." yields "" because the dot is the last character. ".bashrc" yields "bashrc" because
        // the dot at index 0 passes this check.
        if (dot < 0 || dot == name.length() - 1) {
            return "";
        }
        return name.substring(dot + 1).toLowerCase(Locale.ROOT);
    }

    /**
     * 是否为图片文件（按扩展名）
     */
    public static boolean isBitmapFile(String path) {
        return IMAGE_TYPES.contains(getExtension(path));
    }

    /**
     * 是否为视频文件（按扩展名）
     */
    public static boolean isVideoFile(String path) {
        return VIDEO_TYPES.contains(getExtension(path));
    }

    /**
     * 是否为 mp4 视频
     */
    public static boolean isMP4VideoFile(String path) {
        // Matches only the exact extension "mp4", not other video types.
        return "mp4".equals(getExtension(path));
    }

    /**
     * 是否为音频文件（按扩展名）
     */
    public static boolean isAudioFile(String path) {
        return AUDIO_TYPES.contains(getExtension(path));
    }

    /**
     * 应用自己能打开的文件：图片、视频、音频和可在线预览的文档；其余交给其他应用打开
     */
    public static boolean isSupportFile(String path) {
        String extension = getExtension(path);
        return IMAGE_TYPES.contains(extension) || VIDEO_TYPES.contains(extension)
                || AUDIO_TYPES.contains(extension) || DOCUMENT_TYPES.contains(extension);
    }

    /**
     * 按文件名取 MIME 类型；未知时返回 "*\/*"
     */
    public static String geiFileMineType(String fileName) {
        String extension = getExtension(fileName);
        if (!extension.isEmpty()) {
            // MimeTypeMap is given the lowercase extension. An unknown extension, or a name with
            // no extension, gives the wildcard type.
            String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
            if (!IsStringUtil.isEmpty(type)) {
                return type;
            }
        }
        return "*/*";
    }

    /**
     * 文件大小（字节）；不存在时为 0
     */
    public static long getFileSize(File file) {
        // Directories and missing files both count as size 0.
        if (file == null || !file.isFile()) {
            return 0;
        }
        return file.length();
    }

    /**
     * 字节数转为可读的大小，如 512B、1.50KB、2.00MB、1.20GB
     */
    public static String formetFileSize(long size) {
        // Each range divides by its own power of 1024 and keeps two decimals. For example, 1023
        // gives "1023B", 1536 gives "1.50KB" and 1048576 gives "1.00MB". The decimal separator
        // follows the default locale.
        DecimalFormat format = new DecimalFormat("0.00");
        if (size < 1024) {
            return size + "B";
        } else if (size < 1024L * 1024) {
            return format.format(size / 1024.0) + "KB";
        } else if (size < 1024L * 1024 * 1024) {
            return format.format(size / (1024.0 * 1024)) + "MB";
        } else {
            return format.format(size / (1024.0 * 1024 * 1024)) + "GB";
        }
    }

    /**
     * 读出文件的全部字节；读不到时返回 null
     */
    public static byte[] readFile2byte(File file) {
        if (file == null || !file.isFile()) {
            return null;
        }
        try (InputStream in = new FileInputStream(file)) {
            // The file length is only the starting buffer capacity. The loop reads until end of
            // stream, so the result holds whatever was actually read.
            ByteArrayOutputStream out = new ByteArrayOutputStream((int) Math.min(file.length(), Integer.MAX_VALUE));
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            return out.toByteArray();
        } catch (IOException e) {
            Log.e(TAG, "readFile2byte: " + e.getMessage());
            return null;
        }
    }

    /**
     * 文件内容的 Base64（不换行）；读不到时返回空串
     */
    public static String file2Base64(String path) {
        if (IsStringUtil.isEmpty(path)) {
            return "";
        }
        byte[] bytes = readFile2byte(new File(path));
        if (bytes == null) {
            return "";
        }
        // NO_WRAP yields a single line with no newline characters.
        return Base64.encodeToString(bytes, Base64.NO_WRAP);
    }

    /**
     * 读出文本文件（UTF-8）；文件不存在或读失败时返回空串
     */
    public static String readFileText(String path) {
        if (IsStringUtil.isEmpty(path)) {
            return "";
        }
        byte[] bytes = readFile2byte(new File(path));
        if (bytes == null) {
            return "";
        }
        // Byte sequences that are not valid UTF-8 are replaced with the replacement character
        // rather than causing an error.
        return new String(bytes, StandardCharsets.UTF_8);
    }

    /**
     * 把文本（UTF-8）写到 目录/文件名，目录不存在时创建；成功返回 true
     */
    public static boolean saveFileText(String dirPath, String fileName, String text) {
        if (IsStringUtil.isEmpty(dirPath) || IsStringUtil.isEmpty(fileName)) {
            return false;
        }
        File dir = new File(dirPath);
        // If the folder is missing and cannot be created, the method returns false without writing
        // anything.
        if (!dir.isDirectory() && !dir.mkdirs()) {
            return false;
        }
        // FileOutputStream replaces any existing file with this name.
        try (OutputStream out = new FileOutputStream(new File(dir, fileName))) {
            // A null text produces an empty file rather than a failure.
            out.write((text == null ? "" : text).getBytes(StandardCharsets.UTF_8));
            out.flush();
            return true;
        } catch (IOException e) {
            Log.e(TAG, "saveFileText: " + e.getMessage());
            return false;
        }
    }

    /**
     * 把图片存成 JPEG 到指定路径（相册目录），上级目录不存在时创建；成功返回 true
     */
    public static boolean saveImageToGallery2(Context context, Bitmap bitmap, String filePath) {
        if (bitmap == null || IsStringUtil.isEmpty(filePath)) {
            return false;
        }
        File file = new File(filePath);
        File parent = file.getParentFile();
        if (parent != null && !parent.isDirectory() && !parent.mkdirs()) {
            return false;
        }
        try (OutputStream out = new FileOutputStream(file)) {
            // Quality 100 is maximum JPEG quality. If compress returns false, the method returns
            // false even though the file was opened and created.
            boolean ok = bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            out.flush();
            return ok;
        } catch (IOException e) {
            Log.e(TAG, "saveImageToGallery2: " + e.getMessage());
            return false;
        }
    }
}
