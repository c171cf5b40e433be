/*
 * Serializable pair of a label string and a long timestamp, both set through setters and starting
 * as null and 0.
 */
package com.brirevan.tdprinter.model;

import java.io.Serializable;

public class TimedLabel implements Serializable {
    private long timestamp;
    private String label;

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getLabel() {
        return label;
    }
}
