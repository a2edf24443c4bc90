/*
 * Checks the configured Git executable after start. It detects the version, records it in the
 * usage statistics, and compares it with GitMinimumVersions.REQUIRED. Only when the version is
 * known and not below that minimum does it log the path and dismiss the optional notice it was
 * given.
 */
package com.miratra.norterex;

import java.nio.file.Path;
import java.util.concurrent.Executor;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import norterex.ActionItem;
import norterex.ActionManager;
import norterex.GitClient;
import norterex.GitExecutableConfig;
import norterex.GitMinimumVersions;
import norterex.GitSetupHook;
import norterex.LicenseInfo;
import norterex.Logger;
import norterex.UsageStats;

/**
 * Checks the configured Git executable after start: its version must not be below the required one.
 */
final class GitSetupTask implements Runnable {
	private final Path gitPath;
	private final Executor executor;
	@Nullable
	private final ActionItem notice;
	private final Logger logger;
	private final UsageStats usageStats;

	GitSetupTask(final NorteRexMain norteRex, @NotNull final Path gitPath, @NotNull final Executor executor, @Nullable final ActionItem notice,
				 @NotNull final ActionManager actionManager, @NotNull final Logger logger, @Nullable final GitSetupHook setupHook,
				 @NotNull final LicenseInfo licenseInfo, @NotNull final GitExecutableConfig gitConfig, @NotNull final UsageStats usageStats) {
		this.gitPath = gitPath;
		this.executor = executor;
		this.notice = notice;
		this.logger = logger;
		this.usageStats = usageStats;
	}

	@Override
	public void run() {
		// detectVersion runs on the given executor. A null result means no version could be read.
		final String version = GitClient.detectVersion(gitPath, executor);
		if (version == null) {
			logger.warn("could not determine the version of " + gitPath);
			// An unknown version is counted under the fixed key "git.version.unknown" and leaves
			// the notice as it is.
			usageStats.recordInvocation("git.version.unknown");
			return;
		}

		// Known versions are counted per value. For example, version "2.39.0" is recorded as
		// "git.version.2.39.0".
		usageStats.recordInvocation("git.version." + version);
		// A version below the minimum is only logged, and the notice stays visible.
		if (GitClient.isVersionLessThan(version, GitMinimumVersions.REQUIRED)) {
			logger.warn("Git " + version + " is older than the required version " + GitMinimumVersions.REQUIRED);
			return;
		}

		logger.info("using Git " + version + " from " + gitPath);
		if (notice != null) {
			notice.setDismissed(true);
		}
	}
}
