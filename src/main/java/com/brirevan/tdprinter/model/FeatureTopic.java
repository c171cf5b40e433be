/*
 * Holds a topic as five text fields, set once by the constructor and only read afterwards; being
 * Serializable, it can be put in an Intent or Bundle.
 */
package com.brirevan.tdprinter.model;

import java.io.Serializable;

/**
 * 专题
 */
public class FeatureTopic implements Serializable {
    private String createTime;
    private String id;
    private String imagePath;
    private String intro;
    private String name;

    /**
     * The image may be a full URL or a path on the server.
     */
    public FeatureTopic(String createTime, String id, String image, String intro, int modelsCount, String name) {
        this.createTime = createTime;
        this.id = id;
        // The image is stored as given, so a caller of getImagePath must tell a full URL from a
        // server path itself.
        this.imagePath = image;
        this.intro = intro;
        this.name = name;
    }

    public String getCreateTime() {
        return createTime;
    }

    public String getId() {
        return id;
    }

    public String getImagePath() {
        return imagePath;
    }

    public String getIntro() {
        return intro;
    }

    public String getName() {
        return name;
    }
}
