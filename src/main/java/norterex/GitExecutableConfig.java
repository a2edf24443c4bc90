/*
 * Keeps the chosen Git executable, a most-recently-used list of alternative executables and two
 * boolean options in a SettingsStore, writing executable and list changes straight back to it. The
 * constructor loads the newer keys and, when they hold nothing, moves values over from older
 * gitExe keys. Changing the executable pushes the previous one to the front of the alternatives
 * and clears GitClient's version cache. Only the first maxCount alternatives are persisted, while
 * the in-memory list may grow longer.
 */
package norterex;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class GitExecutableConfig implements GitSettings {
        private final BooleanSetting useSystemGitFlowOption;
        private final BooleanSetting useOwnCredentialHelperOption;
        private final List<Path> alternatives;
        private final int maxCount;
        private final SettingsStore config;
        @Nullable
        private Path executable;

        /**
         * Looks for git/bin/git, with .exe appended on Windows, under the license's bundle
         * directory, and returns null unless that path is a regular file.
         */
        public static @Nullable Path findBundledGit(@NotNull LicenseInfo license) {
            String executableName = "git/bin/git";
            if (OsUtil.isWindows()) {
                executableName = executableName + ".exe";
            }

            Path path = license.getBundleDirectory().resolve(executableName);
            return Files.isRegularFile(path) ? path : null;
        }

        public GitExecutableConfig(@NotNull SettingsStore settings) {
            this.alternatives = new ArrayList();
            this.config = settings;
            SettingsHelper.loadList(settings, "alternatives", this.alternatives);
            this.executable = SettingsHelper.loadPath("executable", settings);
            String oldPathKey = "gitExe";
            // The limit comes from maxCount, else the older gitExe.maxCount, else 3, and is
            // clamped to at least 1 before being written back; for example a stored
            // gitExe.maxCount of 0 yields 1.
            this.maxCount = Math.max(1, settings.getInt("maxCount", settings.getInt("gitExe.maxCount", 3)));
            settings.putInt("maxCount", this.maxCount);
            // Migration runs only when neither the alternatives nor the executable were found
            // under the newer keys; it copies the legacy values over and removes the legacy keys.
            if (this.alternatives.isEmpty() && this.executable == null) {
                settings.remove("gitExe.maxCount");
                this.executable = SettingsHelper.loadPath("gitExe", settings);
                SettingsHelper.savePath("executable", this.executable, settings);
                settings.remove("gitExe");
                settings.remove("gitExe.absolute");
                int count = settings.getInt("gitExe.count", 0);

                for (int i = 0; i < count; ++i) {
                    Path path = SettingsHelper.loadPath("gitExe." + i, settings);
                    // Entries that load as null are skipped, but their keys are removed either
                    // way.
                    if (path != null) {
                        this.alternatives.add(path);
                    }

                    settings.remove("gitExe." + i);
                }

                settings.remove("gitExe.count");
                this.saveAlternatives();
            }

            this.useSystemGitFlowOption = new BooleanSetting("useSystemGitFlow", false, settings);
            this.useOwnCredentialHelperOption = new BooleanSetting("useOwnCredentialHelper", false, settings);
        }

        public boolean isUseSystemGit() {
            return this.useSystemGitFlowOption.get();
        }

        public void setUseSystemGit(boolean useSystemGit) {
            this.useSystemGitFlowOption.set(useSystemGit);
        }

        public @Nullable Path getExecutable() {
            return this.executable;
        }

        public void setExecutable(@Nullable Path executable) {
            // Nothing happens when the path is unchanged; otherwise the outgoing executable, if
            // any, becomes the first alternative, so switching back and forth keeps both paths at
            // the head of the list.
            if (!Objects.equals(this.executable, executable)) {
                if (this.executable != null) {
                    this.moveToFront(this.executable);
                    this.saveAlternatives();
                }

                this.executable = executable;
                this.invalidateCache();
                SettingsHelper.savePath("executable", executable, this.config);
            }
        }

        public List<Path> getAlternatives() {
            return Collections.unmodifiableList(this.alternatives);
        }

        /**
         * Returns a fresh list in most-recent order, without the current executable and without
         * paths that no longer exist on disk.
         */
        public List<Path> getExistingAlternatives() {
            List<Path> result = new ArrayList(this.alternatives.size());

            for (Path alternative : this.alternatives) {
                if (!alternative.equals(this.executable) && Files.exists(alternative)) {
                    result.add(alternative);
                }
            }

            return result;
        }

        public void promoteAlternatives(List<Path> alternatives) {
            // Each path is moved to the front in turn, so the last one given ends up first:
            // alternatives a, b, c promoted with c, b become b, c, a.
            for (Path alt : alternatives) {
                this.moveToFront(alt);
            }

            this.saveAlternatives();
        }

        /** The prefixes of the git-flow branch kinds for repositories whose configuration names none. */
        public @NotNull SettingsStore getBranchSettings() {
            return this.config.getSection("branchPrefixes");
        }

        public boolean isOwnCredentialHelper() {
            return this.useOwnCredentialHelperOption.get();
        }

        public void setOwnCredentialHelper(boolean ownCredentialHelper) {
            this.useOwnCredentialHelperOption.set(ownCredentialHelper);
        }

        private void invalidateCache() {
            GitClient.clearVersionCache();
        }

        private void moveToFront(Path path) {
            // Removing first keeps each path in the list once; a path not yet present is simply
            // added.
            this.alternatives.remove(path);
            this.alternatives.addFirst(path);
        }

        private void saveAlternatives() {

            // Saves a view of the first maxCount entries; with maxCount 3 and five entries, only
            // the first three are stored.
            SettingsHelper.saveList("alternatives", this.alternatives.subList(0, Math.min(this.alternatives.size(), this.maxCount)), this.config);
        }
    }
