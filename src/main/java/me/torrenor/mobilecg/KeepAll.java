package me.torrenor.mobilecg;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks an entity or model type whose members must all be kept (not renamed or removed) by the
 * shrinker, because they are read and written by reflection (ORMLite, JSON).
 */
@Retention(RetentionPolicy.CLASS)
@Target(ElementType.TYPE)
public @interface KeepAll {
}
