/*
 * Matches any path with no slash, and is never indexed by directory key.
 */
package norterex;

class AnyNameSegmentPattern extends PathPattern {
  @Override
  public boolean matchesDirectory() {
    return false;
  }

  @Override
  public boolean matches(String path) {
    return !path.contains("/");
  }
}
