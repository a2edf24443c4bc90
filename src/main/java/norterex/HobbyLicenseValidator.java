/*
 * Decides whether a repository may be opened under a Hobby-Use license, and shows a dialog and
 * cancels the open if it may not. The entry point update runs checkLicense under a per-instance
 * lock. checkLicense first accepts a remote that has a certificate whose commit is close enough to
 * HEAD. Otherwise it accepts a repository whose history has few distinct authors, or else asks to
 * certify the public remotes, writes certificate files, and checks them again. Certificates are
 * cached as files under cacheDirectory, in one subdirectory per remote named by the SHA-1 hex of
 * the remote string. A static PathRegistry shared by instances from create remembers accepted root
 * directories and remotes whose certification failed.
 */
package norterex;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.URI;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.NoSuchFileException;
import java.nio.file.NotDirectoryException;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.function.BiFunction;
import java.util.function.Consumer;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Private repository check for the "Hobby-Use"-License.
 * <p>
 * Repositories may only be opened with a "Hobby-Use"-license if they are single-author repositories or if their remote URLs
 * could be certified as public.
 */
class HobbyLicenseValidator implements Updater {

    /**
     * Logger for every step of the check; certification progress and failures are logged at info
     * level.
     */
    private static final Logger LOG = LoggerFactory.getLogger("norterex.license");

    /**
     * When false, checkUserCount rejects every repository before counting authors, so only
     * certified public remotes can pass.
     */
    private static final boolean privateRepositoriesAllowed = LicenseSettings.readBoolean(
            "hobbyLicenseCheck.privateRepositoriesAllowed",
            true
    );
    /** True: The confirmation before transferring the remote URLs is skipped. */
    private static final com.miratra.q.core.prop.BooleanProp privateLicenseProperty =
            new HobbySkipPublicCheckProp();
    /**
     * Matched exactly against the scheme returned by Location, so the comparison is
     * case-sensitive.
     */
    private static final Set publicSchemes = Set.of("https", "http", "git", "ssh");

    /**
     * Shared by every validator built through create, so an accepted root path or a rejected
     * remote recorded here affects them all for the life of the process.
     */
    private static final PathRegistry defaultCertificateFactory = new PathRegistry();

    /**
     * Number of commits that may have been pushed before a certificate was created.
     */
    private static final int safetyMargin = Math.min(10, LicenseSettings.readInt(
            "hobbyLicenseCheck.safetyMargin", 0, 10, 10
    ));
    /**
     * Number of commits that are still allowed without requiring a certificate.
     */
    private static final int tolerance = Math.min(100, LicenseSettings.readInt(
            "hobbyLicenseCheck.tolerance", 0, 100, 100
    ));
    /**
     * Range from which certificates can be used.
     */
    private static final int certifyRange = Math.min(50, LicenseSettings.readInt(
            "hobbyLicenseCheck.certifyRange", 0, 50, 50
    ));

    /**
     * Guards update so that concurrent updates on one instance never share the sha1Digest field or
     * interleave certificate file writes.
     */
    private final Object lock;
    private final LicenseInfo2 licenseInfo;
    /**
     * Root under which remoteDirectory places one hashed subdirectory per remote holding its
     * certificate files.
     */
    @NotNull
    private final Path cacheDirectory;
    @NotNull
    private final BuildInfo2 repositoryContext;
    @NotNull
    private final UsageStats usageTracker;
    /**
     * Holds accepted repository roots (containsPath/addPath) and remotes that failed certification
     * (containsRef/addRef).
     */
    @NotNull
    private final PathRegistry certificateFactory;
    @NotNull
    private final ProgressMonitor progressMonitor;

    /**
     * Passed to every LicenseDialog and OpenSourceConfirmPage that this class creates.
     */
    private final UiContext errorReporter;
    /**
     * A MessageDigest keeps internal state, so this single instance is only used from
     * remoteDirectory, which runs under lock.
     */
    private final MessageDigest sha1Digest;

    /**
     * Wires the validator to the static defaultCertificateFactory, so all validators made here see
     * the same accepted paths and rejected remotes.
     */
    public static HobbyLicenseValidator create(@NotNull final LicenseInfo2 licenseInfo,
                                               @NotNull final Path cacheDirectory,
                                               @NotNull final BuildInfo2 repositoryContext,
                                               @NotNull final UsageStats usageTracker,
                                               final ProgressMonitor progressMonitor,
                                               @NotNull final UiContext errorReporter) {
        return new HobbyLicenseValidator(
                licenseInfo,
                cacheDirectory,
                repositoryContext,
                usageTracker,
                defaultCertificateFactory,
                progressMonitor,
                errorReporter
        );
    }

    @NotNull
    static Location normalizeRemote(@NotNull final Path path, @NotNull final Location remote)
            throws RepositoryException {
        final String scheme = StringUtil.nullIfEmpty(remote.getScheme());
        final String userinfo = remote.getUserInfo();
        // The host is read before the branch, because both the rebuild and the scp-like test need
        // it.
        final String host = remote.getHost(false);
        // Known schemes are accepted; a user info is stripped.
        if (scheme != null && publicSchemes.contains(scheme)) {
            if (userinfo != null) {
                // Rebuilds the location with null user info so credentials or user names are never
                // stored in certificates or shown in dialogs.
                return Location.create(
                        scheme,
                        null,
                        host,
                        remote.getPath(false),
                        false
                );
            }
            return remote;
        }

        // scp-like URLs are accepted if their user info contains no password
        if (scheme == null && !remote.isLocal() && host != null && userinfo != null && !userinfo.contains(":")) {
            return remote;
        }

        // indexRemotes lets this propagate, which makes the whole remote map unusable for one
        // non-public remote.
        throw new RepositoryException(path, remote, null, "The remote does not point to a public repository.");
    }

