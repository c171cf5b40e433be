/*
 * Holds an id with its title; both are set once in the constructor and only read afterwards.
 */
package com.brirevan.tdprinter.model;

/**
 * 模型类型列表中的一项
 */
public class CollectionItem {
    private String id;
    private String title;

    public CollectionItem(String id, String title) {
        this.id = id;
        this.title = title;
    }

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }
}
