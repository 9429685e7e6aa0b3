/*
 * Keeps one set of key-value preferences mirrored in two places: the app's private
 * SharedPreferences and an ExternalPreferences file in a directory on external storage. The
 * constructor reads the external storage state, opens the external copy, compares the timestamp
 * keys "t" (or "t2" when useAltTimestamp is set), and copies one whole store over the other before
 * stamping "t2". putString and remove only stage changes on both editors through prepareEditors,
 * so nothing is saved until commit, which writes both sides and re-fetches the stores. getString
 * prefers the local value and falls back to the external one.
 */
package com.ta.utdid2.storage;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;

import com.ta.utdid2.common.utils.StringUtils;

import java.io.File;
import java.util.Map;

public class DualPreferences {

    private boolean autoSync;
    private boolean useAltTimestamp;
    private String preferenceName;
    private String directoryName;
    private Context mContext;

    private SharedPreferences localPrefs = null;
    private ExternalPreferences externalPrefs = null;
    private SharedPreferences.Editor localEditor = null;
    private ExternalPreferences.ExternalEditor externalEditor = null;

    private ExternalStore externalStore = null;

    /**
     * Set only by the constructor from the external storage state; canWrite decides whether
     * prepareEditors creates an external editor at all.
     */
    private boolean canWrite = false;
    private boolean canRead = false;

    /**
     * Besides returning the new store, this also caches it in externalStore, which commit later
     * uses to re-fetch the external preferences; null when there is no external storage root.
     */
    private ExternalStore openExternalStore(String directoryName) {
        File localFile = getStorageDir(directoryName);
        if (localFile != null) {
            externalStore = new ExternalStore(localFile.getAbsolutePath());
            return externalStore;
        }
        return null;
    }

    /**
     * The path is the storage root, a separator and directoryName, e.g. root "/sdcard" and "abc"
     * give "/sdcard/abc"; the result of mkdirs is not checked, so the returned directory may not
     * exist.
     */
    private File getStorageDir(String directoryName) {
        File localFile = null;
        File baseFile =  Environment.getExternalStorageDirectory();
        if (baseFile != null) {
            localFile = new File(String.format("%s%s%s", new Object[] { baseFile.getAbsolutePath(), File.separator, directoryName }));
            if (!localFile.exists()) {
                localFile.mkdirs();
            }
            return localFile;
        }
        return null;
    }

    /**
     * Replaces the external contents wholesale: the editor is cleared before copying, so entries
     * of any type other than the five handled here are lost on the external side.
     */
    private void copyLocalToExternal(SharedPreferences localSP, ExternalPreferences externalSP) {
        if ((localSP == null) || (externalSP == null)) {
            return;
        }
        ExternalPreferences.ExternalEditor editor = externalSP.edit();
        if (editor != null) {
            editor.clear();
        } else {
            return;
        }
        for (Map.Entry<String, ?> entry : localSP.getAll().entrySet()) {
            String key = entry.getKey();
            Object obj = entry.getValue();

            if (obj instanceof String) {
                editor.putString(key, (String)obj);
            } else if (obj instanceof Integer) {
                editor.putInt(key, (Integer)obj);
            } else if (obj instanceof Long) {
                editor.putLong(key, (Long)obj);
            } else if (obj instanceof Float) {
                editor.putFloat(key, (Float)obj);
            } else if (obj instanceof Boolean) {
                editor.putBoolean(key, (Boolean)obj);
            }
        }
        try {
            // A failing external commit is ignored here, leaving the external copy as it was
            // before this call.
            editor.commit();
        } catch (Exception e) {
        }
    }

    /**
     * Mirror of copyLocalToExternal in the other direction; its commit is not wrapped, so an
     * exception reaches the caller's try block in the constructor.
     */
    private void copyExternalToLocal(ExternalPreferences externalSP, SharedPreferences localSP) {
        if ((externalSP == null) || (localSP == null)) {
            return;
        }
        SharedPreferences.Editor editor = localSP.edit();
        if (editor != null) {
            editor.clear();
        } else {
            return;
        }
        for (Map.Entry<String, ?> entry : externalSP.getAll().entrySet()) {
            String key = entry.getKey();
            Object obj = entry.getValue();

            if (obj instanceof String) {
                editor.putString(key, (String)obj);
            } else if (obj instanceof Integer) {
                editor.putInt(key, (Integer)obj);
            } else if (obj instanceof Long) {
                editor.putLong(key, (Long)obj);
            } else if (obj instanceof Float) {
                editor.putFloat(key, (Float)obj);
            } else if (obj instanceof Boolean) {
                editor.putBoolean(key, (Boolean)obj);
            }
        }
        editor.commit();
    }

