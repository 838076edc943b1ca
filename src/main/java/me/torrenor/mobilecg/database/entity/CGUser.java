/*
 * ORMLite entity for the CGUser table. The database assigns pid on insert. The public constructor
 * fills the other columns, and the package-private no-argument constructor lets ORMLite create
 * rows when reading.
 */
package me.torrenor.mobilecg.database.entity;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import me.torrenor.mobilecg.KeepAll;

/**
 * A user registered on this device (table CGUser): third-party uid, app key and session, looked up
 * by uid and appkey. The appkey and session columns were added in database version 219.
 */
@DatabaseTable(tableName = "CGUser")
@KeepAll
public class CGUser {
    /**
     * generatedId: 0 on a new object until the database assigns the id on insert.
     */
    @DatabaseField(columnName = "pid", generatedId = true)
    private int pid;
    @DatabaseField(columnName = "uid")
    private String uid;
    @DatabaseField(columnName = "appkey")
    private String appkey;
    @DatabaseField(columnName = "session")
    private String session;
    @DatabaseField(columnName = "nickname")
    private String nickname;
    @DatabaseField(columnName = "avatar")
    private String avatar;

    // for ORMLite
    CGUser() {
    }

    public CGUser(String uid, String appkey, String session, String nickname, String avatar) {
        this.uid = uid;
        this.appkey = appkey;
        this.session = session;
        this.nickname = nickname;
        this.avatar = avatar;
    }

    public int getPid() {
        return pid;
    }

    public void setPid(int pid) {
        this.pid = pid;
    }

    public String getUid() {
        return uid;
    }

    public String getAppkey() {
        return appkey;
    }
}
