/*
 * A selectable file entry: path and name are fixed at construction, while the selected flag can be
 * changed later through setSelected.
 */
package com.brirevan.tdprinter.model;

public class FileItem {

    private String path;
    private String name;
    private boolean selected;

    public FileItem(String path, String name, boolean selected) {
        this.path = path;
        this.name = name;
        this.selected = selected;
    }


    public String getName() {
        return name;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public String getPath() {
        return path;
    }

    public boolean isSelected() {
        return selected;
    }
}
