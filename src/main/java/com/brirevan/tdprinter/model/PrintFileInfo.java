/*
 * Serializable record of one print file. It is filled either all at once by the long constructor
 * or field by field through setters after the empty constructor. No field is derived from another.
 */
package com.brirevan.tdprinter.model;

import java.io.Serializable;

/**
 * 存储打印文件信息，一个对象代表一个文件
 *
 */
public class PrintFileInfo implements Serializable {

    private String path;
    private String fileName;
    private String title;
    /**
     * size and modified are kept as the strings passed in, with no unit or format applied.
     */
    private String size;
    private String modified;
    private boolean directory;
    private String id;

    /**
     * thumbnail and status have no setters, so after the empty constructor they stay null.
     */
    private String thumbnail;
    private String status;
    private String extension;
    private String owner;

    public PrintFileInfo() {
    }

    /**
     * The type, created, remark and group arguments are accepted but not stored, so they cannot be
     * read back.
     */
    public PrintFileInfo(String id, String fileName, String title, String path, String size,
                         String type, String created, String modified, boolean directory,
                         String thumbnail, String remark, String status, String group,
                         String extension, String owner) {
        this.id = id;
        this.path = path;
        this.fileName = fileName;
        this.title = title;
        this.size = size;
        this.modified = modified;
        this.directory = directory;
        this.thumbnail = thumbnail;
        this.status = status;
        this.extension = extension;
        this.owner = owner;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setDirectory(boolean directory) {
        this.directory = directory;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getModified() {
        return modified;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getSize() {
        return size;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getId() {
        return id;
    }

    public void setOwner(String owner) {
        this.owner = owner;
    }

    public String getStatus() {
        return status;
    }

    public void setExtension(String extension) {
        this.extension = extension;
    }

    public String getFileName() {
        return fileName;
    }

    public String getTitle() {
        return title;
    }

    public String getOwner() {
        return owner;
    }

    public String getExtension() {
        return extension;
    }

    public boolean isDirectory() {
        return directory;
    }
}
