package com.brirevan.tdprinter.model;

import java.io.Serializable;

public class HeatingState implements Serializable {
    /**
     * The state is the temperature and the active flag. A new instance reads 0.0 and false.
     */
    private float temperature;
    private boolean active;


    public HeatingState() {

    }

    public float getTemperature() {
        return temperature;
    }

    public void setLowTemperature(float lowTemperature) {
    }

    public void setFanEnabled(boolean fanEnabled) {
    }

    public void setMidTemperature(float midTemperature) {
    }

    public void setHeaterEnabled(boolean isHeaterEnabled) {
    }

    public boolean isActive() {
        return active;
    }

    /**
     * getTemperature returns the value stored here.
     */
    public void setTemperature(float temperature) {
        this.temperature = temperature;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public void setHighTemperature(float highTemperature) {
    }

    public void setLightEnabled(boolean lightEnabled) {
    }

    public void setPeakTemperature(float peakTemperature) {
    }

    public void setAlarmEnabled(boolean alarmEnabled) {
    }

    public void setTargetTemperature(float targetTemperature) {
    }

    public void setPowerEnabled(boolean powerEnabled) {
    }
}
