/*
 * One progress step, named by its line prefix, whose children count as finished along with it.
 */
package norterex;

public class ProgressNode {

  final String text;
  final ProgressNode[] children;

  public ProgressNode(String text, ProgressNode... children) {
    this.text = text;
    this.children = children;
  }

  @Override
  public String toString() {
    return text;
  }
}
