/*
 * Holds a texture's name, a public id and a count that is changed and read under the object's
 * lock.
 */
package me.torrenor.mobilecg.gameengine.opengl;

public class Texture {

	private int count;

	public int id;

	private String name;

	public synchronized int getCount() {
		return count;
	}

	public synchronized void addCount(int count) {
		this.count += count;
	}

	public String getName() {
		return name;
	}

	public Texture(String name) {
		this.name = name;
	}

}
