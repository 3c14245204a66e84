package com.sohu.gamecenter.model;

import com.sohu.gamecenter.player.model.UserInfo;

import java.util.ArrayList;

/**
 * Holds one page of users together with cursor values and a total count.
 */
public class UserCursor {

    public int previousCursor;
    public int nextCursor;
    public int totalNumber;
    public ArrayList<UserInfo> userList;

}
