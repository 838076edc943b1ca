/*
 * Declares one operation that adds entries to a List of Objects from an array of ShowName items.
 */
package me.torrenor.mobilecg.util.interfaces;

import java.util.List;

import me.torrenor.mobilecg.database.entity.interfaces.ShowName;

public interface IContactUtils  {
	void addIndicator(List<Object> list, ShowName[] showNames);
}
