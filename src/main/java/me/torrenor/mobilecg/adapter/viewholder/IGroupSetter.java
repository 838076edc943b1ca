/*
 * Contract through which the group chat rows here receive their DuduGroup.
 */
package me.torrenor.mobilecg.adapter.viewholder;

import me.torrenor.mobilecg.database.entity.DuduGroup;

public interface IGroupSetter {
    void setGroup(DuduGroup group);
}
