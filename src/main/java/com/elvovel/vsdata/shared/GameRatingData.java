package com.elvovel.vsdata.shared;

/**
 * A player's rating of the game. rating is null when the player declined to rate.
 */
public class GameRatingData {
    public Integer rating;
    public Boolean neverShowAgain;
}
