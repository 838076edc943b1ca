/*
 * Describes one call member by an int id, a self flag, an optional uid and a camera state that
 * starts open. Equality and hash use only id, so two objects with the same id but a different uid
 * or camera state count as the same member in sets and maps.
 */
package me.torrenor.mobilecg.model;

import me.torrenor.mobilecg.KeepAll;

@KeepAll
public class MemberInfo {
	private int id;
	private boolean self;
	private String uid;
	private boolean cameraOpen = true;

	/**
	 * uid stays null with this two-argument constructor.
	 */
	public MemberInfo(int id, boolean self) {
		this.id = id;
		this.self = self;
	}

	public MemberInfo(int id, boolean self, String uid) {
		this.id = id;
		this.self = self;
		this.uid = uid;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o)
			return true;
		if (o == null || getClass() != o.getClass())
			return false;

		MemberInfo that = (MemberInfo) o;

		if (id != that.id)
			return false;

		return true;
	}

	@Override
	public int hashCode() {
		return id;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public boolean isSelf() {
		return self;
	}

	public void setSelf(boolean self) {
		this.self = self;
	}

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	@Override
	public String toString() {
		return "MemberInfo{" +
				"id=" + id +
				", self=" + self +
				", uid='" + uid + '\'' +
				", cameraOpen=" + cameraOpen +
				'}';
	}

	public void setCameraOpen(boolean open) {
		this.cameraOpen = open;
	}

	public boolean isCameraOpen() {
		return cameraOpen;
	}
}
