/*
 * Plain bean with one getter and one setter per field and no checks: strings stay null and sizes
 * stay 0 until they are set.
 */
package com.evdelix.download.dbcontrol.bean;

/**
 * One download task as kept in the database: its id (the file md5), url, file name, the path of
 * its partial file, and the file's size and the downloaded size in bytes.
 */
public class SQLDownLoadInfo {
    /**
     * The md5 id may need FileHelper.filterIDChars before it is used as part of a file name.
     */
    private String taskID;
    private String url;
    private String fileName;
    private String filePath;
    /**
     * Both sizes are byte counts, so 512 downloaded of a 2048 byte file is a quarter of the way
     * done.
     */
    private long fileSize;
    private long downloadSize;

    public String getTaskID() {
        return taskID;
    }

    public void setTaskID(String taskID) {
        this.taskID = taskID;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public long getFileSize() {
        return fileSize;
    }

    public void setFileSize(long fileSize) {
        this.fileSize = fileSize;
    }

    public long getDownloadSize() {
        return downloadSize;
    }

    public void setDownloadSize(long downloadSize) {
        this.downloadSize = downloadSize;
    }
}
