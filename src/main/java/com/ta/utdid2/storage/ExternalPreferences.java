/*
 * Keeps a map of typed values that mirrors one properties file. The constructor loads the file,
 * the getters read the map, and an ExternalEditor collects changes that commit applies under this
 * object's lock and writes back through a temporary file. The file's last-modified time and
 * length, recorded after each load and write, let reloadIfChanged notice outside edits, so sync
 * and commit pick those up first. On load, a value without a known type prefix, or whose number
 * fails to parse, is dropped.
 */
package com.ta.utdid2.storage;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

/**
 * 保存在外部存储文件中的偏好, 与 SharedPreferences 用法相同.
 * 文件为 Properties 格式, 每个值前带类型前缀 (s: i: l: f: b:), 读回时还原为原来的类型.
 */
public class ExternalPreferences {

    private final File file;
    private final int mode;
    /**
     * Guarded by this object's lock; it only ever holds Integer, Long, Float, Boolean or String
     * values.
     */
    private final Map<String, Object> values = new HashMap<String, Object>();
    /**
     * Time and length seen at the last load or write; File reports 0 for both when the file is
     * missing.
     */
    private long loadedModified = -1L;
    private long loadedLength = -1L;

    ExternalPreferences(File file, int mode) {
        this.file = file;
        this.mode = mode;
        load();
    }

    public synchronized Map<String, ?> getAll() {
        // Returns a copy, so a caller's changes never reach the stored values.
        return new HashMap<String, Object>(values);
    }

    public synchronized long getLong(String key, long defValue) {
        Object value = values.get(key);
        // The stored type must match exactly: a value saved with putInt reads as defValue here and
        // is not widened.
        return value instanceof Long ? (Long) value : defValue;
    }

    public synchronized String getString(String key, String defValue) {
        Object value = values.get(key);
        return value instanceof String ? (String) value : defValue;
    }

    public ExternalEditor edit() {
        return new ExternalEditor(this);
    }

    /**
     * 文件存在时读入别处写入的改动并返回 true; 文件已不存在 (如被删除) 时返回 false, 由调用者重新提交.
     */
    public synchronized boolean sync() {
        // A missing file gives false and leaves the in-memory values in place, so a commit can
        // write them again.
        if (!file.exists()) {
            return false;
        }
        reloadIfChanged();
        return true;
    }

    private synchronized void reloadIfChanged() {
        // A change in either value triggers a full reload, which replaces every in-memory value
        // with what the file holds.
        if (file.lastModified() != loadedModified || file.length() != loadedLength) {
            load();
        }
    }

    private synchronized void load() {
        // Cleared first, so a missing or unreadable file leaves the map empty.
        values.clear();
        // Recorded before the existence check, so a missing file is remembered as time 0 and
        // length 0, and a file created later is noticed.
        loadedModified = file.lastModified();
        loadedLength = file.length();
        if (!file.exists()) {
            return;
        }
        Properties properties = new Properties();
        InputStream in = null;
        try {
            in = new FileInputStream(file);
            properties.load(in);
        } catch (IOException e) {
            e.printStackTrace();
            return;
        } finally {
            closeQuietly(in);
        }
        for (String key : properties.stringPropertyNames()) {
            Object value = decode(properties.getProperty(key));
            if (value != null) {
                values.put(key, value);
            }
        }
    }

    /**
     * Writes the whole map to a ".tmp" file beside the target and then renames it over the target,
     * so a failed store leaves the old file untouched. Returns false when the store or the rename
     * fails.
     */
    private synchronized boolean write() {
        Properties properties = new Properties();
        for (Map.Entry<String, Object> entry : values.entrySet()) {
            properties.setProperty(entry.getKey(), encode(entry.getValue()));
        }
        File parent = file.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        File tmp = new File(file.getPath() + ".tmp");
        OutputStream out = null;
        try {
            out = new FileOutputStream(tmp);
            properties.store(out, null);
            out.flush();
        } catch (IOException e) {
            e.printStackTrace();
            closeQuietly(out);
            tmp.delete();
            return false;
        } finally {
            closeQuietly(out);
        }
        // File.renameTo may refuse to replace an existing file, so the old file is deleted and the
        // rename is tried once more. If that also fails, the temporary file is removed and the
        // target may no longer exist.
        if (!tmp.renameTo(file)) {
            file.delete();
            if (!tmp.renameTo(file)) {
                tmp.delete();
                return false;
            }
        }
        if (mode == Context.MODE_PRIVATE) {
            // 私有模式: 只有本用户可读写
            file.setReadable(false, false);
            // Access is first removed for everyone and then granted to the owner; in other modes
            // the permissions stay as the file system set them.
            file.setReadable(true, true);
            file.setWritable(false, false);
            file.setWritable(true, true);
        }
        // Recorded after the write, so this object's own write is not later taken for an outside
        // change.
        loadedModified = file.lastModified();
        loadedLength = file.length();
        return true;
    }

