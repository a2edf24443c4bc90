/*
 * Upgrade listener that reports itself as automatic, defers the expiry check to the product
 * license, and installs a new version using an installer built on the given executor. upgrade
 * returns true on success. An UpgradeException is logged to the startup logger, shown in an error
 * dialog tied to errorNotifier, and turned into a false return.
 */
package com.miratra.norterex;

import java.util.Date;
import java.util.concurrent.Executor;

import org.jetbrains.annotations.NotNull;

import norterex.BuildResources;
import norterex.Dialogs;
import norterex.LoggerFactory;
import norterex.ProductLicense;
import norterex.ProgressReporter;
import norterex.UiContext;
import norterex.UpgradeException;
import norterex.UpgradeInstaller;
import norterex.UpgradeListener;

class UpgradeCheckHandler implements UpgradeListener {
  final ProductLicense releaseService;
  final Executor executor;

  final UiContext errorNotifier;

  UpgradeCheckHandler(ProductLicense releaseService, Executor executor, UiContext errorNotifier) {
    this.releaseService = releaseService;
    this.executor = executor;

    this.errorNotifier = errorNotifier;
  }

  @Override
  public boolean isAutomatic() {
    return true;
  }

  @Override
  public boolean isExpired(@NotNull String minBuild, @NotNull Date expiredAt) {
    // Only expiredAt is passed on; minBuild does not take part in the check.
    return releaseService.isExpired(expiredAt);
  }

  @Override
  public boolean upgrade(@NotNull String feed, @NotNull String version, int state, @NotNull ProgressReporter progress) {
    // A fresh installer is created on each call, so no installer state carries over between
    // upgrades.
    UpgradeInstaller installer = new UpgradeInstaller(executor);

    try {
      installer.install(BuildResources.getInstance(), state, version, progress);
      return true;
    } catch (UpgradeException e) {
      LoggerFactory.getLogger("norterex.startup").error(e.getMessage(), e);

      Dialogs.showError(
          "sgApplicationUpgradeError",
          "Upgrade",
          e.getMessage(),
          e.getDetails(),
          true,
          errorNotifier
      );

      return false;
    }
  }
}