    private HobbyLicenseValidator(@NotNull final LicenseInfo2 licenseInfo,
                                  @NotNull final Path cacheDirectory,
                                  @NotNull final BuildInfo2 repositoryContext,
                                  @NotNull final UsageStats usageTracker,
                                  @NotNull final PathRegistry certificateFactory,
                                  @NotNull final ProgressMonitor progressMonitor,
                                  @NotNull final UiContext errorReporter) {
        // A private lock object, so outside code that synchronizes on this validator cannot block
        // update.
        this.lock = new Object();
        this.licenseInfo = licenseInfo;
        this.cacheDirectory = cacheDirectory;
        this.repositoryContext = repositoryContext;
        this.usageTracker = usageTracker;
        this.certificateFactory = certificateFactory;
        this.progressMonitor = progressMonitor;
        this.errorReporter = errorReporter;
        this.sha1Digest = createSha1Digest();
    }

    @Override
    public void update(@NotNull final Set remotes,
                       @NotNull final RemoteInfo remoteInfo,
                       @NotNull final Changes changes,
                       @NotNull final CacheWalker cacheWalker,
                       @NotNull final CommitNetBuilder netBuilder)
            throws GitException {
        // Certification may resolve host names and walk commit history, and the error dialog is
        // shown with invokeAndWait, so this must run off the UI thread.
        UiThread.assertNotUiThread();

        synchronized (lock) {
            try {
                checkLicense(
                        remotes,
                        netBuilder,
                        remoteInfo,
                        changes,
                        cacheWalker
                );
            } catch (RepositoryException exception) {
                final String title;
                final String message;
                final boolean purchase;

                // A non-null details field means the exception already carries its own title and
                // explanation, as with the HEAD-too-far case in checkLicense, so no generic text
                // is built.
                if (exception.details != null) {
                    title = exception.details;
                    message = exception.getMessage();
                    purchase = exception.fatal;
                } else {
                    // Builds a generic message from the repository path, the remote if one is
                    // attached, and the exception text, each separated by blank lines.
                    final StringBuilder sb = new StringBuilder();
                    sb.append(
                            "Please consider to purchase a commercial license." +
                                    " Your NorteRex Hobby-Use license is not sufficient to open the repository:\n\n"
                    );
                    sb.append(exception.path);
                    if (exception.ref != null) {
                        sb.append("\n\n");
                        sb.append("Remote:");
                        sb.append("\n\n");
                        sb.append(exception.ref.toString());
                    }
                    sb.append("\n\n");
                    sb.append(exception.getMessage());

                    title = "Can't open this repository.";
                    purchase = exception.fatal;
                    message = sb.toString();
                }

                // Blocks until the dialog has been created on the UI thread. The purchase action
                // is added only for exceptions marked fatal, such as the too-many-users case.
                UiRunner.invokeAndWait(() -> {
                    final LicenseDialog dialog = LicenseDialog.create(
                            "sgHobbyLicensePublicRepositoryValidationFailure",
                            "Hobby-Use License",
                            title,
                            message,
                            false,
                            errorReporter
                    );

                    if (purchase) {
                        dialog.addAction(
                                new DialogOptions(false, true, false),
                                new PurchaseAction()
                        );
                    }

                    return dialog;
                });
                // Aborting the open is signalled by CancelledException after the user has seen the
                // reason, so callers do not report a second error.
                throw new CancelledException();
            }
        }
    }