    /**
     * Any value that is not an Integer, Long, Float or Boolean, a String included, gets "s:" and
     * its toString text.
     */
    private static String encode(Object value) {
        if (value instanceof Integer) {
            return "i:" + value;
        } else if (value instanceof Long) {
            return "l:" + value;
        } else if (value instanceof Float) {
            return "f:" + value;
        } else if (value instanceof Boolean) {
            return "b:" + value;
        }
        return "s:" + value;
    }

    private static Object decode(String text) {
        // The second character must be the colon: "i:42" gives Integer 42, while "x:1", "i:abc"
        // and "42" give null; a "b:" body other than true, such as "b:yes", gives false.
        if (text == null || text.length() < 2 || text.charAt(1) != ':') {
            return null;
        }
        String body = text.substring(2);
        try {
            switch (text.charAt(0)) {
                case 's':
                    return body;
                case 'i':
                    return Integer.valueOf(body);
                case 'l':
                    return Long.valueOf(body);
                case 'f':
                    return Float.valueOf(body);
                case 'b':
                    return Boolean.valueOf(body);
                default:
                    return null;
            }
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /**
     * Ignores errors from close, so a failed cleanup never changes the result of a read or write.
     */
    private static void closeQuietly(java.io.Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
            }
        }
    }

    /**
     * 收集修改, commit() 时一并写入文件 (先 clear, 再应用各项修改).
     */
    public static class ExternalEditor {

        private final ExternalPreferences prefs;
        /**
         * Pending changes by key; the last call for a key wins, and the editor itself stored as
         * the value marks a removal.
         */
        private final Map<String, Object> modified = new HashMap<String, Object>();
        private boolean clear = false;

        ExternalEditor(ExternalPreferences prefs) {
            this.prefs = prefs;
        }

        public synchronized ExternalEditor putString(String key, String value) {
            modified.put(key, value);
            return this;
        }

        public synchronized ExternalEditor putInt(String key, int value) {
            modified.put(key, value);
            return this;
        }

        public synchronized ExternalEditor putLong(String key, long value) {
            modified.put(key, value);
            return this;
        }

        public synchronized ExternalEditor putFloat(String key, float value) {
            modified.put(key, value);
            return this;
        }

        public synchronized ExternalEditor putBoolean(String key, boolean value) {
            modified.put(key, value);
            return this;
        }

        public synchronized ExternalEditor remove(String key) {
            // 以编辑器自身作为"删除"标记, 与 SharedPreferences 的做法相同
            modified.put(key, this);
            return this;
        }

        public synchronized ExternalEditor clear() {
            clear = true;
            return this;
        }

        /**
         * Takes the preferences lock before the editor lock, so commits from several editors on
         * one preferences object run one at a time.
         */
        public boolean commit() {
            synchronized (prefs) {
                synchronized (this) {
                    // Reloads first, so edits made elsewhere since the last load are kept, and
                    // only the keys changed here override them.
                    prefs.reloadIfChanged();
                    // The clear runs before the pending changes, so clear() followed by
                    // putString("a", "1") still keeps "a".
                    if (clear) {
                        prefs.values.clear();
                        clear = false;
                    }
                    for (Map.Entry<String, Object> entry : modified.entrySet()) {
                        Object value = entry.getValue();
                        // A putString with a null value also lands here and removes the key.
                        if (value == this || value == null) {
                            prefs.values.remove(entry.getKey());
                        } else {
                            prefs.values.put(entry.getKey(), value);
                        }
                    }
                    // Pending changes are dropped even if the write then fails; the in-memory map
                    // already holds them.
                    modified.clear();
                    return prefs.write();
                }
            }
        }
    }
}
