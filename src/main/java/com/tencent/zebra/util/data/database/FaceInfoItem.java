/*
 * Plain holder for seven face-result strings, each null until its setter runs; it has no cursor or
 * ContentValues mapping, so it is filled and read only through its accessors.
 */
package com.tencent.zebra.util.data.database;

public class FaceInfoItem {
    /**
     * All seven fields are strings, scores included, so any numeric parsing happens in the caller;
     * a getter returns null for any field not yet set.
     */
    private String charmSex = null;
    private String charmScore = null;
    private String happyScore = null;

    private String poemType = null;
    private String poemIndex = null;

    private String coupleSex = null;
    private String coupleScore = null;

    public String getCharmSex() {
        return charmSex;
    }

    public void setCharmSex(String charmSex) {
        this.charmSex = charmSex;
    }

    public String getCharmScore() {
        return charmScore;
    }

    public void setCharmScore(String charmScore) {
        this.charmScore = charmScore;
    }

    public String getHappyScore() {
        return happyScore;
    }

    public void setHappyScore(String happyScore) {
        this.happyScore = happyScore;
    }

    public String getPoemType() {
        return poemType;
    }

    public void setPoemType(String poemType) {
        this.poemType = poemType;
    }

    public String getPoemIndex() {
        return poemIndex;
    }

    public void setPoemIndex(String poemIndex) {
        this.poemIndex = poemIndex;
    }

    public String getCoupleSex() {
        return coupleSex;
    }

    public void setCoupleSex(String coupleSex) {
        this.coupleSex = coupleSex;
    }

    public String getCoupleScore() {
        return coupleScore;
    }

    public void setCoupleScore(String coupleScore) {
        this.coupleScore = coupleScore;
    }

    /**
     * String concatenation prints an unset field as 'null' inside the quotes, e.g.
     * charmSex='null', so in logs an unset field looks the same as the text null.
     */
    @Override
    public String toString() {
        return "FaceInfoItem{" +
                "charmSex='" + charmSex + '\'' +
                ", charmScore='" + charmScore + '\'' +
                ", happyScore='" + happyScore + '\'' +
                ", poemType='" + poemType + '\'' +
                ", poemIndex='" + poemIndex + '\'' +
                ", coupleSex='" + coupleSex + '\'' +
                ", coupleScore='" + coupleScore + '\'' +
                '}';
    }
};
