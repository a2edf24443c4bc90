/*
 * Snapshots the .gitattributes files listed in the index, reading each from the working tree or
 * else from its index blob, along with a digest of their bytes. After a checkout, fixLineEndings
 * collects them again. If the digest differs, or no snapshot was taken, it lists the index entries
 * whose eol settings changed. Each listed regular or executable file that differs from its
 * filtered checkout form, but only in line endings, is deleted and then checked out again through
 * CheckoutCommand.
 */
package norterex;

import com.miratra.q.core.prop.BooleanProperty;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.function.BiConsumer;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Verifies line endings and fixes files if applicable.
 *
 * <p>If a change of the .gitattributes files is detected, we find all files whose eol settings have
 * changed and check out the appropriate files again.</p>
 */
public class EolCheckout {
    private static final Logger LOG = LoggerFactory.getLogger("norterex.operation.eolCheckout");
    /**
     * Consulted only by createWithAttributes.
     */
    private static final BooleanProperty FIX_EOLS_PROP = new CheckoutFixEolsProp();

    /**
     * False only when createWithAttributes skipped the snapshot; fixLineEndings then returns at
     * once.
     */
    private final boolean enabled;
    /**
     * Each .gitattributes path mapped to its bytes at creation; null means no snapshot was taken.
     */
    @Nullable
    private final Map attributes;
    /**
     * Digest of those bytes in the order the index walk visited them, compared against a fresh
     * digest later.
     */
    @Nullable
    private final byte[] attributesDigest;
    @NotNull
    private final GitCommandContext context;
    private final OpenedRepository repoState;
    @NotNull
    private final RefDatabase refs;

    /**
     * Enabled but with no snapshot, so fixLineEndings treats the old attributes as absent and
     * examines every index entry.
     */
    public static EolCheckout create(@NotNull GitCommandContext context, @NotNull OpenedRepository repoState, @NotNull RefDatabase refs) throws GitException {
        ensureNotBare(repoState);

        return new EolCheckout(true, null, null, context, repoState, refs);
    }

    public static EolCheckout createWithAttributes(@NotNull GitCommandContext context, @NotNull OpenedRepository repoState, @NotNull RefDatabase refs) throws GitException {
        ensureNotBare(repoState);

        // remember the current .gitattributes to detect changes later
        if (repoState.getObjects() != null && FIX_EOLS_PROP.get()) {
            final Map attributes = new HashMap();
            final MessageDigest checksum = repoState.getIdFactory().newDigest();
            collectAttributes(repoState.getCommitConverter(), (BiConsumer<FilePath, byte[]>) (filePath, data) -> {
                attributes.put(filePath, data);
                checksum.update(data);
            });
            final byte[] attributesDigest = checksum.digest();
            return new EolCheckout(true, attributes, attributesDigest, context, repoState, refs);
        } else {
            // Reached when there is no object database or the property is false.
            return new EolCheckout(false, null, null, context, repoState, refs);
        }
    }

    public static InputStream convertEol(@NotNull InputStream is, @NotNull LineEnding eol) {
        ByteMatcher matcher;
        byte[] replacement;

        // Only LF takes this branch; every other value, UNDEF, SET and UNSET included, gets the
        // CrLfFilter with a CRLF replacement.
        if (eol == LineEnding.LF) {
            matcher = new SequenceMatcher(new byte[]{'\r', '\n'});
            replacement = new byte[]{'\n'};
        } else {
            matcher = new CrLfFilter();
            replacement = new byte[]{'\r', '\n'};
        }

        return new ReplacingInputStream(is, matcher, replacement);
    }

    private EolCheckout(boolean enabled, @Nullable Map attributes, @Nullable byte[] attributesDigest, @NotNull GitCommandContext context, @NotNull OpenedRepository repoState, @NotNull RefDatabase refs) {
        this.enabled = enabled;
        this.attributes = attributes;
        this.attributesDigest = attributesDigest;
        this.context = context;
        this.repoState = repoState;
        this.refs = refs;
    }

