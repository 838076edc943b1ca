/*
 * Event base class holding one optional payload, which is null until setData runs.
 */
package me.torrenor.mobilecg.events;

public class BaseEvent<DATA> {
    private DATA data;

    public void setData(DATA data) {
        this.data = data;
    }

    public DATA getData() {
        return data;
    }
}
