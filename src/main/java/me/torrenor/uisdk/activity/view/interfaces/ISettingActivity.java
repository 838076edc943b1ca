/*
 * Declares an empty interface; implementers take on no methods or constants.
 */
package me.torrenor.uisdk.activity.view.interfaces;

public interface ISettingActivity {
}
