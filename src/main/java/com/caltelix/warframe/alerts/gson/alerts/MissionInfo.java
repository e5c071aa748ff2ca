/*
 * Holds a mission's details as bound from JSON: text fields for description, faction, location and
 * mission type, integer enemy level and wave bounds, a fractional difficulty, a nightmare flag and
 * a nested reward. Every field carries @Expose, so a Gson instance that filters on that annotation
 * reads and writes all of them. Only getters and setters touch the state; nothing is checked or
 * derived.
 */
package com.caltelix.warframe.alerts.gson.alerts;

import com.google.gson.annotations.Expose;

public class MissionInfo {
    @Expose
    private String descText;
    /**
     * Stored as a double, whereas the invasions MissionInfo uses an int, so a fractional value
     * such as 0.75 parses here.
     */
    @Expose
    private double difficulty;
    @Expose
    private String enemySpec;
    @Expose
    private String faction;
    @Expose
    private String levelOverride;
    @Expose
    private String location;
    /**
     * Absent keys leave primitive fields at 0 or false, so a missing level or wave count reads the
     * same as an explicit 0.
     */
    @Expose
    private int maxEnemyLevel;
    @Expose
    private int maxWaveNum;
    @Expose
    private int minEnemyLevel;
    /**
     * No object is assigned up front, unlike the invasions MissionInfo, so this is null whenever
     * the JSON omits it and callers must check before reading rewards.
     */
    @Expose
    private MissionReward missionReward;
    @Expose
    private String missionType;
    @Expose
    private boolean nightmare;
    @Expose
    private int seed;
    @Expose
    private String vipAgent;

    public String getDescText() {
        return descText;
    }

    public void setDescText(String descText) {
        this.descText = descText;
    }

    public double getDifficulty() {
        return difficulty;
    }

    public void setDifficulty(double difficulty) {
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

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public int getMaxEnemyLevel() {
        return maxEnemyLevel;
    }

    public void setMaxEnemyLevel(int maxEnemyLevel) {
        this.maxEnemyLevel = maxEnemyLevel;
    }

    public int getMaxWaveNum() {
        return maxWaveNum;
    }

    public void setMaxWaveNum(int maxWaveNum) {
        this.maxWaveNum = maxWaveNum;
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

    public String getVipAgent() {
        return vipAgent;
    }

    public void setVipAgent(String vipAgent) {
        this.vipAgent = vipAgent;
    }

    public boolean isNightmare() {
        return nightmare;
    }

    public void setNightmare(boolean nightmare) {
        this.nightmare = nightmare;
    }
}
