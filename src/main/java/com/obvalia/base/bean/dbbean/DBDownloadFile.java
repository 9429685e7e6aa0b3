package com.obvalia.base.bean.dbbean;

/**
 * A downloaded file: its url, the local path it was saved to and its file name.
 */
public class DBDownloadFile {

    private Long id;
    private String url; /*下载地址*/
    private String path; /*本地路径*/
    private String fileName; /*文件名*/

    public DBDownloadFile(Long id, String url, String path, String fileName) {
        this.id = id;
        this.url = url;
        this.path = path;
        this.fileName = fileName;
    }

    /**
     * New record; the id is left null so SQLite assigns it.
     */
    public DBDownloadFile(String url, String path, String fileName) {
        this(null, url, path, fileName);
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

}
