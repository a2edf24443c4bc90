/*
 * JNA binding that resolves an IO registry path, such as a device-tree node, to a registry entry.
 */
package norterex;

import com.sun.jna.Library;
import com.sun.jna.platform.mac.IOKit;

interface IOKitLibrary extends Library {
  // default master port
  public static final int kIOMasterPortDefault = 0;

  IOKit.IORegistryEntry IORegistryEntryFromPath(int kIOMasterPortDefault, String pathWithPlane);
}
