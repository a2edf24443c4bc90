/*
 * Base for attribute handlers that keeps the fixed names passed by a subclass. containsKey answers
 * by exact, case-sensitive comparison against those names, and accept is left to each subclass.
 */
package norterex;

import java.util.Arrays;

import org.jetbrains.annotations.NotNull;

public abstract class AbstractAttributeHandler implements KeyMatcher, KeyVisitor {
  private final String[] myNames;

  protected AbstractAttributeHandler(String... names) {
    myNames = names;
  }

  @Override
  public final boolean containsKey(@NotNull String key) {
    for (String name : myNames) {
      if (key.equals(name)) {
        return true;
      }
    }
    return false;
  }

  @Override
  public String toString() {
    return Arrays.toString(myNames);
  }
}
