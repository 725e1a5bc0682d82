/*
 * Holds one day's date and the matches added to it, kept in the order they were added.
 */
package com.sydatia.soccerstats.veja.app.fragment.models;

import java.util.ArrayList;
import java.util.Date;

/**
 * One calendar day of the fixture with the matches played on it.
 */
public class MatchesDate {

    private Date MatchDate;
    private ArrayList<Match> Matches = new ArrayList<Match>();

    public MatchesDate(Date MatchDate){
        this.MatchDate = MatchDate;
    }

    public Date getMatchDate() {
        return MatchDate;
    }

    public void addMatch(Match match){
        Matches.add(match);
    }

    /**
     * Returns the list itself, not a copy, so changes made by callers show here too.
     */
    public ArrayList<Match> getMatches() {
        return Matches;
    }
}
