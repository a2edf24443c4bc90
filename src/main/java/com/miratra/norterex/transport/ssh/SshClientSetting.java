package com.miratra.norterex.transport.ssh;

import java.nio.file.Files;

import norterex.AppDirectories;
import norterex.BooleanSetting;
import norterex.SettingsStore;

public final class SshClientSetting {

  private final BooleanSetting setting;

  public SshClientSetting(final SettingsStore settings) {
    // the own SSH client is the default as long as the file does not exist
    final boolean defaultValue = !Files.exists(AppDirectories.getSettingsFile());

    this.setting = new BooleanSetting("useOwnSshClient", defaultValue, settings);
  }

  public boolean isEnabled() {
    return setting.get();
  }

  public void setEnabled(boolean value) {
    setting.set(value);
  }
}