    /**
     * Returns normally when the repository may be opened and throws RepositoryException otherwise.
     * The order is: valid certificate near HEAD, then the cached or fresh single-author check,
     * then certification of public remotes followed by revalidation.
     */
    private void checkLicense(@NotNull final Set remotes,
                              @NotNull final CommitNetBuilder netBuilder,
                              @NotNull final RemoteInfo remoteInfo,
                              @NotNull final Changes changes,
                              @NotNull final CacheWalker cacheWalker)
            throws RepositoryException, GitException {
        // Every other license kind passes without any check.
        if (licenseInfo.getLicense().getType() != LicenseKind.hobby) {
            return;
        }

        final Repository2 repository = changes.getRepository();
        final Path rootDir = repository.getRootDir();
        final ObjectIdFactory refMap = repository.getRefMap();

        final String key = licenseInfo.getLicense().getKey();
        // A certificate is created with this key, so the check cannot go on without it.
        if (key == null) {
            throw new RepositoryException(rootDir, null, null, "Invalid license");
        }

        Map<Location, RefStorage> remoteMap = null;
        // remoteMap stays null when any remote is not public, and then only the single-author
        // check can let the repository open.
        try {
            remoteMap = indexRemotes(rootDir, remoteInfo);
        } catch (RepositoryException exception) {
            /* If a remote does not point to a public repository, we move on to the validation against
               single-author repositories. */
        }

        // first holds the remotes without a valid certificate and second whether any remote has
        // one; a null value later means certificates were never checked.
        ApiPair certificateResult = null;
        if (remoteMap != null && remoteMap.size() > 0) {
            try {
                certificateResult = validateCertificates(
                        remoteMap.keySet(),
                        netBuilder,
                        cacheWalker,
                        changes,
                        refMap
                );
                // A single certified remote near HEAD is enough, even if other remotes have no
                // certificate.
                if ((Boolean) certificateResult.second) {
                    // We have a remote URL that has a certificate near HEAD.
                    return;
                }
            } catch (GitException e) {
                LOG.info(e.getMessage());
            }
        }

        try {
            // This check is only done once per unique repository path and NorteRex instance.
            if (certificateFactory.containsPath(rootDir)) {
                return;
            }

            LOG.info("Checking '" + rootDir + "' private conditions");
            logUsage("private");
            // The remotes set passed to update is used as the starting commits for the author
            // walk. Success is cached in certificateFactory so later opens of the same root skip
            // the walk.
            checkUserCount(remotes, repository);
            LOG.info("Repository '" + rootDir + "' is considered as private");
            logUsage("private.success");
            certificateFactory.addPath(rootDir);
            return;

        } catch (RepositoryException privateCheckException) {

            LOG.info("Repository '" + rootDir + "' is not considered as private");
            logUsage("private.failure");

            // Here, we already know that we do not fulfill the single author requirements.

            if (
                    certificateResult == null ||
                            ((Set) certificateResult.first).isEmpty()
            ) {
                // If we got here, we do not have any uncertified remote URLs. Throw.
                throw privateCheckException;
            }

            LOG.warn(privateCheckException.getMessage());
            logUsage("public");

            // Only uncertified remotes whose host resolves to an address that is not site-local
            // are certified.
            final Set publicRemotes = filterPublicRemotes(rootDir, (Set) certificateResult.first);
            if (publicRemotes.isEmpty()) {
                logUsage("public.noUrl");
                // No public remotes found. Definitely a private repository.
                throw new RepositoryException(
                        rootDir, null, null, "The repository is not public."
                );
            }

            // Confirmation and the checks below are needed only when some public remote has no
            // certificate file at all; if every one has a file, the code goes straight to
            // recertifying.
            if (!allRemotesCertified(publicRemotes, refMap)) {
                // The license key is hashed and compared with a fixed list; a match ends the check
                // here without certification.
                if (isExemptHost(key)) {
                    // The license key is matched against a list of hashed keys.
                    throw new RepositoryException(
                            rootDir, null, null, "The repository is not public."
                    );
                }

                // Once a certificate was invalidated, this cannot be avoided by adding a new remote URL.
                for (Location remote : (Set<Location>) publicRemotes) {
                    if (certificateFactory.containsRef(remote)) {
                        throw publicCheckFailure(rootDir, remote);
                    }
                }

                // When the property is true the confirmation is skipped and the URLs are certified
                // directly.
                if (!privateLicenseProperty.getValue()) {
                    boolean publicCheckOk = UiRunner.invokeAndWait(() -> {
                        final StringBuilder sb = new StringBuilder();
                        sb.append(
                                "The Hobby-Use license can only be used for single-author or open-source repositories."
                        );
                        sb.append(" The repository at:\n\n");
                        sb.append(rootDir);
                        sb.append("\n\nis no single-author repository. Hence, these remote repositories:\n\n");
                        // Sorted by string form so the dialog lists the remotes in a stable order.
                        for (Location remote : (List<Location>) Lists.sorted(publicRemotes, Comparator.comparing(Location::toString))) {
                            sb.append(remote.toString());
                            sb.append("\n");
                        }
                        sb.append("\nwill be checked by Examplesoft for being public.");
                        return new OpenSourceConfirmPage(
                                this,
                                AbstractDialog.QUESTION,
                                "sgHobbyLicensePublicRepositoryConfirmation",
                                "Hobby-Use License",
                                "NorteRex has to verify public open-source repository.",
                                sb.toString(),
                                "Verify Repository",
                                "Don't Open Repository",
                                false,
                                errorReporter
                        );
                    });

                    // A declined confirmation is logged separately so a refusal can be told apart
                    // from a failed certification.
                    if (!publicCheckOk) {
                        logUsage("public.uploadDenied");
                        throw new RepositoryException(
                                rootDir,
                                null,
                                null,
                                "You have denied to transfer the repository URLs," +
                                        " hence the required confirmation could not be obtained."
                        );
                    }
                }
            }

            // Let's make sure that these are really public.

            try {
                // Only the public remotes are certified, each paired with its remote entry so
                // findPublicCommit can match branches by that entry's user identity.
                certifyRemotes(
                        key,
                        rootDir,
                        mapRemotesToEntries(publicRemotes, remoteMap),
                        netBuilder,
                        cacheWalker,
                        changes,
                        refMap
                );
            } catch (RepositoryException exception) {
                // Every failure in certifyRemotes that names a remote records it, so the check at
                // the loop above refuses that remote on the next attempt.
                if (exception.ref != null) {
                    certificateFactory.addRef(exception.ref);
                }
                logUsage("public.certificate.failed");
                throw exception;
            }

            // Reaching this point requires a non-null certificateResult, which is only set when
            // remoteMap was non-null. Revalidation covers all remotes, because any one near HEAD
            // is enough.
            certificateResult = validateCertificates(
                    remoteMap.keySet(),
                    netBuilder,
                    cacheWalker,
                    changes,
                    refMap
            );
            if (!(Boolean) certificateResult.second) {
                logUsage("public.certificate.invalid");
                // If every public remote now has a certificate file but none is near HEAD, the
                // user is told to push. The details field makes update show this text directly.
                if (allRemotesCertified(publicRemotes, refMap)) {
                    logUsage("public.certificate.invalid.present");
                    throw new RepositoryException(
                            rootDir,
                            null,
                            "Your current HEAD commit is too far from any public commits.",
                            "With the Hobby-Use license your HEAD commit can't diverge too far from known public commits."
                                    + " To continue, please push your commits now and re-open the repository."
                    );
                }
                logUsage("public.certificate.invalid.missing");
                throw new RepositoryException(
                        rootDir,
                        null,
                        null,
                        "Failed to confirm that this repository is public (or your current HEAD commit isn't close"
                                + " enough to a public commit)."
                );
            }
            logUsage("public.success");
        }
    }

