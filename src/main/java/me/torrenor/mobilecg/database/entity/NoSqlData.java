/*
 * ORMLite entity for one row of a string-keyed table: a value and an expiry timestamp, set
 * together by the constructor and read through getters. With no setters, changing a row means
 * saving a new object under the same key.
 */
package me.torrenor.mobilecg.database.entity;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import me.torrenor.mobilecg.KeepAll;

/**
 * A key/value pair kept until its expiry time (table NoSqlData); the key is the row id.
 */
@DatabaseTable(tableName = "NoSqlData")
@KeepAll
public class NoSqlData {
    /**
     * Marked as the id column, so two objects with the same key map to the same row.
     */
    @DatabaseField(columnName = "key", id = true)
    private String key;
    @DatabaseField(columnName = "value")
    private String value;
    // time after which the value is no longer valid, on the same clock as Utils.getCurrentTime()
    @DatabaseField(columnName = "expire")
    private long expire;

    // for ORMLite
    NoSqlData() {
    }

    public NoSqlData(String key, String value, long expire) {
        this.key = key;
        this.value = value;
        this.expire = expire;
    }

    public String getValue() {
        return value;
    }

    public long getExpire() {
        return expire;
    }
}
