/*
 * Holds the app's C2D_MESSAGE permission name as a string constant.
 */
package cn.v5.peiwan;

public final class Manifest {
  public static final class permission {
    public static final String C2D_MESSAGE="cn.v5.wzpwapp.permission.C2D_MESSAGE";
  }
}
