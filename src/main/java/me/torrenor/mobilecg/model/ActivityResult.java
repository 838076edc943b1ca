/*
 * Plain JSON bean holding one id. The no-argument constructor and setter let a JSON library fill
 * it, and toString quotes the id for logging.
 */
package me.torrenor.mobilecg.model;

import me.torrenor.mobilecg.KeepAll;

/**
 * An activity (game or share) that took place during a call, by id; stored as JSON inside the
 * call record (CallMessageRaw.activityResults).
 */
@KeepAll
public class ActivityResult {

    private String id;

    public ActivityResult() {
    }

    public ActivityResult(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    @Override
    public String toString() {
        return "ActivityResult{" +
                "id='" + id + '\'' +
                '}';
    }
}
