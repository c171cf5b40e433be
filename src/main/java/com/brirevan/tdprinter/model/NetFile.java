package com.brirevan.tdprinter.model;

/**
 * 云端打印机存储中的一个文件或文件夹
 */
public class NetFile {
    private String name;
    private String location;
    private String description;
    private String path;
    private boolean directory;

    /**
     * origin is the storage the entry is on (empty when the server gives none), size its size
     * text.
     */
    public NetFile(String name, String origin, String size, String path, boolean directory) {
        this.name = name;
        this.location = origin;
        this.description = size;
        this.path = path;
        this.directory = directory;
    }

    public String getName() {
        return name;
    }

    public String getLocation() {
        return location;
    }

    public String getDescription() {
        return description;
    }

    public String getPath() {
        return path;
    }

    public boolean isDirectory() {
        return directory;
    }
}