    /**
     * Hashes the given string with HashUtils.hashOf and returns true exactly when the result
     * equals one of the listed values; checkLicense passes the license key here.
     */
    private boolean isExemptHost(String part) {
        final String hashedValue = HashUtils.hashOf(part);

        return
                       hashedValue.equals("CtEgDsYemMm") ||
                       hashedValue.equals("HgsVB3BtiR6") ||
                       hashedValue.equals("FGysuC9RlnH") ||
                       hashedValue.equals("FLPsXDsSkzH") ||
                       hashedValue.equals("A3pq5zAKmh8") ||
                       hashedValue.equals("A8gwKWcra8q") ||
                       hashedValue.equals("5r82KuWvQiV") ||
                       hashedValue.equals("3ZCf8DxOhsJ") ||
                       hashedValue.equals("4rqUWIVcWXH") ||
                       hashedValue.equals("5CFTqc3PwDw") ||
                       hashedValue.equals("Ht1JENK2uvd") ||
                       hashedValue.equals("MNOEPMzBOQ7") ||
                       hashedValue.equals("DXxHKgOHmZg") ||
                       hashedValue.equals("IhDZXBwrLww") ||
                       hashedValue.equals("Ltt1b84rFND") ||
                       hashedValue.equals("47X7CtzVu6H") ||
                       hashedValue.equals("JBLYP5dlVLQ") ||
                       hashedValue.equals("JmTpHEGKpGb") ||
                       hashedValue.equals("9Y8QQXHCg8u") ||
                       hashedValue.equals("Ck1ZnI515uh") ||
                       hashedValue.equals("4A6y2ifl4It") ||
                       hashedValue.equals("QN9Rh4SaJJB") ||
                       hashedValue.equals("C3GEBv8R9vf") ||
                       hashedValue.equals("F7BrVNuH2To") ||
                       hashedValue.equals("PxNH7jwha1V") ||
                       hashedValue.equals("F9eDXGLcRdq") ||
                       hashedValue.equals("9BLzSQQrKDO") ||
                       hashedValue.equals("KRt4hbR6ll5") ||
                       hashedValue.equals("2ZZaarCZUab") ||
                       hashedValue.equals("NjaAc4hodwa") ||
                       hashedValue.equals("9Tksvu1S5rq") ||
                       hashedValue.equals("68pC46lKiWk") ||
                       hashedValue.equals("NykMwV2XVKp") ||
                       hashedValue.equals("44EosNDv8HG") ||
                       hashedValue.equals("OUaUZVFqY9Y") ||
                       hashedValue.equals("QNhpetF27sB") ||
                       hashedValue.equals("EQquvpO4LSG") ||
                       hashedValue.equals("8iJlqUOXwJB") ||
                       hashedValue.equals("2weQvpQgQjM") ||
                       hashedValue.equals("Msrqkw7yqTB") ||
                       hashedValue.equals("8hhoYfNDAts") ||
                       hashedValue.equals("J7xiF36apGe") ||
                       hashedValue.equals("BgxU367cQeX") ||
                       hashedValue.equals("4S4T8kFlLjN") ||
                       hashedValue.equals("J6tmy3E4lly") ||
                       hashedValue.equals("JCMXKk3mBr4") ||
                       hashedValue.equals("PtAbX9QXFqV") ||
                       hashedValue.equals("GfKMwpFSi2Z") ||
                       hashedValue.equals("LvjNSiMSJOY") ||
                       hashedValue.equals("J67Js8K4DNS") ||
                       hashedValue.equals("OZYxSJJitFT") ||
                       hashedValue.equals("NEeH1fnGeLK") ||
                       hashedValue.equals("Iu1rQvG4IVB") ||
                       hashedValue.equals("OLvEPBwPT1O") ||
                       hashedValue.equals("LEoKIRdnRc1") ||
                       hashedValue.equals("NO7kZwDNJKh") ||
                       hashedValue.equals("9QylDZXmOJT") ||
                       hashedValue.equals("N7aym7RGjif") ||
                       hashedValue.equals("L6HmkFzPzr2") ||
                       hashedValue.equals("9wXMbVc6bfO") ||
                       hashedValue.equals("8HJMmRC9iVA") ||
                       hashedValue.equals("NMT5qaSvh44") ||
                       hashedValue.equals("E7Ro8xDzrWU") ||
                       hashedValue.equals("4K6cKz8Jod") ||
                       hashedValue.equals("B7YuDxsvcVH") ||
                       hashedValue.equals("vf2efz3GcS") ||
                       hashedValue.equals("9gNLtYp5qa4") ||
                       hashedValue.equals("8431klbV1Ko") ||
                       hashedValue.equals("MMDfXGilzOO") ||
                       hashedValue.equals("IxcyMYhWpZ3") ||
                       hashedValue.equals("Cim5lRjdnvk") ||
                       hashedValue.equals("PSlxrx4GjsE") ||
                       hashedValue.equals("EUjgwyFq2fV") ||
                       hashedValue.equals("JQK5irTpIY5") ||
                       hashedValue.equals("P2aWinGFuga") ||
                       hashedValue.equals("Jvx6IvyRzmN") ||
                       hashedValue.equals("2Qnm2Qydc7X") ||
                       hashedValue.equals("8ptmkRyxmjZ") ||
                       hashedValue.equals("Mpcu4yOjYIX") ||
                       hashedValue.equals("4hnGetvuSBI");
    }

