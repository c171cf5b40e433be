/*
 * Mutable holder for a printer's live status, filled piece by piece through setters. toString
 * reports the file name, temperatures, time and progress only.
 */
package com.brirevan.tdprinter.model;

import com.brirevan.tdprinter.common.PrintTask;

import java.util.Arrays;

public class PrintStatus {
    /**
     * No range is checked for progress here.
     */
    private float progress;
    private String fileName;
    private String[] temperature;
    private String time;
    private String sdStatus;
    private String[] position;

    public void setProgress(float progress) {
        this.progress = progress;
    }

    public void setPrintTask(PrintTask printTask) {
    }

    public void setTime(String time) {
        this.time = time;
    }

    /**
     * The "bytes printed/total" text of an "SD printing byte" reply.
     */
    public void setSdStatus(String sdStatus) {
        this.sdStatus = sdStatus;
    }

    /**
     * The axis readings of an M114 reply ("X:.. Y:.. Z:.. E:..").
     */
    public void setPosition(String[] position) {
        this.position = position;
    }

    /**
     * The array reference is stored, so later changes to it by the caller appear in toString.
     */
    public void setTemperature(String[] temperature) {
        this.temperature = temperature;
    }

    @Override
    public String toString() {
        return "PrintStatus{" +
                "fileName='" + fileName + '\'' +
                ", tempreture=" + Arrays.toString(temperature) +
                ", time='" + time + '\'' +
                ", progress=" + progress +
                '}';
    }
}
