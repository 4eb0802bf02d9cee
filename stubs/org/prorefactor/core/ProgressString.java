// Stand-in for proparse (see README).
package org.prorefactor.core;

public class ProgressString {
  public static String dequote(String s) { return s.substring(1, s.lastIndexOf(s.charAt(0))); }
}
