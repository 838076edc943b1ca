/*
 * Holds an entity format code and a message id string under the JSON keys entity_format and
 * cmsgid. The fields are package-private, so same-package code can read them without the
 * accessors.
 */
package me.torrenor.mobilecg.model;

import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;

import me.torrenor.mobilecg.KeepAll;

@KeepAll
public class MessageMeta implements Serializable, Cloneable{
	
	@JSONField(name = "entity_format")
	int entityFormat;
	@JSONField(name = "cmsgid")
	String cMsgId;
	
	public int getEntityFormat() {
		return entityFormat;
	}
	public void setEntityFormat(int entityFormat) {
		this.entityFormat = entityFormat;
	}
	public String getcMsgId() {
		return cMsgId;
	}
	public void setcMsgId(String cMsgId) {
		this.cMsgId = cMsgId;
	}
	@Override
	public String toString() {
		return "MessageMeta{" +
				"entityFormat=" + entityFormat +
				", cMsgId='" + cMsgId + '\'' +
				'}';
	}
	/**
	 * Makes a shallow copy through Object.clone. Since the class is Cloneable, the catch branch is
	 * not reached.
	 */
	@Override
	public Object clone() {
		Object tmp = null;
		try {
			tmp = super.clone();
		} catch (CloneNotSupportedException e) {
			e.printStackTrace();
		}
		return tmp;
	}
}
