/*
 * Matches exactly one path string by equality, and is indexed under its directory key.
 */
package norterex;

class LiteralPattern extends PathPattern {
  final String literal;

  LiteralPattern(String literal) {
    this.literal = literal;
  }

  @Override
  public boolean matches(String path) {
    return this.literal.equals(path);
  }

  @Override
  public boolean matchesDirectory() {
    return true;
  }
}
