/*
 * Holds one side's mission details inside an invasion, bound from JSON: faction, enemy spec, level
 * override, mission type, enemy level bounds, difficulty, seed and a nested reward.
 */
package com.caltelix.warframe.alerts.gson.invasions;

import com.google.gson.annotations.Expose;

public class MissionInfo {
    /**
     * Created with the instance so getMissionReward returns an object when the JSON has no
     * missionReward key, unlike the alerts MissionInfo, which leaves it null.
     */
    @Expose
    private MissionReward missionReward = new MissionReward();
    @Expose
    private String faction;
    @Expose
    private String enemySpec;
    @Expose
    private String levelOverride;
    /**
     * Primitive bounds stay 0 when absent; nothing checks that minEnemyLevel is at most
     * maxEnemyLevel.
     */
    @Expose
    private int maxEnemyLevel;
    @Expose
    private int minEnemyLevel;
    @Expose
    private String missionType;
    /**
     * An int here, so Gson rejects a fractional difficulty such as 0.5 with a parse error instead
     * of rounding it.
     */
    @Expose
    private int difficulty;
    @Expose
    private int seed;

    public int getDifficulty() {
        return difficulty;
    }

    public void setDifficulty(int difficulty) {
        this.difficulty = difficulty;
    }

    public String getEnemySpec() {
        return enemySpec;
    }

    public void setEnemySpec(String enemySpec) {
        this.enemySpec = enemySpec;
    }

    public String getFaction() {
        return faction;
    }

    public void setFaction(String faction) {
        this.faction = faction;
    }

    public String getLevelOverride() {
        return levelOverride;
    }

    public void setLevelOverride(String levelOverride) {
        this.levelOverride = levelOverride;
    }

    public int getMaxEnemyLevel() {
        return maxEnemyLevel;
    }

    public void setMaxEnemyLevel(int maxEnemyLevel) {
        this.maxEnemyLevel = maxEnemyLevel;
    }

    public int getMinEnemyLevel() {
        return minEnemyLevel;
    }

    public void setMinEnemyLevel(int minEnemyLevel) {
        this.minEnemyLevel = minEnemyLevel;
    }

    public MissionReward getMissionReward() {
        return missionReward;
    }

    public void setMissionReward(MissionReward missionReward) {
        this.missionReward = missionReward;
    }

    public String getMissionType() {
        return missionType;
    }

    public void setMissionType(String missionType) {
        this.missionType = missionType;
    }

    public int getSeed() {
        return seed;
    }

    public void setSeed(int seed) {
        this.seed = seed;
    }
}
