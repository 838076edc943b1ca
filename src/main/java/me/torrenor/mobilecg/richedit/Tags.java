/*
 * Holds tag-name constants; createTag compares against AT to build a TagAt.
 */
package me.torrenor.mobilecg.richedit;

/**
 * 丰富文本标签集合
 */

public interface Tags {
	String AT = "at";
}
