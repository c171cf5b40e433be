package com.brirevan.tdprinter.model;

import java.io.Serializable;

public class HeatingState implements Serializable {
    /**
     * A cloud printer's state as the server reports it (temperature and state.flags):
     * bed actual/target → peak/target temperature, tool0 actual/target → low/mid temperature,
     * tool1 actual/target → temperature/high temperature (-1 when the printer has no second tool);
     * flags closedOrError → fanEnabled, error → heaterEnabled, operational → active,
     * paused → lightEnabled, printing → alarmEnabled, ready → powerEnabled.
     * A new instance reads 0.0 and false.
     */
    private float temperature;
    private boolean active;
    private float lowTemperature;
    private float midTemperature;
    private float highTemperature;
    private float peakTemperature;
    private float targetTemperature;
    private boolean fanEnabled;
    private boolean heaterEnabled;
    private boolean lightEnabled;
    private boolean alarmEnabled;
    private boolean powerEnabled;


    public HeatingState() {

    }

    public float getTemperature() {
        return temperature;
    }

    public void setLowTemperature(float lowTemperature) {
        this.lowTemperature = lowTemperature;
    }

    public void setFanEnabled(boolean fanEnabled) {
        this.fanEnabled = fanEnabled;
    }

    public void setMidTemperature(float midTemperature) {
        this.midTemperature = midTemperature;
    }

    public void setHeaterEnabled(boolean isHeaterEnabled) {
        this.heaterEnabled = isHeaterEnabled;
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
        this.highTemperature = highTemperature;
    }

    public void setLightEnabled(boolean lightEnabled) {
        this.lightEnabled = lightEnabled;
    }

    public void setPeakTemperature(float peakTemperature) {
        this.peakTemperature = peakTemperature;
    }

    public void setAlarmEnabled(boolean alarmEnabled) {
        this.alarmEnabled = alarmEnabled;
    }

    public void setTargetTemperature(float targetTemperature) {
        this.targetTemperature = targetTemperature;
    }

    public void setPowerEnabled(boolean powerEnabled) {
        this.powerEnabled = powerEnabled;
    }
}
