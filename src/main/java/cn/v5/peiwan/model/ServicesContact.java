/*
 * An ORMLite row of the services_contact table with Lombok accessors; the database generates id on
 * insert.
 */
package cn.v5.peiwan.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import lombok.Data;

/**
 * A customer-service agent the user has chatted with (uid is the agent's IM id), kept per
 * signed-in user (owner_id).
 */
@Data
@DatabaseTable(tableName = "services_contact")
public class ServicesContact {
    @DatabaseField(generatedId = true)
    private Integer id;
    @DatabaseField(columnName = "uid")
    private String uid;
    @DatabaseField(columnName = "owner_id")
    private String ownerId;
    @DatabaseField(columnName = "name")
    private String name;

    /**
     * Takes the other's name, when it has one.
     */
    public void merge(ServicesContact other) {
        if (other.getName() != null) {
            name = other.getName();
        }
    }
}
