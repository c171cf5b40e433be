/*
 * Serializable description of one printer entry. The descriptive strings, enabled flag and heater
 * state come from the constructor. Print settings and status are attached later through setters,
 * and the heater can be replaced.
 */
package com.brirevan.tdprinter.model;

import java.io.Serializable;

public class PrintItem implements Serializable {
    private PrintConfig settings;
    private String title;
    private String subtitle;
    private String description;
    private String url;
    private String thumbnail;
    private String id;
    private boolean enabled;
    /**
     * Replaced whole by setHeater and never changed in place in this class; it is null if the
     * constructor was given null.
     */
    private HeatingState heater;
    private String status;

    public PrintItem() {
    }

    /**
     * The Placeholder argument is not stored, and settings and status stay null until their
     * setters run.
     */
    public PrintItem(String id, String title, String subtitle, String description, String url, String thumbnail, boolean enabled, Placeholder placeholder, HeatingState heater) {
        this.id = id;
        this.title = title;
        this.subtitle = subtitle;
        this.description = description;
        this.url = url;
        this.thumbnail = thumbnail;
        this.enabled = enabled;
        this.heater = heater;
    }

    public String getStatus() {
        return status;
    }

    public void setHeater(HeatingState heater) {
        this.heater = heater;
    }

    public void setSettings(PrintConfig settings) {
        this.settings = settings;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getDescription() {
        return description;
    }

    public String getTitle() {
        return title;
    }

    public String getId() {
        return id;
    }

    public String getUrl() {
        return url;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public HeatingState getHeater() {
        return heater;
    }

    public PrintConfig getSettings() {
        return settings;
    }

    public boolean isEnabled() {
        return enabled;
    }
}
