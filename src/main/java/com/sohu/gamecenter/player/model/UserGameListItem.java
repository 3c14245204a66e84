package com.sohu.gamecenter.player.model;

import com.sohu.gamecenter.model.App;
import com.sohu.gamecenter.model.IDataItem;

/**
 * One row of a player's game list: two games side by side. The parser fills both in place.
 */
public class UserGameListItem implements IDataItem {

    private static final long serialVersionUID = 1L;

    public App leftApp = new App();

    public App rightApp = new App();
}
