package com.caltelix.warframe.alerts.gson;

import com.google.gson.annotations.Expose;

/**
 * A world-state time: whole seconds since the epoch and the microseconds beyond them.
 */
public class Activation {
    @Expose
    private int sec;
    @Expose
    private int usec;

    public int getSec() {
        return sec;
    }

    public void setSec(int sec) {
        this.sec = sec;
    }

    public int getUsec() {
        return usec;
    }

    public void setUsec(int usec) {
        this.usec = usec;
    }
}
