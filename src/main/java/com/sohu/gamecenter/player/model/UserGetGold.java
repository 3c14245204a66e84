package com.sohu.gamecenter.player.model;

import java.io.Serializable;

/**
 * One score task of the user: which option, how much score, and whether it was got.
 */
public class UserGetGold implements Serializable {

    private static final long serialVersionUID = 1L;

    public int opt_id;

    public int score;

    /**
     * 1 when the score was got already
     */
    public int is_get;
}
