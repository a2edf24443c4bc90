/*
 * Loads the two sides of a Git change and describes them for a diff view. loadDiff gives
 * readContents a builder that calls buildDiffData, or no builder when there is no source.
 * buildDiffData may pass both sides through a textconv command, then picks line-ending
 * expectations and charsets from the path's attributes. It then asks buildContents to assemble a
 * ChangeNode that carries line-ending, file-mode and LFS descriptions. Each side result is an
 * LfsAwareDiffResult, and Git failures reach callers as IOException.
 */
package norterex;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.nio.charset.CodingErrorAction;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class DiffContentLoader extends ChangesViewModel {
    @NotNull
    final ContentCache rawCache;
    /**
     * Read once when the class is initialised and shared by every side result this loader creates.
     */
    private static final int innerChangesRecalcLimit = LicenseSettings.readInt("changesview.innerChangesRecalcOnTheFlyLimit", 0, Integer.MAX_VALUE, 1024);

    @Override
    protected SideInfo createSideInfo(@NotNull DiffSide side, @NotNull DiffInput input) {
        // The input is not consulted; every side gets the same loader and recalculation limit.
        return new LfsAwareDiffResult(side, this, innerChangesRecalcLimit);
    }

    public DiffContentLoader(@NotNull List patterns, @NotNull ContentCache rawCache, @NotNull DiffConfigSource config, @NotNull ThreadGuard guard) {
        super(patterns, config, guard);
        this.rawCache = rawCache;
    }

    @NotNull
    public NodeSource getSaveSource(@NotNull DiffContents view) {
        // The view's node must be a ChangeNode, such as those built by buildDiffData, or the cast
        // throws ClassCastException.
        return ((ChangeNode) view.getNode()).source;
    }

    @NotNull
    public KeyResolver prepareSave(DiffContents store, @NotNull DiffSide side) {
        log.info("Preparing to save contents " + store);
        return new SaveKeyResolver(this, store, side);
    }

    /**
     * Fills an array sized by the line count, copying lines by index, and wraps it as TextLines.
     */
    @NotNull
    private static TextLines toTextLines(LineSequence lines) {
        String[] texts = new String[lines.getLineCount()];
        int count = lines.getLineCount();
        for (int i = 0; i < count; i++) {
            texts[i] = lines.getLine(i);
        }
        return TextLines.of(texts);
    }

    boolean loadDiff(@Nullable NodeState state, @Nullable NodeSource source, FilterOptions options,
                     @Nullable WhitespaceMode whitespaceMode, @NotNull CancelToken cancel, PooledRepository repository,
                     @NotNull GitRepository gitRepository, boolean isFile) throws IOException, RequestCancelledException {
        // With a null source, readContents gets no builder at all; otherwise the forceRefresh flag
        // it chooses is passed straight through to buildDiffData.
        return readContents(source != null
                    ? (forceRefresh -> buildDiffData(state, source, cancel, repository, gitRepository, rawCache, forceRefresh))
                    : null,
                options, whitespaceMode, isFile, false, cancel);
    }

    /**
     * Returns null when there is no state or when neither side has content; otherwise returns the
     * ChangeNode produced by buildContents.
     */
    @Nullable
    static ChangeNode buildDiffData(@Nullable NodeState state, @NotNull NodeSource source, @NotNull CancelToken cancelToken, PooledRepository repository, GitRepository gitRepository, @NotNull ContentCache cache, boolean forceRefresh) throws IOException, RequestCancelledException {
        try {
            RepoRef repoRef = source.getRepository();
            ContextRef context = source.getContext();
            // The repository and context are read from the source before this check, so a null
            // state still needs a valid source.
            if (state == null) return null;
            StreamSource leftContent = state.leftWrapper;
            StreamSource rightContent = state.rightWrapper;
            boolean leftTracked = state.epsilonLeft;
            boolean rightTracked = state.epsilonRight;
            // At least one side is non-null past this point, which the line-ending probe below
            // relies on.
            if (leftContent != null || rightContent != null) {
                NodeInfo info = new NodeInfo(repoRef, context);
                GitConfigLocations config = gitRepository.getGitExecutable().getConfig();
                // A null result means no textconv applies to this path, and both sides are used
                // unchanged.
                String textConv = DiffSupport.findTextconv(info, config);
                if (textConv != null) {
                    log.info("Applying textconv '" + textConv + "'");
                    // Each side is converted separately, and an absent side yields null without
                    // running the command.
                    StreamSource leftConv = runTextConv(leftContent, context.getPath(), textConv, gitRepository, cancelToken);
                    StreamSource rightConv = runTextConv(rightContent, context.getPath(), textConv, gitRepository, cancelToken);
                    // the converted contents are only used if every present side could be converted
                    if ((leftContent == null || leftConv != null)
                            && (rightContent == null || rightConv != null)) {
                        leftContent = leftConv;
                        rightContent =  rightConv;
                        // Converted content replaces both sides together, and the tracked flags
                        // are cleared because the new sources are temporary output files.
                        leftTracked = rightTracked = false;
                    }
                }
                LineEnding leftStatus;
                LineEnding rightStatus;
                LineEnding origStatus;
                // With forceReload, the line ending is probed from the right side, or from the
                // left when the right is absent. For example, a CRLF result expects LF on the left
                // and CRLF on the right, while any other result leaves the left expectation null.
                if (state.forceReload) {
                    LineEnding fileStatus;
                    try {
                        fileStatus = DiffSupport.getStatus(info, rightContent != null ? rightContent : Assertions.check(leftContent), true, repository.getFlags());
                    } catch (ExecException e) {
                        // A failed probe leaves all three statuses null instead of aborting the
                        // load.
                        fileStatus = null;
                    }
                    leftStatus = fileStatus == LineEnding.CRLF ? LineEnding.LF : null;
                    rightStatus = fileStatus;
                    origStatus = fileStatus;
                } else {
                    // Without forceReload, both sides expect LF and there is no desired status, so
                    // describeStatus compares the sides directly.
                    leftStatus = rightStatus = LineEnding.LF;
                    origStatus = null;
                }
                BaseInfo entryAttributes = DiffSupport.getAttributes(info, config);
                // The left side uses the first attribute's charset, and the right side uses the
                // second one when present, falling back to the first.
                Charset leftCharset = Streams.charsetOf((String) entryAttributes.first, log);
                // The plain InputStreamReader replaces malformed input, while the Streams.readerOf
                // factory below reports it through CodingErrorAction.REPORT.
                ReaderFactory leftConverter = (InputStream it) -> new InputStreamReader(it, leftCharset);
                WriteOptions leftConverterFactory = (InputStream it) -> Streams.readerOf(leftCharset, CodingErrorAction.REPORT, it);
                Charset rightCharset = Streams.charsetOf(entryAttributes.second != null ? (String) entryAttributes.second : (String) entryAttributes.first, log);
                ReaderFactory rightConverter = (InputStream it) -> new InputStreamReader(it, rightCharset);
                WriteOptions rightConverterFactory = (InputStream it) -> Streams.readerOf(rightCharset, CodingErrorAction.REPORT, it);
                String oldMode = describeModes(info, state, repository);
                CodingWriteOptions leftConverterPair = new CodingWriteOptions(leftConverter, leftConverterFactory, CodingErrorAction.REPORT);
                CodingWriteOptions rightConverterPair = new CodingWriteOptions(rightConverter, rightConverterFactory, CodingErrorAction.REPORT);
                // The LFS state is looked up only with forceReload; otherwise it starts null and
                // only the gitlink rule in the callback can set it.
                RefConsumer<LfsExpectation> stateRef = new RefConsumer<>(state.forceReload ? DiffSupport.getLfsState(context, repository) : null);
                WriteOptions leftContentOptions = leftConverterPair;
                WriteOptions rightContentOptions = rightConverterPair;
                // When working-tree encoding is honoured and a second charset exists, the right
                // charset's reporting factory reads the left content under forceReload, and the
                // right content otherwise.
                if (state.honorWorkingTreeEncoding && entryAttributes.second != null) {
                    if (state.forceReload) {
                        leftContentOptions = rightConverterFactory;
                    } else {
                        rightContentOptions = rightConverterFactory;
                    }
                }
                return (ChangeNode) buildContents(cache,
                        leftConverterPair, rightConverterPair,
                        leftContentOptions, rightContentOptions,
                        leftContent, rightContent,
                        origStatus, null,
                        leftStatus, rightStatus,
                        leftTracked, rightTracked,
                        cancelToken,
                        (leftProducer, rightProducer, leftDiff, rightDiff, origText, leftReaderFactory, rightReaderFactory, leftClosable, rightClosable, lhsStatus, rhsStatus, saveLeft, saveRight, same) -> {
                            // A gitlink change with no LFS state is marked handled, so describeLfs
                            // labels it "LFS Object".
                            if (stateRef.getState() == null && state.isGitlinkChange()) {
                                stateRef.setState(LfsExpectation.handled);
                            }
                            // The line-ending description is built only when rightDiff is set and
                            // both producers have content.
                            String statusDescription = rightDiff && !leftProducer.isMissing() && !rightProducer.isMissing() ? describeStatus(lhsStatus, rhsStatus, origStatus, state.forceReload) : null;
                            String lfsDescription = describeLfs(stateRef);
                            return new ChangeNode(repoRef, context, leftProducer, rightProducer, leftDiff, rightDiff, origText, leftReaderFactory, rightReaderFactory, leftClosable, rightClosable, saveLeft, saveRight, statusDescription, oldMode, lfsDescription, source, same, leftCharset, rightCharset);
                        }, forceRefresh);
            } else {
                return null;
            }
        } catch (GitException e) {
            throw new IOException(e);
        }
    }

    @Nullable
    private static String describeLfs(RefConsumer<LfsExpectation> state) {
        LfsExpectation newState = state.getState();
        if (newState == null) {
            return null;
        } else if (newState == LfsExpectation.expected) {
            return "should be LFS Object";
        } else if (newState == LfsExpectation.unexpanded) {
            return "is unexpanded LFS Object";
        } else if (newState == LfsExpectation.handled || newState == LfsExpectation.lockable) {
            return "LFS Object";
        } else {
            throw new GitRuntimeException();
        }
    }

    /**
     * Returns null for an absent side, or when the command fails, so the caller keeps the original
     * contents. The spec is split on single spaces, so an argument containing a space becomes two
     * arguments. The input temp file's path is appended as the last argument, and the command runs
     * in that file's directory with empty standard input.
     */
    @Nullable
    private static StreamSource runTextConv(@Nullable StreamSource stream, @NotNull String path, @NotNull String textConvSpec, @NotNull GitRepository gitRepository, @NotNull CancelToken cancelToken) throws IOException {
        if (stream == null) return null;
        List cmd = new ArrayList<>(Arrays.asList(textConvSpec.split(" ")));
        Path in = gitRepository.getTempFiles().tempPath(path, ".in");
        Path out = gitRepository.getTempFiles().tempPath(path, ".out");
        cmd.add(NioFiles.pathString(in));
        // Writes the side's contents into the input temp file before the command runs.
        stream.consumeStream((InputStream itx) -> {
            try (OutputStream target = Files.newOutputStream(in)) {
                Streams.copy(itx, target);
            }
            return null;
        });
        ByteArrayOutputStream errors = new ByteArrayOutputStream();
        try {
            try (OutputStream output = Files.newOutputStream(out)) {
                gitRepository.getGitExecutable().execute(cmd, in.getParent(),
                        new OutputWrapper(output),
                        errors,
                        new ByteArrayInputStream(new byte[0]), cancelToken, Charsets.DEFAULT);
                // The output stream is closed on leaving this block, so the file is complete
                // before the caller reads it through the returned source.
                return new FileStreamSource(out);
            }
        } catch (GitException ex) {
            // Standard error is collected into the byte buffer, but only the exception is logged
            // here.
            log.error(ex);
            return null;
        }
    }

    @Nullable
    private static String describeStatus(LineEnding leftStatus, LineEnding rightStatus, @Nullable LineEnding desiredStatus, boolean forceDisplay) {
        StringBuilder diffStatus = new StringBuilder();
        if (desiredStatus != null) {
            if (rightStatus != desiredStatus) {
                diffStatus.append(rightStatus);
                diffStatus.append(" - expected ");
                diffStatus.append(desiredStatus);
            } else if (forceDisplay) diffStatus.append(rightStatus);
        } else if (leftStatus == LineEnding.UNDEF || leftStatus == rightStatus) {
            if (forceDisplay) diffStatus.append(rightStatus);
        } else {
            diffStatus.append(leftStatus);
            diffStatus.append(" vs. ");
            diffStatus.append(rightStatus);
        }
        return StringUtil.nullIfEmpty(diffStatus.toString());
    }

    @Nullable
    private static String describeModes(@NotNull NodeHandle node, @NotNull NodeState state, @NotNull PooledRepository repository) throws IOException {
        try {
            // Modes are resolved only for sides that have content, using the state's repository as
            // the cat-file service.
            ObjectType left = state.leftWrapper != null ? resolveMode(node.getContextRef(), state.leftPath, state.repository, repository) : null;
            ObjectType right = state.rightWrapper != null ? resolveMode(node.getContextRef(), state.rightPath, state.repository, repository) : null;
            return left == null || right == null || left == right ? right == ObjectType.EXECUTABLE_FILE ? modeName(right) : null
                    : modeName(right) + " - expected " + modeName(left);
        } catch (GitException e) {
            throw new IOException(e);
        }
    }

    private static String modeName(ObjectType right) {
        return right == ObjectType.EXECUTABLE_FILE ? "Executable"
                : right == ObjectType.REGULAR_FILE ? "Regular"
                : right == ObjectType.TREE ? "Directory"
                : right == ObjectType.GITLINK ? "Gitlink"
                : "?";
    }

    @Nullable
    private static ObjectType resolveMode(ContextRef context, @Nullable TreeRef path, CatFileService catFile, PooledRepository repository) throws GitException {
        if (path != null) {
            ObjectType mode = catFile.getFileModeInTree(context, path);
            // Reporting a gitlink as TREE makes a submodule entry compare equal to a working-tree
            // directory in describeModes.
            return mode != ObjectType.GITLINK ? mode : ObjectType.TREE;
        } else {
            Path component = FileUtils.resolvePath(repository.getPath(), context);
            if (!Files.exists(component)) {
                return null;
            } else {
                return Files.isDirectory(component) ? ObjectType.TREE
                        : FileUtils.isExecutable(component) ? ObjectType.EXECUTABLE_FILE
                            : ObjectType.REGULAR_FILE;
            }
        }
    }
}
