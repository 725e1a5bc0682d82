/*
 * Holds a team's name and two external ids, fixed by the constructor and read through getTeamName,
 * OptaID and GsmID.
 */
package com.sydatia.soccerstats.veja.app.fragment.models;

public class Team {

    private int GSMTeamID;
    private int OptateamID;
    private String TeamName;

    /**
     * Arguments run name, Opta id, GSM id, the reverse of the field order. Both ids are int, so a
     * swap compiles.
     */
    public Team(String TeamName, int OptaTeamID, int GSMTeamID){
        this.TeamName= TeamName;
        this.OptateamID= OptaTeamID;
        this.GSMTeamID = GSMTeamID;

    }

    public String getTeamName() {
        return TeamName;
    }

    public int OptaID(){
        return OptateamID;
    }

    public int GsmID(){
        return GSMTeamID;
    }


}
