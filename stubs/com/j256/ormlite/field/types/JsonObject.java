// Stand-in for the marker interface JsonObject of the forked ORMLite the project was built on (not in ORMLite 5.1).
package com.j256.ormlite.field.types;

/**
 * Marks a class whose objects are stored in one column as JSON text
 * (see me.torrenor.mobilecg.database.JsonObjectPersister).
 */
public interface JsonObject {
}