    /**
     * Check if at least one remote contains a valid certificate.
     *
     * @param remotes all remotes to check
     * @return first: The remotes without a valid certificate; second: <code>true</code> if at least one remote with a
     * valid certificate was found.
     */
    private ApiPair validateCertificates(@NotNull final Set remotes,
                                         @NotNull final CommitNetBuilder netBuilder,
                                         @NotNull final CacheWalker cacheWalker,
                                         @NotNull final Changes changes,
                                         @NotNull final ObjectIdFactory refMap)
            throws GitException {
        // With no remotes there is nothing to certify; the empty first set makes checkLicense
        // rethrow the single-author failure.
        if (remotes.isEmpty()) {
            return new ApiPair(Set.of(), false);
        }

        final Date now = new Date();
        // A single store is built for the whole pass and shared by every remote's file reads.
        final CertificateStore store = createCertificateStore(refMap);
        final Set uncertifiedRemotes = new HashSet();
        final Set remotesWithValidCertificate = new HashSet();

        for (Location remote : (Set<Location>) remotes) {
            if (hasValidCertificate(
                    remote,
                    store,
                    now,
                    netBuilder,
                    cacheWalker,
                    changes
            )) {
                remotesWithValidCertificate.add(remote);
            } else {
                uncertifiedRemotes.add(remote);
            }
        }

        // Each remote lands in exactly one of the two sets; the second set is only needed to
        // decide whether at least one remote passed.
        return new ApiPair(uncertifiedRemotes, remotesWithValidCertificate.size() >= 1);
    }

    /**
     * Check if there is a certificate file for every remote.
     */
    private boolean allRemotesCertified(@NotNull final Set remotes, final ObjectIdFactory refMap) throws GitException {
        // Only checks that some readable certificate file exists; expiry and distance to HEAD are
        // not examined here.
        final CertificateStore store = createCertificateStore(refMap);
        for (Location remote : (Set<Location>) remotes) {
            // Returns on the first remote without files, so the order of the set never changes the
            // result.
            if (findCertificateFiles(remote, store).isEmpty()) {
                return false;
            }
        }

        return true;
    }

    private boolean hasValidCertificate(@NotNull final Location remote,
                                        @NotNull final CertificateStore store,
                                        @NotNull final Date now,
                                        @NotNull final CommitNetBuilder netBuilder,
                                        @NotNull final CacheWalker cacheWalker,
                                        @NotNull final Changes changes) throws GitException {
        /*
        Certificates whose expiry date is in the past are deleted. The commits of the remaining certificates must not
        be too far away from the current HEAD.
         */

        final Set ids = new HashSet();

        // Iterates over files found by findCertificateFiles. Expired files are deleted as a side
        // effect, so a later allRemotesCertified may report the remote as uncertified.
        for (
                Map.Entry<CertificateFile, Path> fileEntry :
                ((Map<CertificateFile, Path>) findCertificateFiles(remote, store)).entrySet()
        ) {
            try {
                final Path filePath = fileEntry.getValue();
                final CertificateFile certificateFile = fileEntry.getKey();
                if (certificateFile.getExpiryDate().before(now)) {
                    deleteCertificate(filePath);
                    continue;
                }

                // A file stored under this remote's hashed directory but naming a different URL
                // aborts the whole check instead of being skipped.
                if (!certificateFile.getRemoteUrl().equals(remote.toString())) {
                    throw new GitException("Invalid certificate '" + filePath + "'");
                }

                // Duplicate commit ids from several certificates collapse in this set, so each
                // commit is added to the certifier once.
                ids.add(certificateFile.getCommitId());
            } catch (CertificateIoException e) {
                throw new GitException(e);
            }
        }

        if (ids.isEmpty()) {
            return false;
        }

        // Counts the commits the certifier collects between HEAD and the certified commits. The
        // remote is valid when the count is within safetyMargin + certifyRange + tolerance, for
        // example 160 with values 10, 50 and 100.
        return (Boolean) netBuilder.runWithNet(view -> {
            final ObjectId head = view.getHead();
            // A repository without a resolvable HEAD cannot be measured, so this aborts instead of
            // answering false.
            if (head == null) {
                throw new GitException("Invalid HEAD");
            }

            final CommitCertifier certifier = CommitCertifier.create(cacheWalker, changes);
            certifier.setHead(head);
            ids.forEach((Consumer<ObjectId>) id -> certifier.addCommit(id));

            final List commits = new ArrayList();
            certifier.collect(null, commits, null, null, true, CancelToken.NONE);
            return commits.size() <= safetyMargin + certifyRange + tolerance;
        });
    }

