package com.taldavex.smarttrend.model;

import java.io.Serializable;

/**
 * An entry of a ranking: ranks 1, 2 and 3 get the gold, silver and bronze medals.
 */
public abstract class Ranked implements Serializable {

    private static final long serialVersionUID = 1L;

    private int rank;

    public int getRank() {
        return rank;
    }

    public void setRank(int rank) {
        this.rank = rank;
    }

    public boolean isGold() {
        return rank == 1;
    }

    public boolean isSilver() {
        return rank == 2;
    }

    public boolean isBronze() {
        return rank == 3;
    }
}
