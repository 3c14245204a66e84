package com.sohu.gamecenter.player.model;

import com.sohu.gamecenter.model.IDataItem;

/**
 * A category of players: id, name and icon.
 */
public class PlayerTypeCateItem implements IDataItem {

    private static final long serialVersionUID = 1L;

    public int mId;

    public String mName;

    public String mIconUrl;
}
