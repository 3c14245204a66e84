/*
 * Stores and reads the games kept in the native_game table, converting between App objects and
 * rows with bean2CV and cursor2Bean. All methods reach the database through the shared DBHelper
 * instance. Reading a row doubles as cleanup: when its package is no longer installed, cursor2Bean
 * deletes the row and reports nothing. Because of this, query and getAllGame return only installed
 * games. insert adds a package only when no row exists yet, update rewrites three fields of an
 * existing row, and saveAllMyGames replaces the whole table in one transaction.
 */
package com.sohu.gamecenter.player.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.sohu.gamecenter.model.App;
import com.sohu.gamecenter.model.GiftInfo;
import com.sohu.gamecenter.util.ApkUtil;
import com.sohu.gamecenter.util.LogUtil;
import com.sohu.gamecenter.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

public class NativeGameDao {
    private Context context;

    public NativeGameDao(Context context) {
        this.context = context;
    }

	/**
	 * A game is stored only with a package name, and the app's own package never.
	 */
	private boolean isStorable(App ngInfo) {
		return ngInfo != null && ngInfo.mPackageName != null
				&& !ngInfo.mPackageName.equals(context.getPackageName());
	}

	/**
	 * Returns true also when the package already has a row; that row is left untouched and nothing
	 * is written. False means the game was not storable, the database was closed, or the insert
	 * threw.
	 */
	public boolean insert(App ngInfo) {
		if (!isStorable(ngInfo)) {
			return false;
		}
		SQLiteDatabase db = DBHelper.getInstance(context).getWritableDatabase();
		if (db == null || !db.isOpen()) {
			return false;
		}
		if (db.isOpen()) {
			db.beginTransaction();
			try {
				ContentValues cv = bean2CV(ngInfo);
				// The lookup runs inside the transaction. A row found for an uninstalled package
				// is deleted by this lookup, so the new insert replaces it.
				App localGame = query(ngInfo.mPackageName);
				if (localGame == null) {
					db.insert(DBHelper.TABLE_NATIVE_GAME, null, cv);
				}
				db.setTransactionSuccessful();
			} catch (Exception e) {
				LogUtil.sysout(e);
				return false;
			} finally {
				db.endTransaction();
				DBHelper.getInstance(context).release(db);
			}
		}

		return true;
	}
    /**
     * Inserts each game on its own, and a null or empty list does nothing. A failure for one game
     * is printed and the loop moves on. Games already in the table keep their stored values.
     */
    public void insertNativeGameTable(List<App> ngInfos) {
        if(ngInfos != null &&ngInfos.size() > 0) {
            for(App gameInfo : ngInfos) {
                try {
                    insert(gameInfo);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Replaces the table with the given games in one transaction, so on any failure the old rows
     * are kept. A null element throws in the first loop and makes the method return false.
     */
    public boolean saveAllMyGames(ArrayList<App> ngInfos) {
    	SQLiteDatabase db = DBHelper.getInstance(context).getWritableDatabase();
    	if (ngInfos == null) {
    		return false;
    	}
    	if (db == null || !db.isOpen()) {
    		return false;
    	}
        if (db.isOpen()) {
            db.beginTransaction();
            try {
                for (App ngInfo : ngInfos) {
                    // Runs before the table is wiped, because afterwards query would find nothing.
                    // A game with mStartData 0 keeps its stored start time, or else gets the
                    // current time in seconds; a clock of 5000 ms gives 5.
                    if (ngInfo.mStartData == 0) {
                        App localGame = query(ngInfo.mPackageName);
                        if (localGame != null) {
                            ngInfo.mStartData = localGame.mStartData;
                        } else {
                            ngInfo.mStartData = System.currentTimeMillis() / 1000;
                        }
                    }
                }
                db.delete(DBHelper.TABLE_NATIVE_GAME, null, null);
                // After the delete, insert finds no row and writes each game. A package listed
                // twice is written once, because the second insert finds the first one's row and
                // skips it.
                for (App gameInfo : ngInfos) {
                    // Entries that insert skips are left out; any other false result means the
                    // game was not stored.
                    if (isStorable(gameInfo) && !insert(gameInfo)) {
                        throw new IllegalStateException("Could not store " + gameInfo.mPackageName);
                    }
                }
                db.setTransactionSuccessful();
            } catch (Exception e) {
                LogUtil.sysout(e);
                return false;
            } finally {
                db.endTransaction();
                DBHelper.getInstance(context).release(db);
            }
        }
        return true;
    }

    /**
     * Copies only mStartData, mSortGrade and mPlayNum onto the stored row and writes the whole row
     * back by package name; every other field of ngInfo is ignored. A package with no row is
     * inserted instead, and the app's own package returns false. Errors are logged and rethrown
     * wrapped in RuntimeException.
     */
    public boolean update(App ngInfo) {
        if (ngInfo.mPackageName.equals(context.getPackageName())) {
            return false;
        }
        SQLiteDatabase db = DBHelper.getInstance(context).getWritableDatabase();
        if (ngInfo == null) {
            return false;
        }
        if (db == null || !db.isOpen()) {
            return false;
        }
        App ngQuery = query(ngInfo.mPackageName);
        try {
            db.beginTransaction();
            if (ngQuery == null) {
                return insert(ngInfo);
            }

            ngQuery.mStartData = ngInfo.mStartData;
            ngQuery.mSortGrade = ngInfo.mSortGrade;
            ngQuery.mPlayNum = ngInfo.mPlayNum;
            ContentValues cv = bean2CV(ngQuery);
            db.update(DBHelper.TABLE_NATIVE_GAME, cv, DBHelper.NATIVE_GAME_GAME_PACKAGENAME + "= ?",
                    new String[] { ngInfo.mPackageName });
        } catch (Exception e) {
            LogUtil.sysout(e);
            throw new RuntimeException(e);
        } finally {
            db.setTransactionSuccessful();
            db.endTransaction();
            DBHelper.getInstance(context).release(db);
        }

        return true;

    }

    /**
     * Returns the first row for the package. It returns null when the name is null, no row
     * matches, the package is no longer installed (the row is then deleted), or the read fails.
     */
    public App query(String packageName) {
        if (packageName == null) {
            return null;
        }
        App ngInfo = null;
        Cursor rawQuery = null;
        SQLiteDatabase db = DBHelper.getInstance(context).getWritableDatabase();

        try {
            if (db.isOpen()) {
                String sql = "select * from " + DBHelper.TABLE_NATIVE_GAME + " where "
                        + DBHelper.NATIVE_GAME_GAME_PACKAGENAME + " = ?";

                rawQuery = db.rawQuery(sql, new String[] { packageName });
                ngInfo = cursor2Bean(rawQuery);
            }
        } catch (Exception e) {
            LogUtil.sysout(e);
        } finally {
            DBHelper.getInstance(context).release(rawQuery);
            DBHelper.getInstance(context).release(db);
        }

        return ngInfo;

    }

    /**
     * Removes every native_game row for the package. Null or empty names are ignored, and database
     * errors are rethrown as RuntimeException.
     */
    public void deleteCheckGame(String pkName) {
        if (pkName == null || "".equals(pkName)) {
            return;
        }
        SQLiteDatabase db = DBHelper.getInstance(context).getWritableDatabase();

        if (db.isOpen()) {
            try {
                String sql = "delete  from " + DBHelper.TABLE_NATIVE_GAME
                        + " where " + DBHelper.NATIVE_GAME_GAME_PACKAGENAME + "=?";
                db.execSQL(sql, new String[] { pkName });
            } catch (Exception e) {
                LogUtil.sysout(e);
                throw new RuntimeException(e);
            } finally {
                DBHelper.getInstance(context).release(db);
            }
        }
    }

    // orm mapping
    private ContentValues bean2CV(App ngInfo) {
        // Column _id takes mGameId, so the game id is the row key. Gift columns are written only
        // when giftInfo is set and otherwise stay NULL. The strategy URL is stored exactly as
        // given.
        ContentValues cv = new ContentValues();

        cv.put(DBHelper.NATIVE_GAME_GAME_NAME, StringUtil.tolerant(ngInfo.mName));
        cv.put(DBHelper.NATIVE_GAME_GAME_PACKAGENAME, StringUtil.tolerant(ngInfo.mPackageName));
        cv.put(DBHelper.NATIVE_GAME_GAME_SORT, ngInfo.mSortGrade);
        cv.put(DBHelper.NATIVE_GAME_GAME_PLAY_NUM, ngInfo.mPlayNum);
        cv.put(DBHelper.NATIVE_GAME_ID, ngInfo.mGameId);
        cv.put(DBHelper.NATIVE_GAME_GAME_PLAY_TIME, ngInfo.mStartData);
        cv.put(DBHelper.NATIVE_GAME_DETAIL_URL, StringUtil.tolerant(ngInfo.mDetailUrl));
        cv.put(DBHelper.NATIVE_GAME_ICON_URL, StringUtil.tolerant(ngInfo.mIconUrl));
        cv.put(DBHelper.NATIVE_GAME_RATTING, ngInfo.mRating);
        cv.put(DBHelper.NATIVE_GAME_SIZE, StringUtil.tolerant(ngInfo.mSizeText));
        cv.put(DBHelper.NATIVE_GAME_CAT_NAME, StringUtil.tolerant(ngInfo.mCategoryName));
        cv.put(DBHelper.NATIVE_GAME_DL_NUM, StringUtil.tolerant(ngInfo.mDownloadNum));
        if (ngInfo.giftInfo != null) {
            cv.put(DBHelper.NATIVE_GAME_GIFT_STATE, ngInfo.giftInfo.giftShowState);
            cv.put(DBHelper.NATIVE_GAME_GIFT_ID, ngInfo.giftInfo.mId);
            cv.put(DBHelper.NATIVE_GAME_GIFT_NAME, ngInfo.giftInfo.name);
        }
        // 攻略
        cv.put(DBHelper.NATIVE_GAME_STRATEGR_URL, ngInfo.mStrategyUrl);
        return cv;
    }

    /**
     * Moves the cursor one row forward and maps that row. It returns null when the cursor is null,
     * closed or past its last row, when mapping throws, or when the package is no longer
     * installed. Each call consumes one row, which is how cursor2Beans walks the result.
     */
    public App cursor2Bean(Cursor cursor) {
        App ngInfo = null;
        try {
            if (cursor == null || cursor.isClosed()) {
                return null;
            }
            ngInfo = new App();
            if (!cursor.moveToNext()) {
                return null;
            } else {
                ngInfo.mName = cursor.getString(cursor.getColumnIndex(DBHelper.NATIVE_GAME_GAME_NAME));
                ngInfo.mPackageName = cursor.getString(cursor.getColumnIndex(DBHelper.NATIVE_GAME_GAME_PACKAGENAME));
                ngInfo.mSortGrade = cursor.getInt(cursor.getColumnIndex(DBHelper.NATIVE_GAME_GAME_SORT));
                ngInfo.mPlayNum = cursor.getInt(cursor.getColumnIndex(DBHelper.NATIVE_GAME_GAME_PLAY_NUM));
                ngInfo.mGameId = cursor.getInt(cursor.getColumnIndex(DBHelper.NATIVE_GAME_ID));
                ngInfo.mStartData = cursor.getLong((cursor.getColumnIndex(DBHelper.NATIVE_GAME_GAME_PLAY_TIME)));
                ngInfo.mDetailUrl = cursor.getString(cursor.getColumnIndex(DBHelper.NATIVE_GAME_DETAIL_URL));
                ngInfo.mIconUrl = cursor.getString(cursor.getColumnIndex(DBHelper.NATIVE_GAME_ICON_URL));
                ngInfo.mRating = cursor.getInt(cursor.getColumnIndex(DBHelper.NATIVE_GAME_RATTING));
                ngInfo.mSizeText = cursor.getString(cursor.getColumnIndex(DBHelper.NATIVE_GAME_SIZE));
                ngInfo.mCategoryName = cursor.getString(cursor.getColumnIndex(DBHelper.NATIVE_GAME_CAT_NAME));
                ngInfo.mDownloadNum = cursor.getString(cursor.getColumnIndex(DBHelper.NATIVE_GAME_DL_NUM));
                // A GiftInfo is always attached to rows read back, even when the gift columns were
                // never written.
                ngInfo.giftInfo = new GiftInfo();
                ngInfo.giftInfo.giftShowState = cursor.getInt(cursor.getColumnIndex(DBHelper.NATIVE_GAME_GIFT_STATE));
                ngInfo.giftInfo.mId = cursor.getInt(cursor.getColumnIndex(DBHelper.NATIVE_GAME_GIFT_ID));
                ngInfo.giftInfo.name = cursor.getString(cursor.getColumnIndex(DBHelper.NATIVE_GAME_GIFT_NAME));
                // 攻略
                ngInfo.mStrategyUrl = cursor.getString(cursor.getColumnIndex(DBHelper.NATIVE_GAME_STRATEGR_URL));
                boolean hasInstalled = ApkUtil.isAppInstalled(context, ngInfo.mPackageName);
                // 已卸载的游戏从表中删除
                if(!hasInstalled){
                    // Deleting here means reading rows can change the table, so callers such as
                    // getAllGame shrink it as they go.
                    deleteCheckGame(ngInfo.mPackageName);
                    ngInfo = null;
                }
            }
        } catch (Exception e) {
            ngInfo = null;
            LogUtil.sysout(e);
        }
        return ngInfo;
    }

    /**
     * Returns installed games ordered by play_time, newest first. It returns null if the database
     * is closed or the read fails.
     */
    public ArrayList<App> getAllGame() {
        ArrayList<App> ngInfos = null;
        Cursor rawQuery = null;
        SQLiteDatabase db = DBHelper.getInstance(context).getReadableDatabase();

        try {
            if (db.isOpen()) {
                String sql = "select * from " + DBHelper.TABLE_NATIVE_GAME + " order by "
                        + (DBHelper.NATIVE_GAME_GAME_PLAY_TIME) + " desc ";
                rawQuery = db.rawQuery(sql, null);
                ngInfos = cursor2Beans(rawQuery);
            }
        } catch (Exception e) {
            LogUtil.sysout(e);
        } finally {
            DBHelper.getInstance(context).release(rawQuery);
            DBHelper.getInstance(context).release(db);
        }

        return ngInfos;
    }

    /**
     * Sorts a copy by mStartData, ascending, and leaves the input list unchanged. The strict
     * comparison keeps equal values in their original order, and start times 30, 10, 20 come out
     * as 10, 20, 30. A null list throws.
     */
    public ArrayList<App> doInsertSort(ArrayList<App> listDatas) {
        // 其中temp表示工作单元
        ArrayList<App> temp = new ArrayList<App>(listDatas);
        int len = temp.size();
        for (int i = 1; i < len; i++) {
            int j = i;
            App tmpInfo = temp.get(i);
            while ((j > 0) && (temp.get(j - 1).mStartData > tmpInfo.mStartData)) {
                temp.set(j, temp.get(j - 1));
                j--;
            }
            temp.set(j, tmpInfo);
        }
        return temp;

    }

    /**
     * The loop reads every row of the cursor. Rows whose package is uninstalled come back as null
     * from cursor2Bean and are skipped.
     */
    public ArrayList<App> cursor2Beans(Cursor cursor) {
        ArrayList<App> ngInfos = null;
        if (cursor == null || cursor.isClosed()) {
            return null;
        }
        App ngInfo;
        ngInfos = new ArrayList<App>();
        while (!cursor.isClosed() && !cursor.isLast() && !cursor.isAfterLast()) {
            ngInfo = cursor2Bean(cursor);
            if (ngInfo != null) {
                ngInfos.add(ngInfo);
            }
        }
        return ngInfos;
    }
}
