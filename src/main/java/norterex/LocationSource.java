package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Provides the string representing the location of some object.
 */
public interface LocationSource {
  /**
   * @return the location string of the object, never null.
   */
  @NotNull String getLocationString();

}