    /**
     * @return Where each key (i.e., certificate file) belongs to the value behind it (i.e., certificate file path).
     */
    private Map findCertificateFiles(@NotNull final Location remote,
                                     @NotNull final CertificateStore store)
            throws GitException {
        // All certificate files of a remote live in one directory derived from its string form, so
        // equal strings share certificates.
        final Path remoteDir = remoteDirectory(remote);

        final List paths;
        try {
            try {
                paths = Files.list(remoteDir).toList();
            } catch (NoSuchFileException ignore) {
                return Collections.emptyMap();
            } catch (NotDirectoryException error) {
                // A plain file where the directory should be is removed, so a later certifyRemotes
                // can create the directory.
                Files.deleteIfExists(remoteDir);
                return Collections.emptyMap();
            }
        } catch (IOException error) {
            throw new GitException(error);
        }

        final Map fileMap = new HashMap();

        for (Path path : (List<Path>) paths) {
            try {
                final CertificateFile certificateFile = store.read(path);
                // Files the store does not recognise as certificates are skipped, while unreadable
                // ones abort with a GitException.
                if (certificateFile == null) {
                    continue;
                }

                fileMap.put(certificateFile, path);
            } catch (CertificateIoException exception) {
                throw new GitException(exception);
            }
        }

        return fileMap;
    }

    private void certifyRemotes(@NotNull final String key,
                                @NotNull final Path path,
                                @NotNull final Map remotes,
                                @NotNull final CommitNetBuilder netBuilder,
                                final CacheWalker cacheWalker,
                                final Changes changes,
                                @NotNull final ObjectIdFactory refMap)
            throws RepositoryException {
        // Stops at the first remote that fails; certificates already written for earlier remotes
        // stay on disk.
        for (Location remote : (Set<Location>) remotes.keySet()) {
            try {
                LOG.info("Checking '" + path + "' public access for '" + remote + "'");
                ObjectId internalWorstId = null;
                // A history error is treated the same as finding no commit, which reports the
                // failure against this remote.
                try {
                    internalWorstId = findPublicCommit(
                            ((RefStorage) remotes.get(remote)).getUserIdentity(),
                            netBuilder,
                            cacheWalker,
                            changes
                    );
                } catch (GitException ignore) {
                }
                if (internalWorstId == null) {
                    throw new RepositoryException(
                            path,
                            remote,
                            null,
                            "Could not determine certifiable commit."
                    );
                }
                final CertificateStore store = createCertificateStore(refMap);
                // Creates the certificate for the chosen commit with the license key. A rejection
                // from the store means the remote was not accepted as public and is mapped to
                // publicCheckFailure.
                final CertificateFile certificateFile = store.create(
                        remote.toString(),
                        internalWorstId,
                        key,
                        licenseInfo
                );

                // Named after the commit, so certifying the same commit again overwrites its file
                // rather than adding a second one.
                final Path certificateFilePath = remoteDirectory(remote)
                        .resolve(internalWorstId.name());

                final Path parentDirectory = certificateFilePath.getParent();
                // Creates the remote's hashed directory on first certification.
                Files.createDirectories(parentDirectory);

                try (final OutputStream certificateStream = Files.newOutputStream(certificateFilePath)) {
                    certificateFile.writeTo(certificateStream);
                }
            } catch (CertificateRejectedException rejectedCertificate) {
                // The remote could not be confirmed to be public.
                throw publicCheckFailure(path, remote);
            } catch (CertificateIoException | IOException exception) {
                // IO failures carry the remote, so the caller also records it through addRef.
                throw new RepositoryException(
                        path,
                        remote,
                        null,
                        exception.getMessage()
                );
            }
        }
    }

    @NotNull
    private CertificateStore createCertificateStore(@NotNull final ObjectIdFactory refMap) {
        // Each store is built from the running build's version and number plus the repository's
        // ref map; callers create one per pass instead of keeping it in a field.
        final CertificateStore store = CertificateStore.create(
                repositoryContext.getVersion(),
                repositoryContext.getBuildNumber(),
                progressMonitor,
                refMap
        );
        return store;
    }

    @NotNull
    private Path remoteDirectory(@NotNull final Location remote) {
        final String stringRemote = remote.toString();
        // Digests the UTF-8 bytes of the remote string; digest also resets sha1Digest, so the next
        // call starts clean.
        final String gitPathSuffix = StringUtil.toHex(
                sha1Digest.digest(stringRemote.getBytes(StandardCharsets.UTF_8)),
                false
        );

        final Path remoteDirectory = cacheDirectory.resolve(gitPathSuffix);
        return remoteDirectory;
    }

    private void logUsage(final String suffix) {
        // Every usage event is recorded under the hobbyUsage. prefix, for example
        // hobbyUsage.private.success.
        usageTracker.recordInvocation(
                "hobbyUsage."
                        + suffix
        );
    }

    @NotNull
    private static RepositoryException publicCheckFailure(@NotNull Path path, Location remote) {
        return new RepositoryException(
                path,
                remote,
                null,
                "The repository could not confirmed to be public.\n\nWe are curating a list of popular open-source servers." +
                        " If you believe that your server has gained enough popularity to be included on this list, please" +
                        " contact us at support@examplesoft.example."
        );
    }

