/*
 * Supplies tracing configuration: bug and crash report URLs read from license settings by key with
 * built-in defaults, the license context singleton, and the executor passed at construction.
 * isTraceEnabled returns false unconditionally.
 */
package com.miratra.norterex;

import java.util.concurrent.Executor;

import org.jetbrains.annotations.NotNull;

import norterex.BuildInfo2;
import norterex.LicenseContext;
import norterex.LicenseSettings;
import norterex.TraceConfig;

class TraceEndpoints implements TraceConfig {
  final Executor executor;

  TraceEndpoints(NorteRexMain norteRex, Executor executor) {
    this.executor = executor;
  }

  @Override
  public @NotNull String getBugTraceUrl() {
    return LicenseSettings.getString("bug.trace.url", "https://api.vendor.example/api/bugstat/norterex");
  }

  @Override
  public @NotNull String getCrashTraceUrl() {
    return LicenseSettings.getString("crash.trace.url", "https://api.vendor.example/api/crashtrace/norterex");
  }

  @Override
  public boolean isTraceEnabled() {
    return false;
  }

  @Override
  public @NotNull LicenseContext getLicenseContext() {
    return BuildInfo2.getInstance();
  }

  @Override
  public @NotNull Executor getExecutor() {
    return executor;
  }
}