    public void fixLineEndings(OutputMode outputMode, Monitor monitor) throws GitException {
        if (!this.enabled) {
            return;
        }

        // Collected exactly as in createWithAttributes, so the same bytes in the same order give
        // an equal digest.
        Map attributes = new HashMap();
        MessageDigest checksum = this.repoState.getIdFactory().newDigest();
        Repository2 repo = this.repoState.getCommitConverter();
        collectAttributes(repo, (BiConsumer<FilePath, byte[]>) (filePath, data) -> {
            attributes.put(filePath, data);
            checksum.update(data);
        });
        byte[] attributesDigest = checksum.digest();

        // Unchanged attributes skip all work; a null stored digest, as left by create, always
        // proceeds.
        if (this.attributesDigest == null || !Arrays.equals(this.attributesDigest, attributesDigest)) {
            try {
                // A null old side makes findEolChanges return every index entry.
                EolAttributes oldAttributes = this.attributes != null ? EolAttributes.fromMap(this.attributes, repo) : null;
                EolAttributes newAttributes = EolAttributes.fromMap(attributes, repo);

                List toCheckout = findEolChanges(repo, oldAttributes, newAttributes);
                if (!toCheckout.isEmpty()) {
                    monitor.setText("Checking and correcting line-endings...");

                    List toChange = new ArrayList();
                    Iterator fileIterator = toCheckout.iterator();

                    // Skips entries whose working file is not a regular file or whose index mode
                    // is neither regular nor executable. It keeps files that differ from their
                    // checkout form yet equal the blob once both are normalised to LF.
                    collect:
                    while(true) {
                        EolFile file;
                        do {
                            if (!fileIterator.hasNext()) {
                                break collect;
                            }

                            file = (EolFile)fileIterator.next();
                            if (!Files.isRegularFile(file.path)) {
                                continue collect;
                            }
                        } while(file.fileMode != ObjectType.EXECUTABLE_FILE && file.fileMode != ObjectType.REGULAR_FILE);

                        if (!matchesCheckoutEol(repo, file)) {
                            // Files with edits beyond line endings are left alone, so the rewrite
                            // does not throw away local content changes.
                            if (hasOnlyEolChanges(repo, file)) {
                                toChange.add(file);
                            } else {
                                LOG.info("Skipping " + file.path + " due to modifications (targetEol=" + file.eolEntry.getTargetEol() + ")");
                            }
                        }
                    }


                    if (!toChange.isEmpty()) {
                        List filesToCheckout = new ArrayList();

                        // The checkout sits in finally, so files already deleted are restored even
                        // if a later delete throws.
                        try {
                            Iterator changeIterator = toChange.iterator();

                            while(changeIterator.hasNext()) {
                                EolFile toCorrect = (EolFile)changeIterator.next();
                                LOG.info("Rewriting " + toCorrect.path + " with targetEol=" + toCorrect.eolEntry.getTargetEol());
                                // Each file is removed before the single batch checkout of all
                                // collected paths.
                                Files.deleteIfExists(toCorrect.path);
                                filesToCheckout.add(toCorrect.filePath);
                            }
                        } finally {
                            (new CheckoutCommand(this.context, this.repoState, this.refs)).checkoutFiles(filesToCheckout, false, outputMode, monitor);
                        }

                    }
                }
            } catch (IOException e) {
                // I/O failures while reading files or blobs surface as GitException.
                throw new GitException(e);
            }
        }
    }


    /**
     * Null gives UNDEF, and SET and UNSET map directly. A named value gives LF or CRLF when it
     * equals their name ignoring case, and UNDEF otherwise.
     */
    @NotNull
    private static LineEnding eolFromAttribute(@Nullable RefValue value) {
        if (value == null) {
            return LineEnding.UNDEF;
        } else if (value == RefValue.SET) {
            return LineEnding.SET;
        } else if (value == RefValue.UNSET) {
            return LineEnding.UNSET;
        } else {
            String name = Checks.notNull(value.getRefName());
            if (name.equalsIgnoreCase(LineEnding.LF.getName())) {
                return LineEnding.LF;
            } else {
                return name.equalsIgnoreCase(LineEnding.CRLF.getName()) ? LineEnding.CRLF : LineEnding.UNDEF;
            }
        }
    }


    /**
     * Normalises both the working file and the index blob to LF before comparing, so a file that
     * differs only by CRLF versus LF endings counts as unchanged.
     */
    private static boolean hasOnlyEolChanges(Repository2 repo, EolFile eolFile) throws IOException, GitException {
        try (BufferedInputStream is = new BufferedInputStream(Files.newInputStream(eolFile.path))) {
            return (Boolean) Repository2.readRequiredBlob(repo, eolFile.blobId, StreamMapper.fromOperation(blobStream -> {
                return Streams.contentEquals(
                    convertEol(new BufferedInputStream(is), LineEnding.LF),
                    convertEol(new BufferedInputStream(blobStream), LineEnding.LF)
                );
            }));
        }
    }

    /**
     * True when the working file already equals the blob as checkout filtering would write it, so
     * no rewrite is needed.
     */
    private static boolean matchesCheckoutEol(Repository2 repo, EolFile eolFile) throws IOException, GitException {
        try (InputStream is = new BufferedInputStream(Files.newInputStream(eolFile.path))) {
            return (Boolean) Repository2.readRequiredBlob(
                repo,
                eolFile.blobId,
                StreamMapper.fromOperation(blobStream ->
                    Streams.contentEquals(is, filterForCheckout(
                        repo,
                        eolFile.blobId,
                        eolFile.eolEntry.getTargetEol(),
                        eolFile.eolEntry.getEolAttr(),
                        blobStream))));
        }
    }

