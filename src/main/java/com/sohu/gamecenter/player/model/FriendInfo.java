package com.sohu.gamecenter.player.model;

import java.io.Serializable;

/**
 * A friend shown under an activity item: id and head picture.
 */
public class FriendInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Set as a view tag and read back as a Long
     */
    public long uid;

    public String icon_url;
}
