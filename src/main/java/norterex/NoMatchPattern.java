/*
 * Never matches any path, but still reports matchesDirectory as true, so RuleIndex indexes it
 * under its pattern key.
 */
package norterex;

class NoMatchPattern extends PathPattern {
  @Override
  public boolean matchesDirectory() {
    return true;
  }

  @Override
  public boolean matches(String path) {
    return false;
  }
}
