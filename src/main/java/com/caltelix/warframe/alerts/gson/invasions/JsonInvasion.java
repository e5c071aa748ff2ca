/*
 * Holds one invasion record bound from JSON: an attacker and a defender side, each with its own
 * MissionInfo and MissionReward, plus Count and Goal integers, node and location tags, a faction,
 * an id object and a completion flag. Nested objects are created with the instance, so their
 * getters return an object even when the JSON omits the key. Unless the Gson instance sets a
 * naming policy, keys match field names as written, capitals included.
 */
package com.caltelix.warframe.alerts.gson.invasions;

import com.caltelix.warframe.alerts.gson.Activation;
import com.caltelix.warframe.alerts.gson._id;
import com.google.gson.annotations.Expose;

public class JsonInvasion {
    @Expose
    private Activation Activation = new Activation();
    @Expose
    private MissionInfo AttackerMissionInfo = new MissionInfo();
    @Expose
    private MissionReward AttackerReward = new MissionReward();
    @Expose
    private int Count;
    @Expose
    private MissionInfo DefenderMissionInfo = new MissionInfo();
    @Expose
    private MissionReward DefenderReward = new MissionReward();
    /**
     * Lower-case unlike its neighbours, so the JSON key it binds to is lower-case too.
     */
    @Expose
    private String faction;
    @Expose
    private int Goal;
    @Expose
    private String LocTag;
    @Expose
    private String Node;
    private boolean pc;
    /**
     * Field and type share the name _id; the setter needs this._id because its parameter shadows
     * the field.
     */
    @Expose
    private _id _id = new _id();
    @Expose
    private boolean Completed;

    public Activation getActivation() {
        return Activation;
    }

    /**
     * The simple name resolves to the field, not the Activation type, because Java lets variables
     * obscure types.
     */
    public void setActivation(Activation activation) {
        Activation = activation;
    }

    public MissionInfo getAttackerMissionInfo() {
        return AttackerMissionInfo;
    }

    public void setAttackerMissionInfo(MissionInfo attackerMissionInfo) {
        AttackerMissionInfo = attackerMissionInfo;
    }

    public MissionReward getAttackerReward() {
        return AttackerReward;
    }

    public void setAttackerReward(MissionReward attackerReward) {
        AttackerReward = attackerReward;
    }

    public int getCount() {
        return Count;
    }

    public void setCount(int count) {
        Count = count;
    }

    public MissionInfo getDefenderMissionInfo() {
        return DefenderMissionInfo;
    }

    public void setDefenderMissionInfo(MissionInfo defenderMissionInfo) {
        DefenderMissionInfo = defenderMissionInfo;
    }

    public MissionReward getDefenderReward() {
        return DefenderReward;
    }

    public void setDefenderReward(MissionReward defenderReward) {
        DefenderReward = defenderReward;
    }

    public String getFaction() {
        return faction;
    }

    public void setFaction(String faction) {
        this.faction = faction;
    }

    public int getGoal() {
        return Goal;
    }

    public void setGoal(int goal) {
        Goal = goal;
    }

    public String getLocTag() {
        return LocTag;
    }

    public void setLocTag(String locTag) {
        LocTag = locTag;
    }

    public String getNode() {
        return Node;
    }

    public void setNode(String node) {
        Node = node;
    }

    public _id get_id() {
        return _id;
    }

    public void set_id(_id _id) {
        this._id = _id;
    }

    public boolean isCompleted() {
        return Completed;
    }

    public void setCompleted(boolean completed) {
        Completed = completed;
    }

    public boolean isPc() {
        return pc;
    }

    public void setPc(boolean pc) {
        this.pc = pc;
    }
}
