/*
 * Declares a single callback that receives its response as an untyped Object array.
 */
package me.torrenor.mobilecg.actions.interfaces;

public interface IContactsListView {
    void getDuduContactWithGroupResp(Object[] arrobj);
}
