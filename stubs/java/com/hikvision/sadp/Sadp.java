// Stand-in for the Hikvision device-discovery library (com.hikvision.sadp.Sadp).
package com.hikvision.sadp;

/**
 * Stand-in for the Hikvision device-discovery library (com.hikvision.sadp.Sadp): one instance,
 * which starts discovery when first taken; SADP_Clearup() stops it and answers whether it ran.
 */
public class Sadp {
    private static Sadp instance;

    private boolean running;

    public static synchronized Sadp getInstance() {
        if (instance == null) {
            instance = new Sadp();
        }
        instance.running = true;
        return instance;
    }

    public synchronized boolean SADP_Clearup() {
        boolean wasRunning = running;
        running = false;
        return wasRunning;
    }
}
