/*
 * Read-only ORMLite mapping of SQLite's sqlite_sequence table, where name is a table and seq is
 * the largest AUTOINCREMENT key that table has issued. ORMLite fills the fields by reflection,
 * since no setters exist.
 */
package me.torrenor.mobilecg.database.entity;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import me.torrenor.mobilecg.KeepAll;

/**
 * 系统SQLite的sqlite_sequence表
 */

@DatabaseTable(tableName = "sqlite_sequence")
@KeepAll
public class TableInfo {


    @DatabaseField(columnName = COLUMN_NAME)
    private String name;

    @DatabaseField(columnName = COLUMN_SEQUENCE)
    private int sequence;

    public static final String COLUMN_NAME = "name";
    public static final String COLUMN_SEQUENCE = "seq";

    public String getName() {
        return name;
    }

    public int getSequence() {
        return sequence;
    }
}
