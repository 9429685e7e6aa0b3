/*
 * Maps a preference name to a file in one directory and creates the directory when it is missing.
 * Each call builds a new ExternalPreferences that loads the file again.
 */
package com.ta.utdid2.storage;

import java.io.File;

/**
 * 外部存储上的一个目录, 其中每个偏好文件 (名称 + ".properties") 对应一个 ExternalPreferences.
 */
public class ExternalStore {

    private static final String FILE_SUFFIX = ".properties";

    private final File directory;

    public ExternalStore(String directoryPath) {
        this.directory = new File(directoryPath);
    }

    /**
     * 返回目录中名为 name 的偏好文件; 文件不存在时为空, 第一次提交时创建.
     */
    public ExternalPreferences getPreferences(String name, int mode) {
        if (!directory.exists()) {
            directory.mkdirs();
        }
        // For example, the name "ids" gives the file "ids.properties".
        return new ExternalPreferences(new File(directory, name + FILE_SUFFIX), mode);
    }
}