    /**
     * Find a commit near HEAD which can be certified.
     *
     * @return The commit; <code>null</code> if no commit was found
     */
    @Nullable
    private static ObjectId findPublicCommit(@NotNull final UserIdentity userIdentity,
                                             @NotNull final CommitNetBuilder netBuilder,
                                             @NotNull final CacheWalker cacheWalker,
                                             @NotNull final Changes changes)
            throws GitException {
        // Collects the tips of branches whose user identity equals that of the remote entry, asks
        // the certifier for the commits closest to HEAD, and takes the first one. It then picks a
        // candidate behind it, or returns null when no matching branch tip is close.
        return (ObjectId) netBuilder.runWithNet(view -> {
            final ObjectId head = view.getHead();
            if (head == null) {
                throw new GitException("Invalid HEAD");
            }
            final RepoRefState refStates = view.getRefState();
            final Set branchTips = new HashSet();
            final CommitCertifier certifier = CommitCertifier.create(cacheWalker, changes);
            certifier.setHead(head);
            for (Branch branch : (Set<Branch>) refStates.getRefNames()) {
                // Objects.equals also matches two null identities, so branches without an identity
                // match a remote entry without one.
                if (Objects.equals(userIdentity, branch.getUserIdentity())) {
                    final ObjectId id = refStates.resolveObjectId(branch);
                    branchTips.add(id);
                    certifier.addCommit(id);
                }
            }

            final List closestCommits = new ArrayList();

            // Unlike hasValidCertificate, only the closest-commit list is requested here; other
            // outputs are passed as null.
            certifier.collect(null, null, null, closestCommits, true, CancelToken.NONE);

            if (closestCommits.isEmpty()) {
                return null;
            }

            // At this point we know which commit is the closest one to HEAD.

            final ObjectId internalWorstId = (ObjectId) closestCommits.getFirst();

            // The query lambda cannot assign a local variable, so its result is passed out through
            // this holder.
            final RefConsumer refConsumer = new RefConsumer();

            // Go back safetyMargin commits from the closest commit, then choose the commit with the smallest id
            // among the following certifyRange ancestors.
            cacheWalker.getRunner().runQuery(query -> {
                // Takes the last element so the walk stops early at the root. With safetyMargin 10
                // on a history only 4 commits deep, the root commit is used.
                final ObjectId internalWorstAncestor = (ObjectId) Lists.last(walkAncestors(
                        internalWorstId, query, safetyMargin
                ));
                ObjectId publicCandidateCommit = null;

                for (ObjectId branchTip : (List<ObjectId>) walkAncestors(
                        internalWorstAncestor, query, certifyRange
                )) {
                    // Keeps the commit whose name sorts lowest as a string. Among names c3, a1 and
                    // b2, a1 is chosen, so the choice does not depend on walk order.
                    if (publicCandidateCommit == null || publicCandidateCommit.name().compareTo(branchTip.name()) > 0) {
                        publicCandidateCommit = branchTip;
                    }
                }

                refConsumer.set(publicCandidateCommit);
            });
            return (ObjectId) refConsumer.get();
        });
    }

    @NotNull
    private static List walkAncestors(@NotNull final ObjectId commitId,
                                      @NotNull final CommitGraphQuery query,
                                      final int limit)
            throws GitException {
        Assertions.check(true);
        final List list = new ArrayList();
        list.add(commitId);

        ObjectId cursor = commitId;
        int i = 0;
        while (i < limit) {
            final ObjectId parent = findParentCommit(cursor, query);
            if (parent == null) {
                // Root commit is reached.
                break;
            }
            list.add(parent);
            cursor = parent;
            i++;
        }
        return list;
    }

    @Nullable
    private static ObjectId findParentCommit(@NotNull final ObjectId cursor,
                                             @NotNull final CommitGraphQuery query)
            throws GitException {
        // A commit missing from the query's graph aborts the walk instead of being treated as a
        // root.
        final Commit3 commit = query.lookup(cursor);
        if (commit == null) {
            throw new GitException("Could not determine node for '" + cursor + "'");
        }
        final RefConsumer ref = new RefConsumer();
        // The callback stores the first node the walker reports and returns false to stop. Its
        // assertions require that node to be at level 0 and to be the only one stored, and null is
        // left when nothing is reported.
        query.getWalker().walk(
                commit,
                (c, level, visit) -> {
                    Assertions.check(level == 0);
                    Assertions.check(ref.get() == null);
                    ref.set(c.getKey());
                    return false;
                }
        );
        return (ObjectId) ref.get();
    }

    /**
     * Each remote must be a key of remoteMap; Assertions.notNull fails on a missing entry rather
     * than inserting null.
     */
    private static Map mapRemotesToEntries(Set remotes, Map remoteMap) {
        final Map remoteMapSubset = new HashMap();
        remotes.forEach(remote -> {
            remoteMapSubset.put(remote, (RefStorage) Assertions.notNull((RefStorage) remoteMap.get(remote)));
        });
        return remoteMapSubset;
    }

    /**
     * Resolves every host, so this may perform one DNS lookup per remote.
     */
    private static Set filterPublicRemotes(@NotNull final Path path, @NotNull final Set remotes) {
        final Set publicOnly = new HashSet();
        for (final Location url : (Set<Location>) remotes) {
            if (isPublicUrl(path, url)) {
                publicOnly.add(url);
            }
        }
        return publicOnly;
    }

