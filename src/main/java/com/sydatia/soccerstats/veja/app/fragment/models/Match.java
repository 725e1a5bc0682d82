/*
 * Holds one match's result as set in the constructor: two teams, goals and penalties for each
 * side, a Date, a time string and a status string. Fields are read through getters and there are
 * no setters. Two ids are kept, an internal match id and an Opta one.
 */
package com.sydatia.soccerstats.veja.app.fragment.models;

import java.util.Date;

public class Match {

    private int MatchID;
    private int OptaMatchID;
    private int GoalsTeamOne;
    private int GoalsTeamTwo;
    private int PenaltiesTeamOne;
    private int PenaltiesTeamTwo;
    private Team TeamA;
    private Team TeamB;
    private Date Date;
    private String Time;
    private String Status;

    /**
     * Penalty counts come last, after Status, which differs from the field order. All four score
     * values are int, so passing them in the wrong order still compiles.
     */
    public Match(int matchID, int OptaMatchId, int GoalsTeamOne, int GoalsTeamTwo, Team TeamA, Team TeamB, Date Date, String Time, String Status, int PenaltiesTeamOne, int PenaltiesTeamTwo){
        this.MatchID= matchID;
        this.OptaMatchID= OptaMatchId;
        this.GoalsTeamOne = GoalsTeamOne;
        this.GoalsTeamTwo= GoalsTeamTwo;
        this.PenaltiesTeamOne= PenaltiesTeamOne;
        this.PenaltiesTeamTwo= PenaltiesTeamTwo;
        this.TeamA= TeamA;
        this.TeamB=TeamB;
        this.Date= Date;
        this.Time= Time;
        this.Status= Status;
    }

    public String getTime() {
        return Time;
    }

    public int getMatchID(){
        return MatchID;
    }

    /**
     * Returns the second constructor argument; getMatchID returns the first.
     */
    public int getOptaID(){
        return OptaMatchID;
    }

    public int getGoalsTeamOne() {
        return GoalsTeamOne;
    }

    public int getGoalsTeamTwo() {
        return GoalsTeamTwo;
    }

    public int getPenaltiesTeamOne(){
        return PenaltiesTeamOne;
    }

    public int getPenaltiesTeamTwo(){
        return PenaltiesTeamTwo;
    }

    public Team getTeamA() {
        return TeamA;
    }

    public Team getTeamB() {
        return TeamB;
    }

    public Date getDate() {
        return Date;
    }

    public String getStatus() {
        return Status;
    }
}
