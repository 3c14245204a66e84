/*
 * Owns the SQLite file gamecenter.db at schema version 7 and hands out one shared helper per
 * process through getInstance. onCreate builds the tocheck_games and native_game tables from the
 * column-name constants. NativeGameDao uses the same constants to read and write rows. Any version
 * change goes through onUpgrade, which drops the tables and rebuilds them empty.
 */
package com.sohu.gamecenter.player.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DBHelper extends SQLiteOpenHelper { 
    
    private static final String DATABASE_NAME = "gamecenter.db"; // 数据库名
    /**
     * Raising this number makes onUpgrade run on existing installs. That drops every table, so all
     * stored games are lost.
     */
    private static int db_version = 7;
    
    private static DBHelper mInstance = null;
    
    public static final String TABLE_TOCHECK_GAMES = "tocheck_games";
    public static final String TABLE_NATIVE_GAME = "native_game";
    public static final String TABLE_SUGGEST = "suggest_context";
 

    //私信的消息类型
    public static final String PRIVATE_MESSAGE_TYPE = "type";
    //私信的消息状态
    public static final String PRIVATE_MESSAGE_STATUS = "status";
    //是否已读
    public static final String PRIVATE_MESSAGE_IS_READ = "is_read";

    
    /**
     * In native_game this key is a plain INTEGER PRIMARY KEY with no autoincrement. NativeGameDao
     * fills it from the game id, so two rows cannot share one game id.
     */
    public static final String NATIVE_GAME_ID = "_id"; // 主键，对应id
    // 玩游戏时间
    public static final String NATIVE_GAME_GAME_PLAY_TIME = "play_time";
    // 游戏包名
    public static final String NATIVE_GAME_GAME_PACKAGENAME = "packagename";
    // 游戏名称
    public static final String NATIVE_GAME_GAME_NAME = "gamename";
    // 排名
    public static final String NATIVE_GAME_GAME_SORT = "sort_grade";
    // 同时在玩人数
    public static final String NATIVE_GAME_GAME_PLAY_NUM = "play_num";
    // 游戏安装路径
    public static final String NATIVE_GAME_GAME_STORAGEPATH = "storagepath";
    public static final String NATIVE_GAME_GAME_PLAYINVISIBLE = "playinvisible";
    // native_game 属性
    public static final String NATIVE_GAME_DETAIL_URL = "mDatail_url";
    public static final String NATIVE_GAME_ICON_URL = "icon_url";
    public static final String NATIVE_GAME_RATTING = "ratting";
    public static final String NATIVE_GAME_SIZE = "size";
    public static final String NATIVE_GAME_CAT_NAME = "cat_name";
    public static final String NATIVE_GAME_DL_NUM = "dl_num";
    //礼包state
    public static final String NATIVE_GAME_GIFT_STATE = "gift_state";
    //礼包id
    public static final String NATIVE_GAME_GIFT_ID = "gift_id";
    //礼包名称
    public static final String NATIVE_GAME_GIFT_NAME = "gift_name";
    //攻略url
    public static final String NATIVE_GAME_STRATEGR_URL = "strategy_url";
    
    public static final String NATIVE_GAME_STATE = "state";
    public static final String NATIVE_GAME_PRICE = "price";

    private DBHelper(Context context) {
        super(context, DATABASE_NAME, null, db_version);
    }

    /**
     * Synchronized so concurrent first calls still build only one helper. The context of the first
     * call is the one kept, and later contexts are ignored.
     */
    public static synchronized DBHelper getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new DBHelper(context);
        }
        return mInstance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) { 
        String sql = "";
        // tocheck_games
        sql = ("CREATE TABLE " + TABLE_TOCHECK_GAMES + " ( "
                + NATIVE_GAME_ID+" INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "type       integer default 1, "
                + "pkname     varchar(100)"
                + ");");
        db.execSQL(sql);
        
        // play_time is declared Long and holds seconds since the epoch, as written by
        // NativeGameDao. The gift columns stay NULL when a game is stored without gift info.
        sql = ("CREATE TABLE " + TABLE_NATIVE_GAME + " ("
                + NATIVE_GAME_ID + "  INTEGER PRIMARY KEY," 
                + NATIVE_GAME_GAME_NAME + " varchar(200)," 
                + NATIVE_GAME_GAME_PACKAGENAME + " varchar(200)," 
                + NATIVE_GAME_GAME_SORT+ " INTEGER," 
                + NATIVE_GAME_GAME_PLAY_NUM + " INTEGER,"
                + NATIVE_GAME_GAME_PLAY_TIME + "  Long," 
                + NATIVE_GAME_ICON_URL + "  varchar(200)," 
                + NATIVE_GAME_RATTING + "  INTEGER," 
                + NATIVE_GAME_SIZE + "  varchar(50)," 
                + NATIVE_GAME_CAT_NAME + "  varchar(50)," 
                + NATIVE_GAME_DL_NUM + "  varchar(50)," 
                + NATIVE_GAME_DETAIL_URL + "  varchar(200)," 
                +NATIVE_GAME_GIFT_STATE +"  INTEGER,"
                +NATIVE_GAME_GIFT_ID +"  INTEGER,"
                +NATIVE_GAME_GIFT_NAME + "  varchar(50),"
                + NATIVE_GAME_STRATEGR_URL + "  varchar(200));");
        db.execSQL(sql);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) { 
        String sql = "";
        // Also drops suggest_context, though onCreate never creates it. IF EXISTS keeps each drop
        // from failing when the table is absent, and onCreate then rebuilds the current schema.
        sql = "DROP TABLE IF EXISTS " + TABLE_NATIVE_GAME;
        db.execSQL(sql);
        sql = "DROP TABLE IF EXISTS " + TABLE_TOCHECK_GAMES;
        db.execSQL(sql);
        sql = "DROP TABLE IF EXISTS " + TABLE_SUGGEST;
        db.execSQL(sql);
        onCreate(db);
    }

    /**
     * Deletes the database file through the Context. The cached helper in mInstance is left as it
     * is.
     */
    public boolean deleteDatabase(Context context) {
        return context.deleteDatabase(DATABASE_NAME);
    }
    
	public void release(SQLiteDatabase db) {
	}
	
	/**
	 * Closes a non-null cursor; null is ignored.
	 */
	public void release(Cursor c) {
		if (c != null) {
			try {
				c.close();
			} catch (Exception e) {
				c.close();
			} finally {
			}
		}
	}

}
