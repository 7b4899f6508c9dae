/*
 * Holds the app's C2D_MESSAGE permission name as a string constant.
 */
package in.v3m.teacherapp;

public final class Manifest {
  public static final class permission {
    public static final String C2D_MESSAGE="in.v3m.teacherapp.permission.C2D_MESSAGE";
  }
}