    private static InputStream filterForCheckout(Repository2 repo, ObjectId blobId, RefValue targetEol, RefValue eolAttr, InputStream stream) throws GitException {
        // Any target eol other than UNSET forces the conversion path, whatever the eol attribute
        // says.
        if (targetEol != null && targetEol != RefValue.UNSET) {
            eolAttr = RefValue.SET;
        }

        if (eolAttr == RefValue.SET) {
            return applyEolConfig(targetEol, repo.getConfig(), stream);
        } else if (eolAttr == RefValue.UNSET) {
            return stream;
        } else if (RefValue.fromName("auto").equals(eolAttr)) {
            // For auto, the blob is read again to test for binary content, and binary data passes
            // through unchanged.
            return (Boolean) Repository2.readRequiredBlob(repo, blobId, Repository2::isBinaryStream)
                ? stream : applyEolConfig(targetEol, repo.getConfig(), stream);
        } else {
            // With no usable attribute, core.autocrlf decides: CRLF conversion unless it is FALSE
            // or INPUT.
            AutoCrlfMode autoCrlf = AutoCrlfMode.fromConfig(repo.getConfig());
            return autoCrlf != AutoCrlfMode.FALSE && autoCrlf != AutoCrlfMode.INPUT ? convertEol(stream, LineEnding.CRLF) : stream;
        }
    }

    private static InputStream applyEolConfig(@Nullable RefValue targetEol, @NotNull Config config, @NotNull InputStream stream) {
        // An explicit target wins; only when it gives null is core.eol read, and a missing
        // core.eol parses to UNDEF, which convertEol treats like CRLF.
        LineEnding eol = explicitEol(targetEol);
        if (eol == null) {
            eol = parseEol(config.findValue("core", null, "eol"));
        }

        return convertEol(stream, eol);
    }

    @NotNull
    private static LineEnding parseEol(@Nullable String value) {
        return eolFromAttribute(value == null ? null : RefValue.fromName(value));
    }

    @Nullable
    private static LineEnding explicitEol(@Nullable RefValue eolAttr) {
        // SET means LF, and a named value goes through eolFromAttribute; null and UNSET give null
        // so the caller falls back to config.
        if (eolAttr != null && eolAttr != RefValue.UNSET) {
            return eolAttr == RefValue.SET ? LineEnding.LF : eolFromAttribute(eolAttr);
        } else {
            return null;
        }
    }

    private static void collectAttributes(@NotNull Repository2 repo, @NotNull BiConsumer consumer) {
        PathDecoder pathEnc = new PathDecoder();
        Path workTree = repo.requireWorkTree();
        ObjectIdFactory idFactory = repo.getRefMap();
        // Only entries named .gitattributes reach the consumer. The working copy is read when it
        // is a regular file, so unstaged edits count; otherwise the index blob is read.
        IndexWalker.walk(repo.getIndexFile(), (pathBuffer, stage, oid, assumeValid, entryInfo, updateNeeded, skipWorktree, intentToAdd, fileMode, mtime, size, dev, ino) -> {
            FilePath filePath = pathEnc.decode(pathBuffer, pathBuffer.length);
            if (!filePath.getFileName().equals(".gitattributes")) {
                return true;
            } else {
                byte[] data;
                Path path = workTree.resolve(filePath.getPath());
                if (Files.isRegularFile(path)) {
                    data = Files.readAllBytes(path);
                } else {
                    data = (byte[]) repo.readBlobWith(oid, StreamMapper::readBytes);
                }

                consumer.accept(filePath, data);
                return true;
            }
        }, false, idFactory);
    }

    private static List findEolChanges(@NotNull Repository2 repo, @Nullable EolAttributes old, @NotNull EolAttributes cur) {
        PathDecoder pathEnc = new PathDecoder();
        List eolFiles = new ArrayList();
        Path workTree = repo.requireWorkTree();
        ObjectIdFactory idFactory = repo.getRefMap();
        IndexWalker.walk(repo.getIndexFile(), (pathBuffer, stage, oid, assumeValid, entryInfo, updateNeeded, skipWorktree, intentToAdd, fileMode, mtime, size, dev, ino) -> {
            FilePath filePath = pathEnc.decode(pathBuffer, pathBuffer.length);
            // An entry is skipped when both its eol attribute and its target eol are unchanged;
            // without old attributes every entry is kept, carrying its new entry for later
            // filtering.
            EolEntry newEolEntry = cur.lookup(filePath);
            if (old != null) {
                EolEntry oldEolEntry = old.lookup(filePath);
                if (Objects.equals(oldEolEntry.getEolAttr(), newEolEntry.getEolAttr()) && Objects.equals(oldEolEntry.getTargetEol(), newEolEntry.getTargetEol())) {
                    return true;
                }
            }

            // The blob id and mode come from the index, so later comparisons are made against the
            // staged content.
            eolFiles.add(new EolFile(PathUtils.resolve(workTree, filePath.getPath()), filePath, oid, fileMode, newEolEntry));
            return true;
        }, false, idFactory);
        return eolFiles;
    }

    /**
     * Both factories call this first, since line endings can only be fixed in a working tree.
     */
    private static void ensureNotBare(OpenedRepository ctx) throws GitException {
        if (ctx.isBare()) {
            throw new GitException("Repository " + ctx.getPath() + " is bare.");
        }
    }
}
