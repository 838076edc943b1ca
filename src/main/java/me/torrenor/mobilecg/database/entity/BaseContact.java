/*
 * Holds the fields that contact records share: an ORMLite columns and a fastjson mapping for
 * owner, account, settings, timestamps and an extra text field. getBaseId returns null and isGroup
 * returns false here; a type that extends this class can return its own values. The column-name
 * constants let queries and annotations use the same names.
 */
package me.torrenor.mobilecg.database.entity;

import com.alibaba.fastjson.annotation.JSONField;
import com.j256.ormlite.field.DatabaseField;

import java.io.Serializable;

import me.torrenor.mobilecg.KeepAll;

@KeepAll
public class BaseContact implements Serializable {

  public static final String ACCOUNT = "account";
  public static final String USER = "user";
  public static final String PID = "pid";
  public static final String SETTING = "setting";
  public static final String ADD_TIME = "add_time";
  public static final String MODIFY_TIME = "modify_time";
  public static final String EXTRA = "extra";

  public static final int SELECT_STATUS_NO_SELECTED = 0;
  public static final int SELECT_STATUS_SELECTED = 1;
  public static final int SELECT_STATUS_DISABLED = 2;

  @DatabaseField(generatedId = true)
  protected int pid;
  @DatabaseField
  @JSONField(name = "conversation")
  protected int setting; // 定义账号设置
  @DatabaseField(columnName = USER)
  protected String user;
  @DatabaseField(columnName = ACCOUNT)
  @JSONField(name = ACCOUNT)
  protected String account;
  @DatabaseField(columnName = ADD_TIME)
  protected long addTime;
  @DatabaseField(columnName = MODIFY_TIME)
  protected long modifyTime;

  @DatabaseField(columnName = EXTRA)
  protected String extra;//扩展字段

  public int getPid() {
    return pid;
  }



  public int getSetting() {
    return setting;
  }



  public String getUser() {
    return user;
  }



  public String getAccount() {
    // A null account comes back as an empty string, so callers can compare or concatenate it
    // without a null check.
    return account == null ? "" : account;
  }




  public long getAddTime() {
    return addTime;
  }



  public long getModifyTime() {
    return modifyTime;
  }



  public String getBaseId() {
    return null;
  }

  public String getExtra() {
    return extra;
  }

  public boolean isGroup() {
    return false;
  }

  /**
   * Only text is lowercased, so filterWord must already be lowercase to match. For example, text
   * "Alice" matches filter "ali" but not "Ali". Null text never matches.
   */
  boolean fitWord(String text, String filterWord) {
    if (text == null) {
      return false;
    }
    text = text.toLowerCase();
    return text.contains(filterWord);
  }
}
