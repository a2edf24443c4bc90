/*
 * Per-commit reachability marks, printed as three characters such as g-o.
 */
package norterex;

class Flags {
  boolean good;
  boolean remote;
  boolean ours;

  @Override
  public String toString(){
      return "" + (good ? "g" : "-") + (remote ? "r" : "-") + (ours ? "o" : "-");
  }
}
