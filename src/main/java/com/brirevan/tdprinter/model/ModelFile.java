/*
 * Holds one downloadable file of a model as five strings set by the constructor and only read
 * afterwards; being Serializable, it can be passed in an Intent or Bundle.
 */
package com.brirevan.tdprinter.model;

import java.io.Serializable;

/**
 * 模型详情中的一个模型文件（stl 或 gcode）
 */
public class ModelFile implements Serializable {
    private String type;
    private String fileName;
    private String fileSize;
    private String fileId;
    private String urlPath;

    public ModelFile(String fileExt, String fileName, String fileSize, String id, String path) {
        // The extension goes into type unchanged, for example stl or gcode, and the id argument
        // becomes fileId.
        this.type = fileExt;
        this.fileName = fileName;
        this.fileSize = fileSize;
        this.fileId = id;
        this.urlPath = path;
    }

    public String getType() {
        return type;
    }

    public String getFileName() {
        return fileName;
    }

    public String getFileSize() {
        return fileSize;
    }

    public String getFileId() {
        return fileId;
    }

    /**
     * The download path, relative to the server's base address.
     */
    public String getUrlPath() {
        return urlPath;
    }
}
