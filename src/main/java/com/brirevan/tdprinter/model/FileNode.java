/*
 * Each node holds its name, path and child list; the list reference is stored as given, so null
 * and empty children stay distinct.
 */
package com.brirevan.tdprinter.model;

import java.util.List;

/**
 * 文件树结构
 */
public class FileNode {
    private String name;

    private String path;
    private List<FileNode> children;

    public FileNode(String name, String path, List<FileNode> children) {
        this.name = name;
        this.path = path;
        this.children = children;
    }

    public List<FileNode> getChildren() {
        return children;
    }

    public String getPath() {
        return path;
    }

    public String getName() {
        return name;
    }
}
