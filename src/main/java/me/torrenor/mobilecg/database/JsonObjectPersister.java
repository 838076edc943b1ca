/*
 * Maps one column for ORMLite: writes turn the field's object into JSON text with fastjson, and
 * reads parse that text back into the field's declared type. ORMLite gets the one shared instance
 * through getSingleton.
 */
package me.torrenor.mobilecg.database;

import com.alibaba.fastjson.JSON;
import com.j256.ormlite.field.FieldType;
import com.j256.ormlite.field.SqlType;
import com.j256.ormlite.field.types.JsonObject;
import com.j256.ormlite.field.types.StringType;

/**
 * ORMLite persister that stores a JsonObject field as its JSON text and parses the text back into
 * the field's own type with fastjson (used by DuduMessage's extra column).
 */
public class JsonObjectPersister extends StringType {

    private static final JsonObjectPersister singleton = new JsonObjectPersister();

    // ORMLite looks this method up on persisterClass
    public static JsonObjectPersister getSingleton() {
        return singleton;
    }

    private JsonObjectPersister() {
        // Stored as SQL LONG_STRING and registered for fields of type JsonObject.
        super(SqlType.LONG_STRING, new Class<?>[] { JsonObject.class });
    }

    @Override
    public Object javaToSqlArg(FieldType fieldType, Object javaObject) {
        return JSON.toJSONString(javaObject);
    }

    @Override
    public Object sqlArgToJava(FieldType fieldType, Object sqlArg, int columnPos) {
        // The column value arrives as a string; the target class comes from the field, so any
        // class fastjson can fill works.
        return JSON.parseObject((String) sqlArg, fieldType.getType());
    }
}