    /**
     * @return <code>true</code> if the host of the given <code>url</code> resolves to an address which is not
     * site-local.
     */
    private static boolean isPublicUrl(@NotNull final Path path, @NotNull final Location url) {
        LOG.info("Checking '" + path + "' for public URL '" + url + "'");
        try {
            final String urlScheme = url.getScheme();
            String urlWithScheme;
            if (urlScheme != null) {
                final String s = url.toString();
                final String lowerCaseScheme = urlScheme.toLowerCase();
                if (
                        !lowerCaseScheme.equals("https")
                                && !lowerCaseScheme.equals("http")
                ) {
                    // If the string form does not start with the scheme exactly as stored, the
                    // replacement would be wrong, so the remote is treated as not public.
                    if (!s.startsWith(urlScheme)) {
                        return false;
                    }
                    urlWithScheme = "https" + s.substring(urlScheme.length());
                } else {
                    urlWithScheme = s;
                }
            } else {
                final String host = url.getHost(false);
                if (host == null) {
                    return false;
                }
                urlWithScheme = "https://" + host;
            }
            final URI uri = URI.create(urlWithScheme);
            final URL urlObj = uri.toURL();
            final String authority = urlObj.getHost();
            // Hosts resolving to private address ranges are not public. An unknown host raises an
            // IOException, which also yields false.
            return !InetAddress.getByName(authority).isSiteLocalAddress();
        } catch (IOException ignore) {
            return false;
        }
    }

    /**
     * Wraps IO failures so hasValidCertificate turns them into a GitException.
     */
    private static void deleteCertificate(@NotNull final Path filePath)
            throws CertificateIoException {
        try {
            Files.delete(filePath);
        } catch (IOException exception) {
            throw CertificateIoException.wrap(
                    exception
            );
        }
    }

    @NotNull
    private static Map indexRemotes(@NotNull final Path path, @NotNull final RemoteInfo remoteInfo)
            throws RepositoryException {
        final Map remoteMap = new HashMap();
        // Both fetch and push URLs are indexed and map to the same remote entry; a URL shared by
        // several entries keeps the last one.
        for (RefStorage remoteEntry : (List<RefStorage>) remoteInfo.getRemoteEntries()) {
            Location fetchUrl = remoteEntry.getFetchUrl();
            if (fetchUrl != null) {
                fetchUrl = normalizeRemote(path, fetchUrl);
                remoteMap.put(fetchUrl, remoteEntry);
            }

            Location pushUrl = remoteEntry.getPushUrl();
            if (pushUrl != null) {
                pushUrl = normalizeRemote(path, pushUrl);
                remoteMap.put(pushUrl, remoteEntry);
            }
        }

        return remoteMap;
    }

    /**
     * Walks every commit reachable from the given starting commits and counts distinct author and
     * committer names and emails. Once 4 names or 4 emails are seen, it allows 100 more newly
     * visited commits before it throws.
     */
    private static void checkUserCount(@NotNull final Set commits, @NotNull final Repository2 repository)
            throws RepositoryException, MissingObjectException {

        final Path path = repository.getRootDir();
        // This setting is read before the walk, so no history is read when private repositories
        // are disabled.
        if (!privateRepositoriesAllowed) {
            throw new RepositoryException(
                    path,
                    null,
                    null,
                    "Private repositories are not allowed."
            );
        }

        final Set visited = new HashSet();
        final List queue = new ArrayList(commits);
        final Map emails = new HashMap();
        final Map names = new HashMap();

        boolean active = false;
        // Counts down from the activation point. The commit that reaches 4 identities brings it to
        // 99, and the 101st commit counted from there makes it -1 and throws. A history that ends
        // sooner passes even with many authors.
        int counter = 100;

        while (!queue.isEmpty()) {
            final ObjectId commit = (ObjectId) queue.removeFirst();
            // The visited set ensures merge ancestors reached by several paths are read and
            // counted once.
            final boolean wasNotVisited = visited.add(commit);
            if (wasNotVisited) {
                final CommitInfo4 commitInfo;
                try {
                    commitInfo = repository.readTree(
                            commit
                    );
                } catch (TypeMismatchException ignore) {
                    // Objects that are not commits are skipped and neither add identities nor
                    // count against the counter.
                    continue;
                }
                countIdentity(commitInfo.getAuthor(), emails, names);
                countIdentity(commitInfo.getCommitter(), emails, names);
                queue.addAll(commitInfo.getParents());

                if (names.size() >= 4 || emails.size() >= 4) {
                    active = true;
                }

                if (active) {
                    counter--;
                }

                // The final true marks the exception fatal, which makes update offer the purchase
                // action.
                if (counter < 0) {
                    throw new RepositoryException(
                            path,
                            null,
                            null,
                            "Too many users are working on this repository.\n\nFor details on how to verify this and possible" +
                                    " solutions, refer to the [https://docs.examplesoft.example/Latest/Hobby-Use-License.html#single-author-repositories documentation].",
                            true
                    );
                }
            }
        }
    }

    private static void countIdentity(
            @Nullable final PersonIdent author,
            @NotNull final Map emails,
            @NotNull final Map names) {
        // A null person or missing field is ignored. Only the number of distinct keys matters to
        // the caller, and the per-key counts are kept but unused.
        final String email = author != null
                ? author.getEmailAddress()
                : null;
        if (email != null) {
            emails.compute(
                    email,
                    (BiFunction<String, Integer, Integer>) (key, value) -> value != null
                            ? value + 1
                            : 1
            );
        }

        final String name = author != null
                ? author.getName()
                : null;
        if (name != null) {
            names.compute(
                    name,
                    (BiFunction<String, Integer, Integer>) (key, value) -> value != null
                            ? value + 1
                            : 1
            );
        }
    }

    /**
     * Called once per instance. The JCA name SHA selects SHA-1, and its absence is turned into an
     * unchecked error because every cache lookup depends on it.
     */
    private static MessageDigest createSha1Digest() {
        try {
            return MessageDigest.getInstance("SHA");
        } catch (NoSuchAlgorithmException exception) {
            throw new GitRuntimeException(exception);
        }
    }
}
