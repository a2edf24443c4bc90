/*
 * Decides whether the process runs in a virtual machine and of which kind. detect reads three
 * firmware strings for the current OS: from the Windows registry, Linux sysfs DMI files, or the
 * macOS IO registry. classify first checks WSL and Windows Sandbox, then matches the manufacturer
 * and product name against known values and records how the match was made. Most read failures
 * become placeholder strings such as "<missing>" or "<exception>" instead of exceptions, so
 * classification still runs and yields none. The resulting object is immutable and only exposes
 * these values.
 */
package norterex;

import com.sun.jna.Native;
import com.sun.jna.Platform;
import com.sun.jna.platform.mac.IOKit;
import com.sun.jna.platform.win32.Advapi32Util;
import com.sun.jna.platform.win32.Win32Exception;
import com.sun.jna.platform.win32.WinReg;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class VirtualMachineDetector {
  private static final Logger log = LoggerFactory.getLogger("sc.vmType");

  private final @NotNull RawVmInfo rawInfo;
  private final @NotNull VirtualMachineType type;
  private final @NotNull VmMatchKind matchKind;

  /**
   * In addition to detecting, exceptions are <b>logged</b> if any occur.
   * Be aware that this method is not suitable to be called on an EDT.
   * <br><br>
   * Detections:
   * <ul>
   *   <li>VirtualBox: Manufacturer: <b>innotek GmbH</b> Name: <b>VirtualBox</b><br>
   *   <li>VMWare:     Manufacturer: <b>VMware, Inc.</b>  Name: <b>VMWare*</b><br>
   *   <li>Parallels:  Manufacturer: <b>Parallels Software International Inc.</b>  Name: <b>Parallels Virtual Platform</b><br>
   *   <li>Hyper-V:    Manufacturer: <b>Microsoft Corporation</b>  Name: <b>Virtual Machine</b><br>
   * </ul>
   */
  public static @NotNull VirtualMachineDetector detect() {
    var rawInfo = readRawInfo();
    var typeMatch = classify(rawInfo);
    // classify's pair holds the VirtualMachineType first and the VmMatchKind second; the casts
    // rely on that order.
    return new VirtualMachineDetector(rawInfo, (VirtualMachineType) typeMatch.first, (VmMatchKind) typeMatch.second);
  }

  private VirtualMachineDetector(@NotNull RawVmInfo rawInfo, @NotNull VirtualMachineType type, @NotNull VmMatchKind matchKind) {
    this.rawInfo = rawInfo;
    this.type = type;
    this.matchKind = matchKind;
  }

  public @NotNull String getManufacturer() {
    return rawInfo.manufacturer;
  }

  public @NotNull String getProductName() {
    return rawInfo.productName;
  }

  public @NotNull String getBiosVersion() {
    return rawInfo.biosVersion;
  }

  public @NotNull VirtualMachineType getType() {
    return type;
  }

  public @NotNull VmMatchKind getMatchKind() {
    return matchKind;
  }

  private static @NotNull ApiPair classify(@NotNull RawVmInfo rawInfo) {
    // These checks come before the firmware strings and report the regular kind.
    if (OsUtil.isWsl()) return new ApiPair(VirtualMachineType.wsl, VmMatchKind.regular);
    if (OsUtil.isWindows() && isWindowsSandbox()) return new ApiPair(VirtualMachineType.windowsSandbox, VmMatchKind.regular);

    var manufacturer = rawInfo.manufacturer;
    var productName = rawInfo.productName;
    var typeByManufacturer = typeFromManufacturer(manufacturer);
    var typeByProductName = typeFromProductName(productName);
    // At most one side matched. For example, manufacturer "Microsoft Corporation" with an unlisted
    // product name gives windowsHyperV with the manufacturer kind.
    if (typeByManufacturer == null || typeByProductName == null) {
      return typeByManufacturer != null
        ? new ApiPair(typeByManufacturer, VmMatchKind.manufacturer)
        : typeByProductName != null ? new ApiPair(typeByProductName, VmMatchKind.name)
                                    : new ApiPair(VirtualMachineType.none, VmMatchKind.regular);
    } // else: both matched
    // Both sides matched; if they differ, the manufacturer wins. For example, "innotek GmbH" with
    // "Virtual Machine" gives virtualBox, conflicting.
    return typeByManufacturer != typeByProductName ? new ApiPair(typeByManufacturer, VmMatchKind.conflicting)
                                                   : new ApiPair(typeByManufacturer, VmMatchKind.regular);
  }

  // Windows Sandbox is recognized by the volume holding its Windows directory.
  private static boolean isWindowsSandbox() {
    // Compared as whole strings against the full volume name; the empty string returned for
    // "0000-0000" names matches neither entry.
    Set<String> sandboxVolumeNames = Set.of(
      "\\\\?\\Volume{26bd1136-55fe-4fe0-b00b-ed93ab0a1270}\\",
      "\\\\?\\Volume{53ebea8c-a069-4a67-b3e0-ad94e7e433ee}\\"
    );

    // Null when not on Windows or when the name can't be read.
    String volume = SystemEnvironment.getWindowsVolumeGuid();
    return volume != null && sandboxVolumeNames.contains(volume);
  }

  private static @NotNull RawVmInfo readRawInfo() {
    // On any other platform, the placeholders match no table entry, so classify returns none
    // unless WSL applies.
    if      (Platform.isWindows()) return readWindowsInfo();
    else if (Platform.isLinux())   return readLinuxInfo();
    else if (Platform.isMac())     return readMacInfo();
    else                           return new RawVmInfo("<missing>", "<missing>", "<missing>");
  }

  /** @return {@link VirtualMachineType} for the given `manufacturer` or null if none applies. */
  private static @Nullable VirtualMachineType typeFromManufacturer(@NotNull String manufacturer) {
    // Exact, case-sensitive comparison of the whole string.
    return switch (manufacturer) {
      case "innotek GmbH"                       -> VirtualMachineType.virtualBox;
      case "VMware, Inc."                       -> VirtualMachineType.vmware;
      case "Parallels Software International Inc." -> VirtualMachineType.parallels;
      case "Microsoft Corporation" -> VirtualMachineType.windowsHyperV;
      default -> null;
    };
  }

  /** @return {@link VirtualMachineType} for the given `productName` or null if none applies. */
  private static @Nullable VirtualMachineType typeFromProductName(@NotNull String productName) {
    if (productName.equals("VirtualBox"))                           return VirtualMachineType.virtualBox;
    // The only prefix test here; the other names must match the whole string, case included.
    if (productName.startsWith("VMWare"))                           return VirtualMachineType.vmware;
    if (productName.equals("Parallels Virtual Platform"))           return VirtualMachineType.parallels;
    if (productName.equals("Virtual Machine"))                      return VirtualMachineType.windowsHyperV;
    return null;
  }

  private static RawVmInfo readWindowsInfo() {
    // All three values come from one key. RawVmInfo takes biosVersion, manufacturer and
    // productName in that order.
    String biosVersion = readRegistryString(WinReg.HKEY_LOCAL_MACHINE, "SYSTEM\\CurrentControlSet\\Control\\SystemInformation", "BIOSVersion");
    String manufacturer = readRegistryString(WinReg.HKEY_LOCAL_MACHINE,"SYSTEM\\CurrentControlSet\\Control\\SystemInformation", "SystemManufacturer");
    String productName = readRegistryString(WinReg.HKEY_LOCAL_MACHINE, "SYSTEM\\CurrentControlSet\\Control\\SystemInformation", "SystemProductName");

    return new RawVmInfo(biosVersion, manufacturer, productName);
  }

  private static RawVmInfo readLinuxInfo() {
    // relies on sysfs
    String biosVersion = readFileTrimmed("/sys/devices/virtual/dmi/id/bios_version");
    // On Linux the BIOS vendor serves as the manufacturer and the board name as the product name.
    String manufacturer = readFileTrimmed("/sys/devices/virtual/dmi/id/bios_vendor");
    String productName = readFileTrimmed("/sys/devices/virtual/dmi/id/board_name");
    
    return new RawVmInfo(biosVersion, manufacturer, productName);
  }

  private static RawVmInfo readMacInfo() {
    try {
      // "?" remains for any node that IORegistryEntryFromPath does not return.
      String biosVersion = "?";
      String manufacturer = "?";
      String productName = "?";
      var ioKit = Native.load("IOKit", IOKitLibrary.class);

      // The device-tree root holds the manufacturer and product-name properties.
      var deviceTreeNode = ioKit.IORegistryEntryFromPath(IOKitLibrary.kIOMasterPortDefault, "IODeviceTree:/");
      if (deviceTreeNode != null) {
        manufacturer = readProperty(deviceTreeNode, "manufacturer");
        productName = readProperty(deviceTreeNode, "product-name");
        // Released once both properties have been read.
        deviceTreeNode.release();
      }

      // The rom node's version property serves as the BIOS version.
      var romNode = ioKit.IORegistryEntryFromPath(IOKitLibrary.kIOMasterPortDefault, "IODeviceTree:/rom");
      if (romNode != null) {
        biosVersion = readProperty(romNode, "version");
        romNode.release();
      }

      return new RawVmInfo(biosVersion, manufacturer, productName);
    }
    catch (Throwable e) {
      log.error(e.getMessage(), e);
      return new RawVmInfo("<exception>", "<exception>", "<exception>");
    }
  }

  private static String readProperty(IOKit.IORegistryEntry node, String propertyName) {
    try {
      var bytes        = node.getByteArrayProperty(propertyName);
      if (bytes == null)       return "<missing>";
      if (bytes.length == 0)   return "";
      // Drops at most one trailing zero byte: bytes 'A','B',0 give "AB".
      int validLength = bytes[bytes.length - 1] == 0 ? bytes.length - 1 // strip last null-termination character
                                                     : bytes.length;

      return new String(bytes, 0, validLength, StandardCharsets.UTF_8);
    }
    catch (ClassCastException e) {
      return "<bad_format>";
    }
    catch (Throwable e) {
      log.error(e.getMessage(), e);
      return "<exception>";
    }
  }

  private static String readRegistryString(WinReg.HKEY hkey, String keyPath, String valueName) {
    try {
      return Advapi32Util.registryGetStringValue(hkey, keyPath, valueName);
    }
    catch (Win32Exception e) {
      return "<missing>";
    }
  }

  private static String readFileTrimmed(String path) {
    try {
      // trim removes the trailing newline that sysfs files end with.
      return Files.readString(Paths.get(path), StandardCharsets.UTF_8).trim();
    }
    catch (IOException e) {
      return "<missing>";
    }
  }
}
