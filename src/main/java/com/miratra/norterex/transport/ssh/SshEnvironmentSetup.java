/*
 * Environment extension for Git runs with an external SSH client. It sets the shared script
 * environment and decides whether Git's SSH goes through one of the application's wrapper scripts.
 * On macOS with a known install path and no SSH_ASKPASS in the environment, it only adds an
 * askpass script and returns. Otherwise it picks the plink script when GIT_SSH names plink on
 * Windows, or the ssh script when the useSshScript property is on, and it records the client in
 * GIT_SSH_orig. fillConfig sets the plink variant for the same plink case, and the other hooks do
 * nothing.
 */
package com.miratra.norterex.transport.ssh;

import com.miratra.q.core.prop.QBooleanProperty;

import java.nio.file.Path;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import norterex.OsUtil;
import norterex.NioFiles;
import norterex.CommandSettings;
import norterex.CancelToken;
import norterex.LicenseInfo;
import norterex.ScriptEnvironmentExtension;
import norterex.GitEnvironmentExtension;
import norterex.GitCommandState;

public final class SshEnvironmentSetup implements GitEnvironmentExtension {

  private static final QBooleanProperty useSshScriptProp = new UseSshScriptProperty();

  private final LicenseInfo context;

  public SshEnvironmentSetup(@NotNull final LicenseInfo context) {
    this.context = context;
  }

  @Override
  public void fillEnvironment(@NotNull final Map map) {
    ScriptEnvironmentExtension.putCommonEnvironment(this.context, map);

    if (OsUtil.isMacOS()) {
      Path path = this.context.getInstallationPath();
      if (path != null) {
        String key = "SSH_ASKPASS";
        String value = System.getenv(key);
        if (value == null) {
          map.put(key, NioFiles.toPathString(path.resolve("Contents/Resources/ssh-askpass.sh")));
          // This early return skips both GIT_SSH and GIT_SSH_orig.
          return;
        }
      }
    }

    String gitSsh = System.getenv("GIT_SSH");
    if (gitSsh == null) {
      gitSsh = "ssh";
    }
    if( isPlinkVariant(gitSsh)) {
      // A name ending in plink gets ".exe" appended, e.g. C:\tools\plink becomes
      // C:\tools\plink.exe; "plink.exe" is left as is.
      if( gitSsh.toLowerCase(Locale.US).endsWith( "plink")){
        gitSsh+=".exe";
      }
      map.put("GIT_SSH", ScriptEnvironmentExtension.getScriptPath("plink"));
    }
    else if( useSshScriptProp.getValue( !OsUtil.isLinux())) {
      map.put("GIT_SSH", ScriptEnvironmentExtension.getScriptPath("ssh"));
    }
    // Set on every path that gets this far, even when GIT_SSH is not replaced; it is "ssh" when
    // GIT_SSH is unset.
    map.put("GIT_SSH_orig", gitSsh);
  }

  @Override
  public void fillConfig(@NotNull final Map map) {
    if( isPlinkVariant(System.getenv("GIT_SSH"))) {
      // Git's plink variant passes PuTTY-style options, e.g. -P for the port.
      map.put("ssh.variant", List.of("plink"));
    }
  }

  @Override
  @NotNull
  public CancelToken wrapCancelToken(@NotNull final CancelToken token) {
    // Returned unchanged, since this extension holds no session to cancel.
    return token;
  }

  @Override
  public boolean isInUse() {
    return false;
  }

  @Override
  public void onFinished(@NotNull final GitCommandState state) {
  }

  @Override
  public void adjustCommandLine(@NotNull final List list, final Path path, @NotNull final CommandSettings settings) {
  }

  @Override
  public void dispose() {
  }

  /**
   * True only on Windows when the file-name part is plink or plink.exe in any letter case, e.g.
   * C:\PuTTY\PLINK.EXE. A null path or null file name gives false.
   */
  private boolean isPlinkVariant(final @Nullable String gitSsh) {
    if( gitSsh == null || !OsUtil.isWindows()){
      // only affects Windows
      return false;
    }

    final Path gitSshPath = NioFiles.toPath(gitSsh);
    if( gitSshPath == null ){
      return false;
    }
    final Path fileNamePath = gitSshPath.getFileName();
    if( fileNamePath == null){
      return false;
    }
    final String fileName = fileNamePath.toString().toLowerCase(Locale.ROOT);
    return ( fileName.equals("plink") || fileName.equals("plink.exe"));
  }
}
