/*
 * Holds two custom permission name strings, each prefixed with this package name.
 */
package com.fenvira.kp.hh;

public final class Manifest { 
   public static final class permission { 
      public static final java.lang.String C2D_MESSAGE="com.fenvira.kp.hh.permission.C2D_MESSAGE";
      public static final java.lang.String JPUSH_MESSAGE="com.fenvira.kp.hh.permission.JPUSH_MESSAGE";
   } 
}
