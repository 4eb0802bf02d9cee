// Stand-in for proparse (see README).
package org.prorefactor.treeparser.symbols;

public enum Modifier {
  PRIVATE, PUBLIC, PROTECTED, PACKAGE_PROTECTED, PACKAGE_PRIVATE
}
