package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * A holder for a {@link Location}, providing its escaped string.
 */
public class LocationHolder implements LocationSource {
  private final Location location;

  /**
   * Constructor.
   *
   * @param location the location.
   */
  public LocationHolder(@NotNull Location location) {
    this.location = location;
  }

  @Override
  @NotNull
  public String getLocationString() {
    // Escaped for a command line, which only changes spaces in a location that has a scheme.
    return location.toEscapedString(true);
  }

  @NotNull
  public Location getLocation() {
    return location;
  }
}
