/*
 * Defines SUCCESS as the int value 2000, visible to anything that references or implements this
 * interface.
 */
package cn.v5.peiwan.net;

public interface StatusCode {

    int SUCCESS = 2000;
}
