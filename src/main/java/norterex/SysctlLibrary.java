/*
 * JNA binding for sysctlbyname, used to read one integer kernel value by name into an
 * IntByReference.
 */
package norterex;

import com.sun.jna.Library;
import com.sun.jna.Pointer;
import com.sun.jna.ptr.IntByReference;
import com.sun.jna.ptr.LongByReference;

interface SysctlLibrary extends Library {
  int sysctlbyname(String name, IntByReference oldValue,
                   LongByReference oldSize, Pointer newValue, int newSize);
}
