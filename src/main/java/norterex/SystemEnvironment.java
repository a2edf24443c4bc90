package norterex;

import com.sun.jna.Native;
import com.sun.jna.platform.win32.Advapi32Util;
import com.sun.jna.platform.win32.Kernel32;
import com.sun.jna.platform.win32.KnownFolders;
import com.sun.jna.platform.win32.Shell32Util;
import com.sun.jna.platform.win32.WinReg;
import com.sun.jna.ptr.IntByReference;
import com.sun.jna.ptr.LongByReference;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class SystemEnvironment {
  private static boolean jnaAvailable;

  public static boolean isJnaAvailable() {
    // `jnaAvailable` is written only by the static initializer below.
    synchronized (SystemEnvironment.class) {
      return jnaAvailable;
    }
  }

  @Nullable
  public static String readRegistryString(@NotNull String keyPath, @NotNull String valueName) {
    // Any RuntimeException, such as a missing key or value, yields null.
    try {
      return Advapi32Util.registryGetStringValue(WinReg.HKEY_LOCAL_MACHINE, keyPath, valueName);
    }
    catch (RuntimeException ignored) {
      return null;
    }
  }

  /** Returns whether the process runs translated; false if not on an ARM Mac, null if unknown. */
  @Nullable
  public static Boolean isRosettaTranslated() {
    if (OsUtil.isMacOs() && OsUtil.isArm64()) {
      try {
        var libSystem = Native.load("System", SysctlLibrary.class);
        IntByReference value = new IntByReference();
        // Output size 4 matches the int in `value`. No new value is set.
        int res = libSystem.sysctlbyname("sysctl.proc_translated", value,
                                         new LongByReference(4), null, 0);
        if (res != 0) {
          if (2 == Native.getLastError()) {
            return false; // ENOENT
          } else {
            return null;
          }
        }
        // 1 means translated and 0 means native. Any other value is treated as unknown.
        return switch (value.getValue()) {
          case 0 -> false;
          case 1 -> true;
          default -> null;
        };
      }
      catch (Throwable e) {
        return null;
      }
    }

    // Translation applies only on ARM Macs, so elsewhere the answer is a definite false.
    return false;
  }

  /**
   * Returns the volume name of the volume holding the Windows directory.
   *
   * @return Null if not on Windows or if the name can't be determined,
   * Empty String if the name contains "0000-0000",
   * otherwise the volume name
   */
  @Nullable
  public static String getWindowsVolumeGuid() {
    if (!OsUtil.isWindows()) return null;

    String volume = getWindowsVolumeName();
    if (volume == null) return null;

    // The empty string matches neither sandbox volume name.
    if (volume.contains("0000-0000")) {
      return "";
    }
    return volume;
  }

  /** Returns Guid of a volume where Windows dir is located. */
  @Nullable
  private static String getWindowsVolumeName() {
    String path = Shell32Util.getKnownFolderPath(KnownFolders.FOLDERID_Windows);
    // The first three characters are the drive root, e.g. "C:\Windows" gives "C:\".
    if (path == null || path.length() < 3) return null;
    String root = path.substring(0, 3);
    // `Native.toString` stops at the first NUL in the 64-char buffer.
    char[] volume = new char[64];
    if (!Kernel32.INSTANCE.GetVolumeNameForVolumeMountPoint(root, volume, volume.length)) {
      return null;
    }
    return Native.toString(volume);
  }

  static {
    try {
      var cl = SystemEnvironment.class.getClassLoader();
      // A null loader means the bootstrap loader, so the system loader is tried instead.
      if (cl == null)
        cl = ClassLoader.getSystemClassLoader();

      if (cl != null && cl.loadClass("com.sun.jna.Library") != null)
        jnaAvailable = true;
    }
    catch (ClassNotFoundException ignored) {}
  }
}
