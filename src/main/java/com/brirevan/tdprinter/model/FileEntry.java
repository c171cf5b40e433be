/*
 * Holds the name, size text and path of a storage entry; path and storageType stay changeable
 * after construction, so code that lists entries can adjust them later.
 */
package com.brirevan.tdprinter.model;

import java.io.Serializable;

/**
 * 局域网打印机存储中的一个文件或文件夹。文件夹的名字带 ".dir"/".DIR"。
 * storageType: 1 = SD 卡, 2 = U 盘, 0 = 未设置。
 */
public class FileEntry implements Serializable {
    private String name;
    private String size;
    private String path;
    /**
     * An int field starts at 0, the unset value, and keeps it until setStorageType is called.
     */
    private int storageType;

    public FileEntry(String name, String size, String path) {
        this.name = name;
        this.size = size;
        this.path = path;
    }

    public String getName() {
        return name;
    }

    public String getSize() {
        return size;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public int getStorageType() {
        return storageType;
    }

    public void setStorageType(int storageType) {
        this.storageType = storageType;
    }
}
