/*
 * Opens the app's SQLite file through ORMLite and keeps its schema current. getHelper hands out
 * one shared instance. On a fresh install onCreate creates the entity tables if they are missing.
 * When the stored version is lower than DATABASE_VERSION, onUpgrade runs migrations, and the one
 * migration adds two CGUser columns and fills them from ConfigHandler. The stored context exists
 * so that migration can reach ConfigHandler.
 */
package me.torrenor.mobilecg.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.j256.ormlite.stmt.Where;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;

import me.torrenor.mobilecg.database.entity.CGAlarm;
import me.torrenor.mobilecg.database.entity.CGUser;
import me.torrenor.mobilecg.database.entity.DuduContact;
import me.torrenor.mobilecg.database.entity.DuduConversation;
import me.torrenor.mobilecg.database.entity.DuduGroup;
import me.torrenor.mobilecg.database.entity.DuduGroupContact;
import me.torrenor.mobilecg.database.entity.DuduMessage;
import me.torrenor.mobilecg.database.entity.GroupContactRecord;
import me.torrenor.mobilecg.database.entity.NoSqlData;
import me.torrenor.mobilecg.handler.ConfigHandler;
import me.torrenor.mobilecg.util.Utils;

public class DatabaseHelper extends OrmLiteSqliteOpenHelper {

  // name of the database file
  public static final String DATABASE_NAME = "dudu_chat.db";
  // any time you make changes to your database objects, you may have to increase the database version
  public static final int DATABASE_VERSION = 219;

  private Context mContext;

  public DatabaseHelper(Context context) {
    super(context, DATABASE_NAME, null, DATABASE_VERSION);
    mContext = context;
  }

  /**
   * The one helper of the database file, shared by all its users so that a single connection is
   * open; ORMLite's OpenHelperManager creates it on the first call (with the application context).
   */
  public static DatabaseHelper getHelper(Context context) {
    return OpenHelperManager.getHelper(context, DatabaseHelper.class);
  }

  @Override
  public SQLiteDatabase getWritableDatabase() {
    return super.getWritableDatabase();
  }

  @Override
  public void onCreate(SQLiteDatabase db, ConnectionSource connectionSource) {
    // Each call skips a table that already exists. An SQLException stops the remaining tables from
    // being created; it is only logged and printed, and is not rethrown.
    try {
      Utils.debug("--------begin creating database tables--------");
      TableUtils.createTableIfNotExists(connectionSource, DuduContact.class);// 联系人
      TableUtils.createTableIfNotExists(connectionSource, DuduGroup.class);// 群信息
      TableUtils.createTableIfNotExists(connectionSource, DuduConversation.class);// 会话

      TableUtils.createTableIfNotExists(connectionSource, DuduMessage.class);// 消息
      TableUtils.createTableIfNotExists(connectionSource, CGUser.class);// 当前登入用户
      TableUtils.createTableIfNotExists(connectionSource, CGAlarm.class);// 闹钟
      TableUtils.createTableIfNotExists(connectionSource, DuduGroupContact.class);// 群信息
      TableUtils.createTableIfNotExists(connectionSource, GroupContactRecord.class);// 群信息
      TableUtils.createTableIfNotExists(connectionSource, NoSqlData.class);// nosql
      Utils.debug("--------end creating database tables--------");
    } catch (SQLException e) {
      Utils.debug("Database onCreate error : " + e.getMessage());
      e.printStackTrace();
    }
  }

  @Override
  public void onUpgrade(SQLiteDatabase db, ConnectionSource connectionSource, int oldVersion, int newVersion) {
    // Any older version runs this single step. For example, a file at version 200 goes through
    // upgrade_218_219 only, which touches nothing but CGUser.
    if (oldVersion < 219) {
      upgrade_218_219();
    }
  }

  /**
   * Upgrade to v219, add columns appkey and session to CGUser.
   */
  private void upgrade_218_219() {
    // The whole migration sits in one try block. A failure, such as ALTER TABLE on a column that
    // already exists, skips every later step and is only printed.
    try {
      Dao<CGUser, Integer> cgUserDao = getDao(CGUser.class);
      // Backticks quote the table name for SQLite.
      String table = "`CGUser`";
      String addColumnPrefix = "ALTER TABLE " + table + " ADD COLUMN";
      // The raw ALTER statements must run first, because the update builders below refer to appkey
      // and session by column name.
      cgUserDao.executeRaw(addColumnPrefix + " appkey TEXT DEFAULT null;");
      cgUserDao.executeRaw(addColumnPrefix + " session TEXT DEFAULT null;");

      ConfigHandler configHandler = ConfigHandler.getInstance_(mContext);

      // fill the new columns from the current config
      Utils.debugFormat("update appid: %s", configHandler.getAppId());
      // Every row whose appkey is null gets the configured app id. Straight after the ALTER that
      // means all existing rows, since the column defaults to null.
      UpdateBuilder<CGUser, Integer> updateBuilder = cgUserDao.updateBuilder();
      updateBuilder.updateColumnValue("appkey", configHandler.getAppId());
      updateBuilder.where().isNull("appkey");
      updateBuilder.update();

      // The session is written only when a session id is configured, and only on the row whose uid
      // equals the configured uid; other rows keep session null.
      if (!TextUtils.isEmpty(configHandler.getSessionId())) {
        updateBuilder = cgUserDao.updateBuilder();
        updateBuilder.updateColumnValue("session", configHandler.getSessionId());
        Where<CGUser, Integer> where = updateBuilder.where();
        where.eq("uid", configHandler.getUid());
        updateBuilder.update();
      }
    } catch (SQLException e) {
      e.printStackTrace();
    }
  }
}
