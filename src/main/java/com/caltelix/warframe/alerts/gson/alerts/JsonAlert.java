package com.caltelix.warframe.alerts.gson.alerts;

import com.google.gson.annotations.Expose;

/**
 * An alert of the world-state JSON. Only its mission info is read.
 */
public class JsonAlert {
    @Expose
    private MissionInfo MissionInfo = new MissionInfo();

    public MissionInfo getMissionInfo() {
        return MissionInfo;
    }
}
