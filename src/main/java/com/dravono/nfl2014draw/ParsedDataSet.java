/*
 * Mutable holder for values parsed from one record: a game number with home and away scores, one
 * team's ladder row, and a separate extracted string and int. Every field has a plain getter and
 * setter with no checks or conversion, and toString reports only the extracted pair.
 */
package com.dravono.nfl2014draw;

public class ParsedDataSet {
 
    /**
     * Both extracted fields keep these defaults (null and 0) until their setters run, so toString
     * prints "null" and 0 for an untouched instance.
     */
    private String extractedString = null;
    private int extractedInt = 0;

    /**
     * All twelve game and ladder values are kept as text, including counts and scores; nothing
     * here parses them, so any string (or null) is accepted.
     */
    private String Gamenum = null;
    private String HomeScr = null;
    private String AwayScr = null;
    /**
     * Team through Points match, in name, the values that cwcDbAdapter.updateLadder writes to one
     * ladder row, where Team selects the row to update.
     */
    private String Team = null;
    private String Won = null;
    private String Lost = null;
    private String Drawn = null;
    private String Played = null;
    private String For = null;
    private String Against = null;
    private String Diff = null;
    private String Points = null;
 
    public ParsedDataSet() {
        super();
    }

	public void setGamenum(String Gamenum) {
		this.Gamenum = Gamenum;
	}

	public String getGamenum() {
		return Gamenum;
	}
    
	public void setHomeScr(String HomeScr) {
		this.HomeScr = HomeScr;
	}
	
	public String getHomeScr() {
		return HomeScr;
	}

	public void setAwayScr(String AwayScr) {
		this.AwayScr = AwayScr;
	}
	
	public String getAwayScr() {
		return AwayScr;
	}

	public void setTeam(String Team) {
		this.Team = Team;
	}
	
	public String getTeam() {
		return Team;
	}
    
	public void setPlayed(String Played) {
		this.Played = Played;
	}
	
	public String getPlayed() {
		return Played;
	}

	public void setWon(String Won) {
		this.Won = Won;
	}
	
	public String getWon() {
		return Won;
	}
    
	public void setDrawn(String Drawn) {
		this.Drawn = Drawn;
	}
	
	public String getDrawn() {
		return Drawn;
	}

	public void setLost(String Lost) {
		this.Lost = Lost;
	}
	
	public String getLost() {
		return Lost;
	}
    
	public void setFor(String For) {
		this.For = For;
	}
	
	public String getFor() {
		return For;
	}


	public void setAgainst(String Against) {
		this.Against = Against;
	}
	
	public String getAgainst() {
		return Against;
	}

	public void setDiff(String Diff) {
		this.Diff = Diff;
	}
	
	public String getDiff() {
		return Diff;
	}


	public void setPoints(String Points) {
		this.Points = Points;
	}
	
	public String getPoints() {
		return Points;
	}

	public String getExtractedString() {
        return extractedString;
    }
 
    public void setExtractedString(String extractedString) {
        this.extractedString = extractedString;
    }
 
    public int getExtractedInt() {
        return extractedInt;
    }
 
    public void setExtractedInt(int extractedInt) {
        this.extractedInt = extractedInt;
    }
 
    /**
     * Only the extracted string and int appear; none of the twelve game or ladder fields are
     * included.
     */
    public String toString() {
        return "ExtractedString = " + extractedString 
                + "\nExtractedInt = " + extractedInt;
    }
    
}
