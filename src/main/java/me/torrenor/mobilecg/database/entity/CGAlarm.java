/*
 * ORMLite entity for the CGAlarm table. It stores an alarm's time, description and the user it
 * belongs to, under a generated pid. The setters return this, so an alarm can be filled in one
 * chained expression before it is saved.
 */
package me.torrenor.mobilecg.database.entity;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import me.torrenor.mobilecg.KeepAll;

@DatabaseTable(tableName = "CGAlarm")
@KeepAll
public class CGAlarm {
  public static final String PID = "pid";
  public static final String USER = "user";
  public static final String TIME = "time";
  public static final String DESCRIPTION = "description";
  @DatabaseField(columnName = PID, generatedId = true)
  private transient int pid;
  @DatabaseField(columnName = USER)
  private String user;
  @DatabaseField(columnName = TIME)
  private long time;
  @DatabaseField(columnName = DESCRIPTION)
  private String description;

  /**
   * ORMLite needs this no-argument constructor to build objects from rows it reads.
   */
  public CGAlarm() {
  }

  public CGAlarm(long time) {
    // The description defaults to an empty string, and user stays null until setUser is called.
    this(time, "");
  }

  public CGAlarm(long time, String description) {
    this.time = time;
    this.description = description;
  }

  public int getPid() {
    return pid;
  }

  public CGAlarm setPid(int pid) {
    this.pid = pid;
    return this;
  }

  public CGAlarm setUser(String user) {
    this.user = user;
    return this;
  }

  public String getUser() {
    return user;
  }

  public long getTime() {
    return time;
  }

  public CGAlarm setTime(long time) {
    this.time = time;
    return this;
  }

  public CGAlarm setDescription(String description) {
    this.description = description;
    return this;
  }

  public String getDescription() {
    return description;
  }

  @Override
  public String toString() {
    return "CGAlarm{" +
        "pid=" + pid +
        ", user='" + user + '\'' +
        ", time=" + time +
        ", description='" + description + '\'' +
        '}';
  }
}