    /**
     * Returns the result of ExternalPreferences.sync, or false when there is no external copy;
     * when sync returns false, commit() is run, which writes any pending edits on both sides and
     * re-fetches the stores.
     */
    private boolean syncExternal() {
        if (externalPrefs != null) {
            boolean result = externalPrefs.sync();
            if ( !result ) {
                this.commit();
            }
            return result;
        }
        return false;
    }

    /**
     * Editors are created once and then reused by every later put, remove and commit; the external
     * editor is created only when external storage was writable at construction.
     */
    private void prepareEditors() {
        if (localEditor == null) {
            if (localPrefs != null) {
                localEditor = localPrefs.edit();
            }
        }
        if (canWrite) {
            if (externalEditor == null) {
                if (externalPrefs != null) {
                    externalEditor = externalPrefs.edit();
                }
            }
        }
        syncExternal();
    }

    /**
     * Local state can only be read when a context is given; without one localPrefs stays null and
     * all local steps are skipped.
     */
    public DualPreferences(Context context, String directoryName, String preferenceName, boolean autoSync, boolean useAltTimestamp) {
        long localTime = 0L;
        long externalTime = 0L;

        this.autoSync = autoSync;
        this.useAltTimestamp = useAltTimestamp;

        this.preferenceName = preferenceName;
        this.directoryName = directoryName;
        this.mContext = context;

        if (mContext != null) {
            localPrefs = context.getSharedPreferences(preferenceName, Context.MODE_PRIVATE);
            localTime = localPrefs.getLong("t", 0);
        }

        String state = null;
        try {
            state = Environment.getExternalStorageState();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        // An empty or null state (including when the call threw) and any state other than the two
        // mounted ones disable both reading and writing.
        if ( StringUtils.isEmpty(state) ) {
            canWrite = false;
            canRead = false;
        } else if (state.equals("mounted")) {
            canWrite = true;
            canRead = true;
        } else if (state.equals("mounted_ro")) {
            canWrite = false;
            canRead = true;
        } else {
            canWrite = false;
            canRead = false;
        }

        // Reconcile the local and external copies by their stored timestamps
        if ((canRead || canWrite) && mContext != null && !StringUtils.isEmpty(directoryName)) {
            externalStore = openExternalStore(directoryName);
            if (externalStore != null) {
                try {
                    externalPrefs = externalStore.getPreferences(preferenceName, Context.MODE_PRIVATE);
                    externalTime = externalPrefs.getLong("t", 0);
                    // In this mode the "t2" values replace both timestamps; if the external store
                    // could not be opened, localTime keeps the "t" value read earlier.
                    if (useAltTimestamp) {
                        localTime = localPrefs.getLong("t2", 0);
                        try {
                            externalTime = externalPrefs.getLong("t2", 0);
                            // Example: local "t2" 100 and external "t2" 200 copy local over
                            // external; local 200 and external 100 copy external over local; local
                            // 0 with external 50 copies external in; equal values copy local out.
                            if ((localTime < externalTime) && (localTime > 0)) {
                                copyLocalToExternal(this.localPrefs, this.externalPrefs);
                                // Each copy is followed by fetching the target store again so this
                                // object reads the freshly committed contents.
                                this.externalPrefs = externalStore.getPreferences(preferenceName, Context.MODE_PRIVATE);
                            } else if ((localTime > externalTime) && (externalTime > 0)) {
                                copyExternalToLocal(this.externalPrefs, this.localPrefs);
                                this.localPrefs = mContext.getSharedPreferences(preferenceName, Context.MODE_PRIVATE);
                            } else if ((localTime == 0) && (externalTime > 0)) {
                                copyExternalToLocal(this.externalPrefs, this.localPrefs);
                                this.localPrefs = mContext.getSharedPreferences(preferenceName, Context.MODE_PRIVATE);
                            } else if ((externalTime == 0) && (localTime > 0)) {
                                copyLocalToExternal(this.localPrefs, this.externalPrefs);
                                this.externalPrefs = externalStore.getPreferences(preferenceName, Context.MODE_PRIVATE);
                            } else if (localTime == externalTime) {
                                copyLocalToExternal(this.localPrefs, this.externalPrefs);
                                this.externalPrefs = externalStore.getPreferences(preferenceName, Context.MODE_PRIVATE);
                            }
                        } catch (Exception e) {
                        }
                    } else {
                        // Without the alternate mode the larger "t" wins, e.g. local 300 against
                        // external 200 copies local to external; equal values also copy local to
                        // external.
                        if (localTime > externalTime) {
                            copyLocalToExternal(this.localPrefs, this.externalPrefs);
                            this.externalPrefs = externalStore.getPreferences(preferenceName, Context.MODE_PRIVATE);
                        } else if (localTime < externalTime) {
                            copyExternalToLocal(this.externalPrefs, this.localPrefs);
                            this.localPrefs = mContext.getSharedPreferences(preferenceName, Context.MODE_PRIVATE);
                        } else if (localTime == externalTime) {
                            copyLocalToExternal(this.localPrefs, this.externalPrefs);
                            this.externalPrefs = externalStore.getPreferences(preferenceName, Context.MODE_PRIVATE);
                        }
                    }
                } catch (Exception ex) {
                }
            }
        }

        // Equal non-zero timestamps mean both sides already agree, so no new stamp is written;
        // every other case falls through to stamping.
        if ((localTime == externalTime) && ((localTime != 0) || (externalTime != 0))) {
            return;
        }
        long current = System.currentTimeMillis();
        // "t2" is written in the default mode, or in alternate mode only when both timestamps were
        // 0, e.g. a first run with no stored data stamps both stores with the same current time.
        if (!useAltTimestamp || (useAltTimestamp && localTime == 0 && externalTime == 0)) {
            if (this.localPrefs != null) {
                SharedPreferences.Editor tmpEditor = localPrefs.edit();
                tmpEditor.putLong("t2", current);
                tmpEditor.commit();
            }
            try {
                if (this.externalPrefs != null) {
                    ExternalPreferences.ExternalEditor tmpEditor = externalPrefs.edit();
                    tmpEditor.putLong("t2", current);
                    tmpEditor.commit();
                }
            } catch (Exception ex) {
            }
        }
    }

    /**
     * The key "t" is refused so callers cannot overwrite the timestamp that commit writes; the
     * value is only staged until commit is called.
     */
    public void putString(String key, String value) {
        if (StringUtils.isEmpty(key) || key.equals("t") ) {
            return;
        }
        prepareEditors();
        if (localEditor != null) {
            localEditor.putString(key, value);
        }
        if (externalEditor != null) {
            externalEditor.putString(key, value);
        }
    }

    /**
     * Same key rules as putString; the removal takes effect only on the next commit.
     */
    public void remove(String key) {
        if (StringUtils.isEmpty(key) || key.equals("t")) {
            return;
        }
        prepareEditors();
        if (localEditor != null) {
            localEditor.remove(key);
        }
        if (externalEditor != null) {
            externalEditor.remove(key);
        }
    }

    /**
     * The returned flag starts true and becomes false when the local commit fails or the external
     * commit fails or throws.
     */
    public boolean commit() {
        boolean local = true;
        long current = System.currentTimeMillis();
        if (localEditor != null) {
            // In the default mode every commit stamps "t" with the current time, which the
            // constructor later uses to pick the newer copy.
            if ((!useAltTimestamp) && (localPrefs != null)) {
                localEditor.putLong("t", current);
            }
            if (!localEditor.commit()) {
                local = false;
            }
        }
        if (localPrefs != null && mContext != null) {
            this.localPrefs = mContext.getSharedPreferences(preferenceName, Context.MODE_PRIVATE);
        }
        String state = null;
        try {
            state = Environment.getExternalStorageState();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        if ( StringUtils.isEmpty(state) ) {
            return local;
        }
        // When the external copy was missing at construction but storage is now mounted, it is
        // opened here, filled by a copy in the direction set by the mode, and given a fresh
        // editor; in that case no external editor is committed during this call.
        if (state.equals("mounted")) {
            if (externalPrefs == null) {
                ExternalStore store = openExternalStore(directoryName);
                if (store != null) {
                    externalPrefs = store.getPreferences(preferenceName, Context.MODE_PRIVATE);
                    if (!useAltTimestamp) {
                        copyLocalToExternal(localPrefs, externalPrefs);
                    } else {
                        copyExternalToLocal(externalPrefs, localPrefs);
                    }
                    externalEditor = externalPrefs.edit();
                }
            } else {
                try {
                    if (externalEditor != null) {
                        if (!externalEditor.commit()) {
                            local = false;
                        }
                    }
                } catch (Exception e) {
                    local = false;
                }
            }
        }
        // Because && binds tighter than ||, this runs when storage is mounted, or when it is
        // read-only and an external copy exists.
        if (state.equals("mounted") || state.equals("mounted_ro") && externalPrefs != null) {
            try {
                if (externalStore != null) {
                    externalPrefs = externalStore.getPreferences(preferenceName, Context.MODE_PRIVATE);
                }
            } catch (Exception ex) {
            }
        }
        return local;
    }

    /**
     * An empty local string counts as absent, so the external value is returned instead; "" is
     * returned when neither store exists.
     */
    public String getString(String key) {
        syncExternal();
        if (localPrefs != null) {
            String result = localPrefs.getString(key, "");
            if (!StringUtils.isEmpty(result)) {
                return result;
            }
        }
        if (externalPrefs != null) {
            return externalPrefs.getString(key, "");
        }
        return "";
    }

}
