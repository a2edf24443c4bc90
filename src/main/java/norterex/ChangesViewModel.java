/*
 * Keeps the state of a two-sided diff view: it loads left and right text, runs a line diff, and
 * turns the result into display layouts for the left side, the right side and a combined center
 * sequence. Runs of keys that the block selection hides are collapsed into single placeholder
 * rows. Change blocks, per-side block indexes and side models are then derived from those layouts.
 * The mutable config and contents are read and replaced under `lock`. The heavy recomputation runs
 * outside the lock on a snapshot, and setContents publishes it only if the contents are still that
 * snapshot, keeping the last five replaced contents in `history` for debug dumps.
 */
package norterex;

import com.miratra.q.core.prop.BooleanSetting;
import com.miratra.q.core.prop.SettingsProvider;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.BitSet;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Objects;
import java.util.function.Function;
import java.util.function.Supplier;
import java.util.stream.Collectors;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Abstract only so that subclasses can supply per-side features through createSideInfo; everything
 * else here is concrete.
 */
public abstract class ChangesViewModel {

  /**
   * Its int value is the eolMode passed to IoStreamHandler.configure in applySettings and to
   * SideLoader in loadSide when not loading in compact mode.
   */
  private static final SettingsProvider compactSettingsProvider = new ChangesViewIntSetting();
  /**
   * When disabled, runDiff skips diffing if either side is binary and returns an empty block list.
   */
  private static final BooleanSetting diffBinaryFilesOption = new ChangesViewBooleanSetting();

  @Nullable
  public static IoStreamHandler applySettings(@Nullable IoStreamHandler handler) {
    // The handler may be null and is passed through unchanged; only the eolMode comes from the
    // shared provider.
    final int eolMode = compactSettingsProvider.getIntValue();

    return IoStreamHandler.configure(handler, eolMode);
  }

  /**
   * Static, so it is shared by every instance; null turns dumpHistory into a no-op, and
   * writeDebugHeader resolves all dump files against it.
   */
  private static Path dumpDir;


  public static void setDumpDir(Path dumpDir) {
    ChangesViewModel.dumpDir = dumpDir;
  }

  protected static final Logger log = LoggerFactory.getLogger("sc.changesview.model");

  /**
   * Source of fresh DiffSettings, read at construction and again in setWhitespaceMode,
   * readContents and refreshAfterSave, so settings changes are picked up on recompute.
   */
  @NotNull
  private final DiffConfigSource configSource;
  /**
   * Public entry points call checkAccess, while the recomputing ones (readContents,
   * setWhitespaceMode, refreshAfterSave, computeContents) call checkBackgroundAccess.
   */
  @NotNull
  final ThreadGuard threadGuard;
  /**
   * Guards config, contents and history; setContents asserts that the caller holds it.
   */
  final Object lock = new Object();
  /**
   * Raw list of earlier DiffContents, oldest first, capped at five entries by setContents and
   * walked newest-first by dumpHistory.
   */
  private final List history = new LinkedList();

  /**
   * Replaced by a whole new ViewState on each change instead of being mutated, so a reference
   * copied under the lock stays consistent when it is used after the lock is released.
   */
  @NotNull
  ViewState config;
  /**
   * Null until something is loaded or after clearing; it is only assigned inside setContents.
   */
  @Nullable
  DiffContents contents;

  /**
   * Static switch; when false, createChangeBlocks skips its check that every diff block covers
   * only visible keys.
   */
  private static boolean checkCompactResults = true;

  public static void setCheckCompactResults(boolean checkCompactResults) {
    ChangesViewModel.checkCompactResults = checkCompactResults;
  }

  /**
   * Sums the text lengths of the first lineCounts[finalRow] line keys on the model's side; for
   * example, with lineCounts[finalRow] = 3 it adds the lengths of keys 0, 1 and 2. The model must
   * be a SideModelImpl or the cast throws ClassCastException.
   */
  public static int countCharsUpTo(@NotNull SideDisplayModel model, int finalRow) {
    int count = 0;
    SideModelImpl sideModel = (SideModelImpl) model;
    DiffLayout layout = sideModel.layout;
    DiffSide side = sideModel.side;
    for (int i = 0; i < sideModel.lineCounts[finalRow]; ++i) {
      count += layout.getText(layout.getLineKey(i, side), side).length();
    }
    return count;
  }

  /**
   * Verifies that blocks tile both sides without gaps: each block must start where the previous
   * one ended (the first at 0), no range may be reversed, and at least one side must be non-empty.
   * For example, [0,2)/[0,3) followed by [2,2)/[3,5) passes, but [2,2)/[3,3) fails because both
   * sides are empty. An empty list passes.
   */
  public static void checkBlocks(List list, @Nullable Function leftLines, @Nullable Function rightLines, @Nullable Supplier configuration) {
    int lastLeft = 0;
    int lastRight = 0;
    for (ChangeBlock block : (List<ChangeBlock>) list) {
      int leftFrom = block.getLeftFrom();
      int leftTo = block.getLeftTo();
      int rightFrom = block.getRightFrom();
      int rightTo = block.getRightTo();
      // Both sides are checked symmetrically: leftTo == leftFrom is allowed only when rightTo >
      // rightFrom, and vice versa.
      if (leftFrom != lastLeft || leftTo <= leftFrom && (leftTo != leftFrom || rightTo <= rightFrom) || rightFrom != lastRight || rightTo <= rightFrom && (rightTo != rightFrom || leftTo <= leftFrom)) {
        StringBuilder sd = new StringBuilder();
        sd.append("\nBLOCKS");
        for (ChangeBlock chunk : (List<ChangeBlock>) list) {
          sd.append("\n ");
          if (chunk == block) {
            sd.append("!");
          }
          sd.append("leftFrom=").append(chunk.getLeftFrom());
          sd.append(";leftTo=").append(chunk.getLeftTo());
          sd.append(";rightFrom=").append(chunk.getRightFrom());
          sd.append(";rightTo=").append(chunk.getRightTo());
          sd.append(";type=").append((Object)chunk.getType());
        }
        // Line context is added only when all three suppliers are given; otherwise the dump lists
        // just the blocks, with the offending one marked "!".
        if (leftLines != null && rightLines != null && configuration != null) {
          sd.append("\nLINES");
          int leftStart = Math.max(0, leftFrom - 1);
          int leftEnd = Math.min(((ChangeBlock)list.getLast()).getLeftTo(), leftTo + 1);
          int rightStart = Math.max(0, rightFrom - 1);
          int rightEnd = Math.min(((ChangeBlock)list.getLast()).getRightTo(), rightTo + 1);
          for (int i = leftStart; i < leftEnd; ++i) {
            sd.append("\n");
            sd.append("  left ").append(i).append((String)leftLines.apply(i));
          }
          for (int i = rightStart; i < rightEnd; ++i) {
            sd.append("\n");
            sd.append("  right ").append(i).append((String)rightLines.apply(i));
          }
          sd.append("\nCONFIGURATION\n");
          sd.append((String)configuration.get());
        }
        throw new BlockDumpException(sd.toString());
      }
      // The end of this block becomes the required start of the next one on each side.
      lastLeft = leftTo;
      lastRight = rightTo;
    }
  }

  /**
   * Starts with no contents, whitespace mode None, whitespace not ignored, default compact
   * settings and compact checking on; contents appear only after readContents or refreshAfterSave.
   */
  protected ChangesViewModel(@NotNull List patterns, @NotNull DiffConfigSource configSource, @NotNull ThreadGuard threadGuard) {
    this.configSource = configSource;
    this.threadGuard = threadGuard;

    this.config = new ViewState(patterns, configSource.getSettings(), WhitespaceMode.None, false, CompactSettings.DEFAULT, true);
  }

  /**
   * Loads the left side and then the right side, and combines them into a DiffInput. `apply` goes
   * to loadSide as its compact flag (no converter and eolMode 0 when true) and to
   * createFileContents as compactView.
   */
  protected static DiffInput buildContents(@NotNull SourceProvider source,
          @NotNull WriteOptions leftRef,
          @NotNull WriteOptions rightRef,
          @Nullable WriteOptions leftWriteOptions,
          @Nullable WriteOptions rightWriteOptions,
          @Nullable StreamSource leftIo,
          @Nullable StreamSource rightIo,
          @Nullable LineEnding leftLineEnding,
          @Nullable LineEnding rightLineEnding,
          @Nullable LineEnding leftDefaultLineEnding,
          @Nullable LineEnding rightDefaultLineEnding,
          boolean leftEditable,
          boolean rightEditable,
          @NotNull CancelToken token,
          @NotNull ContentsFactory factory,
          boolean apply) throws IOException, DiffException {
    SideText left = loadSide(source, leftRef, leftIo, leftLineEnding, token, apply);
    SideText right = loadSide(source, rightRef, rightIo, rightLineEnding, token, apply);
    return createFileContents(leftWriteOptions, rightWriteOptions, leftLineEnding, rightLineEnding, leftDefaultLineEnding, rightDefaultLineEnding, leftEditable, rightEditable, factory, apply, left, right);
  }

  /**
   * Hook that returns no feature by default; createSideFeature calls it only when the input
   * enables the feature for that side and that side's text is present. A non-null result sets the
   * corresponding side model's feature flag.
   */
  @Nullable
  protected SideFeature createSideInfo(@NotNull DiffSide side, @NotNull DiffInput input) {
    return null;
  }

  public final boolean isWhitespaceIgnored() {
    threadGuard.checkAccess();

    boolean ignored;
    synchronized (lock) {
      ignored = config.ignoreWhitespace;
    }
    return ignored;
  }

  /**
   * Does nothing when the flag is unchanged. Otherwise it rebuilds only the block selection from
   * the existing layout and blocks, without rerunning the diff, and republishes.
   */
  public final void setWhitespaceIgnored(boolean isIgnored) {
    threadGuard.checkAccess();

    synchronized(lock) {
      if (config.ignoreWhitespace == isIgnored) return;
      config = new ViewState(config.changeList, config.settings, config.whitespaceMode, isIgnored, config.compactSettings, config.checkCompact);

      // With no contents the new flag is only stored in config and takes effect at the next
      // recompute.
      if (contents == null) return;

      DiffContents oldContents = contents;
      BlockSelection nextSelection = createBlockState(oldContents, config);
      DiffContents newContents = createContents(oldContents.layout,
              oldContents.input,
              oldContents.filter,
              oldContents.blocks,
              oldContents,
              oldContents.contextIndex,
              oldContents.leftFeature,
              oldContents.rightFeature,
              nextSelection,
              config);

      // Inside the same synchronized block contents is still oldContents, so this update is never
      // dropped as obsolete.
      setContents(newContents, oldContents);
    }
  }

  /**
   * The cleared contents go into history like any replaced value; passing a null expected value
   * makes the reset unconditional.
   */
  public void clearContents() {
    log.info("Clearing contents");
    threadGuard.checkAccess();

    synchronized (lock) {
      setContents((DiffContents)null, null);
    }
  }

  @Nullable
  public DiffContents getContents() {
    threadGuard.checkAccess();

    DiffContents contents;
    synchronized (lock) {
      contents = this.contents;
    }

    return contents;
  }

  @NotNull
  public WhitespaceMode getWhitespaceMode() {
    threadGuard.checkAccess();

    WhitespaceMode mode;
    synchronized (lock) {
      mode = config.whitespaceMode;
    }
    return mode;
  }

  /**
   * Narrows the current selection to the given block range around the anchor and rebuilds the
   * views from the same layout and blocks; it is ignored when nothing is loaded.
   */
  public void handleSelection(ActionKind anchor, final int leftBlockIndex, final int rightBlockIndex) {
    threadGuard.checkAccess();

    synchronized (lock) {
      if (contents == null) return;

      DiffContents oldView = contents;
      // The old view is passed as oldView, so when the source is the same its anchor maps carry
      // over to the new models.
      BlockSelection nextSelection = oldView.selection.withRange(leftBlockIndex, rightBlockIndex, anchor);
      DiffContents newView = createContents(
              oldView.layout,
              oldView.input,
              oldView.filter,
              oldView.blocks,
              oldView,
              oldView.contextIndex,
              oldView.leftFeature,
              oldView.rightFeature, nextSelection, config);

      setContents(newView, oldView);
    }
  }

  /**
   * Returns false when nothing is loaded or when the filter, after sanitizing against the current
   * input, equals the current one. Otherwise it re-filters the existing layout, keeps blocks and
   * selection, publishes, and returns true.
   */
  public final boolean updateFilter(@NotNull FilterOptions options) {
    threadGuard.checkAccess();

    synchronized(lock) {
      if (contents == null) return false;

      FilterOptions filter = sanitizeFilter(options, contents.input);
      if (FilterOptions.isEqual(filter, contents.filter)) return false;

      DiffContents newView = createContents(DiffLayout.withFilter(contents.layout, filter),
              contents.input,
              filter, contents.blocks,
              contents,
              contents.contextIndex,
              contents.leftFeature,
              contents.rightFeature, contents.selection, config);

      setContents(newView, contents);
      return true;
    }
  }

  /**
   * Compares both the freshly read settings and the mode with config; if either differs, config is
   * updated even when nothing is loaded, but false is returned in that case.
   */
  public final boolean setWhitespaceMode(@NotNull WhitespaceMode whitespaceMode) throws DiffException {
    threadGuard.checkBackgroundAccess();

    DiffContents contents;
    ViewState config;
    synchronized (lock) {
      DiffSettings settings = configSource.getSettings();
      if (settings.equals(this.config.settings) && whitespaceMode == this.config.whitespaceMode) return false;

      // config is assigned to the local and to the field together, so the computation below uses
      // exactly the state that was just stored.
      config = new ViewState(this.config.changeList, settings, whitespaceMode, this.config.ignoreWhitespace, this.config.compactSettings, this.config.checkCompact);
      this.config = config;

      contents = this.contents;
      if (contents == null) return false;
    }

    // Null keeps the default selection that BlockSelection.create builds inside computeContents.
    Initializer selectionInitializer = null;
    // The full rediff runs outside the lock on the snapshot taken above.
    DiffContents newView = computeContents(contents.getInput(),
            contents.filter,
            config,
            contents, contents.contextIndex,
            config.whitespaceMode,
            config.settings,
            selectionInitializer,
            CancelToken.NONE);

    synchronized(lock) {
      // If other contents were published while the rediff ran, setContents drops this result; true
      // is returned either way.
      setContents(newView, contents);
    }

    return true;
  }

  /**
   * A null reader clears the contents and reports whether anything was there. Otherwise it
   * refreshes config with current settings, reads new input outside the lock and, unless nothing
   * relevant changed, recomputes and publishes with the context index reset to 0.
   */
  protected final boolean readContents(@Nullable ContentReader reader,
                                       @NotNull FilterOptions leftFilterOptions,
                                       @Nullable WhitespaceMode whitespaceMode,
                                       boolean htmlVisibilityMode,
                                       boolean resetSelection,
                                       @NotNull CancelToken token) throws IOException, RequestCancelledException {
    threadGuard.checkBackgroundAccess();

    DiffContents contents;
    ViewState config;
    synchronized (lock) {
      contents = this.contents;
      if (reader == null) {
        boolean changed = this.contents != null;
        setContents((DiffContents)null, null);
        return changed;
      }

      // A null mode keeps the current whitespace mode.
      if (whitespaceMode == null) {
        whitespaceMode = this.config.whitespaceMode;
      }
      this.config = new ViewState(this.config.changeList, configSource.getSettings(), whitespaceMode, this.config.ignoreWhitespace, this.config.compactSettings, this.config.checkCompact);
      config = this.config;
    }

    DiffInput input = reader.read(htmlVisibilityMode);
    DiffContents newView = null;

    DiffInput oldInput = contents != null ? contents.getInput() : null;
    // Counts as the same contents only when keys, per-side data and flags, and the input stamp all
    // match.
    boolean sameContents = oldInput != null && input != null && sameContents(input, oldInput) && input.stamp == oldInput.stamp;
    // Skips work only when contents, settings and selection would all stay the same;
    // resetSelection forces a recompute even for identical input.
    if (sameContents && DiffSettings.isEqual(contents.config.settings, this.config.settings) && !resetSelection) {
      return false;
    }

    threadGuard.checkBackgroundAccess();

    // When the reader yields null input, newView stays null and the publish below clears the
    // contents.
    if (input != null) {
      newView = computeContents(input, leftFilterOptions, config, contents, 0, whitespaceMode, this.config.settings, null, token);
    }
    log.info("Updating contents to " + newView);
    synchronized (lock) {
      // Published against the snapshot, so a concurrent update wins and this result is dropped.
      setContents(newView, contents);
    }

    return true;
  }

  /**
   * Recomputes the views for the input after a save, using settings freshly read from configSource
   * rather than those stored in config. It returns null when the input is null (after clearing) or
   * the token is cancelled, and otherwise returns the new contents even if setContents then drops
   * them as obsolete.
   */
  @Nullable
  protected final DiffContents refreshAfterSave(@Nullable DiffInput input,
                                                @NotNull FilterOptions filter,
                                                @NotNull WhitespaceMode whitespaceMode,
                                                @Nullable Initializer selectionInitializer,
                                                @NotNull DiffContents contents,
                                                @NotNull CancelToken token) throws DiffException {
    threadGuard.checkBackgroundAccess();

    ViewState config;
    synchronized (lock) {
      if (input == null) {
        // Clears only if `contents` is still current, since it is passed as the expected value.
        setContents(null, contents);
        return null;
      }
      config = this.config;
    }

    DiffContents newContents;
    try {
      newContents = computeContents(input,
              filter,
              config,
              contents,
              contents.contextIndex,
              whitespaceMode,
              configSource.getSettings(),
              selectionInitializer,
              token);
    }
    catch (BlockDumpException ex) {
      // A block continuity failure dumps the retained history for this input before the exception
      // propagates unchanged.
      dumpHistory("changes-view-non-continuous", input);
      throw ex;
    }

    // A cancelled computation is discarded without touching the published contents.
    if (token.isCancelled()) {
      return null;
    }

    log.info("Updating contents after save to " + newContents);
    synchronized(lock) {
      setContents(newContents, contents);
    }
    return newContents;
  }

  /**
   * Writes debug files for the history entries with the same identity as the failing input, newest
   * first, stopping at the first entry with a different identity, then the input itself. For
   * example, with three matching history entries the files use indexes 2, 1 and 0, then 3 for the
   * input, which has no blocks. IOExceptions are logged, not thrown.
   */
  private void dumpHistory(@NotNull String prefix, @NotNull DiffInput input) {
    if (dumpDir == null) {
      return;
    }

    try {
      synchronized (lock) {
        Pause.sleep(10L);

        // The millisecond timestamp keeps the file names of separate dumps apart.
        String safePrefix = prefix + "-" + System.currentTimeMillis() + "-";
        for (int i = this.history.size() - 1; i >= 0; --i) {
          DiffContents current = (DiffContents) this.history.get(i);
          DiffInput currentInput = current.input;

          if (!Objects.equals(currentInput.getIdentity(), input.getIdentity())) {
            break;
          }

          writeDebugHeader(safePrefix + i + "-", currentInput, current.changeBlocks);
        }
        writeDebugHeader(safePrefix + this.history.size() + "-", input, null);
      }
    } catch (IOException e) {
      log.error(e.getMessage(), (Throwable) e);
    }
  }

  /**
   * Writes three files under dumpDir: a header with identity, both charsets and, when blocks are
   * given, one "[leftFrom-leftTo] -> [rightFrom-rightTo] TYPE" line per block, plus the left and
   * right texts. Callers must have checked that dumpDir is non-null.
   */
  private static void writeDebugHeader(@NotNull String prefix, @NotNull DiffInput input, @Nullable List blocks) throws IOException {
    StringBuilder buffer = new StringBuilder();
    buffer.append("IDENTITY     : ").append(input.getIdentity()).append("\n");
    buffer.append("LEFT CHARSET : ").append(input.leftCharset).append("\n");
    buffer.append("RIGHT CHARSET: ").append(input.rightCharset).append("\n");

    if (blocks != null) {
      buffer.append("BLOCKS").append("\n");
      for (ChangeBlock debugBlock : (List<ChangeBlock>) blocks) {
        buffer.append("[");
        buffer.append(debugBlock.getLeftFrom());
        buffer.append("-");
        buffer.append(debugBlock.getLeftTo());
        buffer.append("] -> [");
        buffer.append(debugBlock.getRightFrom());
        buffer.append("-");
        buffer.append(debugBlock.getRightTo());
        buffer.append("] ");
        buffer.append((Object)debugBlock.getType());
        buffer.append("\n");
      }
    }

    // Files.writeString creates or truncates the file and encodes the text as UTF-8.
    Files.writeString(dumpDir.resolve(prefix + "header.txt"), buffer.toString());
    writeSideText(input.left, dumpDir.resolve(prefix + "left.txt"));
    writeSideText(input.right, dumpDir.resolve(prefix + "right.txt"));
  }

  /**
   * Lines are appended with no separator added, so the file holds exactly what each line string
   * contains, including any terminator it carries.
   */
  private static void writeSideText(@NotNull SideText text, @NotNull Path path) throws IOException {
    StringBuilder formatted = new StringBuilder();

    LineList lines = text.getLines();
    for (int i = 0; i < lines.size(); ++i) {
      formatted.append(lines.get(i));
    }

    Files.writeString(path, formatted.toString());
  }

  /**
   * Unlike getContents it calls no thread-guard check, so subclasses can read the current contents
   * from any thread.
   */
  @Nullable
  protected final DiffContents getCurrentContents() {
    synchronized (lock) {
      return contents;
    }
  }

  /**
   * Runs the diff, splits each side's lines into fragments for the whitespace mode, collects
   * per-line metadata, builds the DiffLayout and selection, and hands everything to
   * createContents. ComputeException passes through unchanged; any other RuntimeException is
   * logged and wrapped with the configuration.
   */
  private DiffContents computeContents(@NotNull DiffInput input,
                                       @NotNull FilterOptions filterOptions,
                                       @NotNull ViewState configuration,
                                       @Nullable DiffContents oldView,
                                       int contextIndex,
                                       @NotNull WhitespaceMode whitespaceMode,
                                       @NotNull DiffSettings settings,
                                       @Nullable Initializer selectionInitializer,
                                       @NotNull CancelToken token) throws DiffException {
    threadGuard.checkBackgroundAccess();
    BaseInfo base = runDiff(input, whitespaceMode, settings, token);
    LineList leftLines = input.getLeft().getLines();
    LineList rightLines = input.getRight().getLines();
    try {
      FragmentRow[][] leftFragments = Fragmenter.split(leftLines, whitespaceMode);
      FragmentRow[][] rightFragments = Fragmenter.split(rightLines, whitespaceMode);
      List baseBlocks = ((BlockList) base.first).getBlocks();
      int leftLength = leftLines.size();
      int rightLength = rightLines.size();
      // Entries stay null for lines without metadata, and all of them stay null when runDiff
      // returned no metadata (binary, corrupt or undiffed input).
      List[] leftMetadata = newListArray(leftLength);
      List[] rightMetadata = newListArray(rightLength);
      Metadata metadata = (Metadata) base.second;
      if (metadata != null) {
        metadata.forEachLine((lineNo, set) -> leftMetadata[lineNo] = set, (lineNo, set) -> rightMetadata[lineNo] = set, leftLength, rightLength);
      }
      // Sanitized again here because the caller's filter may name a side that the new input lacks.
      filterOptions = sanitizeFilter(filterOptions, input);
      BlockList blocks = new BlockList(baseBlocks, ((BlockList) base.first).getSettings());
      DiffLayout layout = DiffLayout.create(leftLines, rightLines, leftFragments, rightFragments, baseBlocks, leftMetadata, rightMetadata, whitespaceMode, filterOptions);
      // The layout must reproduce each side's lines exactly, or the line-to-key mappings built
      // from it would be wrong.
      Assertions.check(LineList.of(layout.getLines(DiffSide.LEFT)).equals(leftLines));
      Assertions.check(LineList.of(layout.getLines(DiffSide.RIGHT)).equals(rightLines));

      SideFeature lhs = createSideFeature(input, DiffSide.LEFT);
      SideFeature rhs = createSideFeature(input, DiffSide.RIGHT);
      BlockSelection selection = BlockSelection.create(layout, baseBlocks, configuration.ignoreWhitespace, configuration.compactSettings);
      if (selectionInitializer != null) {
        // The initializer receives the default selection and may replace it, for example to
        // restore a selection after a save.
        selection = selectionInitializer.initialize(layout, selection);
      }
      return createContents(layout, input, filterOptions, blocks, oldView, contextIndex, lhs, rhs, selection, configuration);
    }
    catch (ComputeException ex) {
      throw ex;
    }
    catch (RuntimeException e) {
      log.error("Failure for " + input);
      throw newComputeError("computeContents", input.getLeft().getLines(), input.getRight().getLines(), configuration, e);
    }
  }

  /**
   * Publishes new contents under the lock with an optimistic check: a non-null expected value must
   * be the current contents by reference, or the update is dropped; null means unconditional. The
   * replaced non-null value is appended to history, and the oldest entries are removed until five
   * remain.
   */
  private void setContents(@Nullable DiffContents contents, @Nullable DiffContents expectedContents) {
    Assertions.check(Thread.holdsLock(lock));

    if (log.isDebugEnabled()) {
      // Skips this method's own frame and keeps up to five caller frames, each logged as
      // "SimpleClass.method:line".
      List<StackTraceElement> traces = Arrays.asList(new Exception().getStackTrace());
      if (traces.size() > 1) {
        traces = traces.subList(1, traces.size());
      }
      if (traces.size() > 5) {
        traces = traces.subList(0, 5);
      }

      log.debug("Setting contents " + contents + " [" + traces.stream().map(ste -> {
        String className = ste.getClassName();
        return className.substring(className.lastIndexOf(".") + 1) + "." + ste.getMethodName() + ":" + ste.getLineNumber();
      }).collect(Collectors.joining(",")) + "]");
    }
    // Compared by reference, so an equal but distinct DiffContents still counts as obsolete.
    if (expectedContents != null && expectedContents != this.contents) {
      // obsolete contents, drop
      log.warn("Skipping update of obsolete contents " + this.contents + ", current contents: " + this.contents);
      return;
    }
    if (this.contents != null) {
      history.add(this.contents);
    }
    // At most one entry is added per call, so this loop removes at most one, for example trimming
    // six entries back to five.
    while (history.size() > 5) {
      history.remove(0);
    }
    this.contents = contents;
  }

  /**
   * Returns null when the input disables the feature for the side or that side's text is absent;
   * otherwise it defers to the overridable createSideInfo hook.
   */
  @Nullable
  private SideFeature createSideFeature(DiffInput input, @NotNull DiffSide side) {
    if (side.isLeft() && !input.hasLeftFeature || side.isRight() && !input.hasRightFeature) {
      return null;
    }

    SideText text = side.isLeft() ? input.left : input.right;
    if (!text.isPresent()) {
      return null;
    }

    return createSideInfo(side, input);
  }

  /**
   * Chooses a line-separator writer for each side and decides editability. A side that has no
   * terminated line (empty, or a single line without an ending) and no writer falls back first to
   * its default line ending, then to the other side's writer. Both sides are editable only when
   * both writers exist.
   */
  private static DiffInput createFileContents(@Nullable WriteOptions leftSaveOptions,
                                              @Nullable WriteOptions rightSaveOptions,
                                              @Nullable LineEnding leftLineEnding,
                                              @Nullable LineEnding rightLineEnding,
                                              @Nullable LineEnding leftDefaultLineEnding,
                                              @Nullable LineEnding rightDefaultLineEnding,
                                              boolean leftModifiable,
                                              boolean rightModifiable,
                                              @NotNull ContentsFactory contentsFactory,
                                              boolean compactView,
                                              SideText leftText,
                                              SideText rightText) {
    LineEnding leftOriginalLineEnding = leftText.lineEnding;
    LineEnding rightOriginalLineEnding = rightText.lineEnding;

    ProgressSink leftSeparatorWriter = leftOriginalLineEnding.supplyLineSeparatorWriter();
    ProgressSink rightSeparatorWriter = rightOriginalLineEnding.supplyLineSeparatorWriter();
    // The left side is resolved first, so the right side can borrow a writer the left side just
    // took from its default; for example, an empty left file with no default borrows the right
    // side's CRLF writer.
    if (isLineEndingMissing(leftText)) {
      if (leftSeparatorWriter == null && leftDefaultLineEnding != null) {
        leftSeparatorWriter = leftDefaultLineEnding.supplyLineSeparatorWriter();
      }
      if (leftSeparatorWriter == null && rightSeparatorWriter != null) {
        leftSeparatorWriter = rightSeparatorWriter;
      }
    }
    if (isLineEndingMissing(rightText)) {
      if (rightSeparatorWriter == null && rightDefaultLineEnding != null) {
        rightSeparatorWriter = rightDefaultLineEnding.supplyLineSeparatorWriter();
      }
      if (rightSeparatorWriter == null && leftSeparatorWriter != null) {
        rightSeparatorWriter = leftSeparatorWriter;
      }
    }

    // A missing writer on either side makes both sides non-editable.
    boolean hasWriter = leftSeparatorWriter != null && rightSeparatorWriter != null;

    // A MIXED line ending on either side produces the not-editable reason; a null reason means no
    // such restriction.
    String reason = leftOriginalLineEnding != LineEnding.MIXED && rightOriginalLineEnding != LineEnding.MIXED ? null : "Not editable because of mixed line-endings.";

    // An explicit line ending overrides the detected one only for saving; the detected endings are
    // still passed separately.
    LineEnding leftSaveLineEnding = leftLineEnding != null ? leftLineEnding : leftOriginalLineEnding;
    LineEnding rightSaveLineEnding = rightLineEnding != null ? rightLineEnding : rightOriginalLineEnding;

    return contentsFactory.createFileContents(leftText, rightText,
            !leftText.readOnly && hasWriter && leftModifiable, !rightText.readOnly && hasWriter && rightModifiable, reason, leftSaveOptions, rightSaveOptions, leftSeparatorWriter, rightSeparatorWriter, leftOriginalLineEnding, rightOriginalLineEnding, leftSaveLineEnding, rightSaveLineEnding, compactView);
  }

  /**
   * Loads one side through SideLoader. In compact mode it uses eolMode 0 and no converter;
   * otherwise it uses the provider's eolMode and the source's converter. The side is read-only
   * when the loader reports it is not writable.
   */
  @NotNull
  private static SideText loadSide(@NotNull SourceProvider source,
                             @NotNull WriteOptions reference,
                             @Nullable StreamSource io,
                             @Nullable LineEnding lineEnding,
                             @NotNull CancelToken token,
                             boolean compact) throws IOException, DiffException {
    int eolMode = !compact ? compactSettingsProvider.getIntValue() : 0;
    SideLoader loader = SideLoader.load(reference, io, lineEnding, !compact ? source.getConverter(reference, io) : null, false, eolMode, token);
    return new SideText(loader.getContent(), loader.getCharset(), loader.getDetails(), !loader.isWritable(), loader.getLineEnding());
  }

  /**
   * Builds three SideLayouts from the filtered DiffLayout: left tracking left lines, right
   * tracking right lines, and the center sequence tracking both. From them it derives change
   * blocks, center side blocks, per-side block indexes and the three models, then bundles
   * everything into a DiffContents whose binary, large and corrupt flags are set if either side
   * has them.
   */
  @NotNull
  static DiffContents createContents(@NotNull DiffLayout layout, @NotNull DiffInput input, @NotNull FilterOptions filter, BlockList blocks, @Nullable DiffContents oldView, int contextIndex, @Nullable SideFeature leftHint, @Nullable SideFeature rightHint, @NotNull BlockSelection nextSelection, @NotNull ViewState config) {
    List diffBlocks = blocks.getBlocks();
    SideText left = input.getLeft();
    SideText right = input.getRight();
    // Anchor maps are carried over only when the old view shows the same source; otherwise each
    // layout starts from a fresh map built from the change list.
    boolean oldAnchors = oldView != null && oldView.input.isSameSource(input);
    SideSource leftSource = layout.getSideSource(DiffSide.LEFT);
    SideSource rightSource = layout.getSideSource(DiffSide.RIGHT);
    SideSource sequenceSource = layout.getSequenceSource();

    SideLayout leftLayout = buildSideLayout(leftSource, nextSelection, oldAnchors ? oldView.leftModel.anchorMap : new DiffAnchorMap(config.changeList), true, false);
    SideLayout rightLayout = buildSideLayout(rightSource, nextSelection, oldAnchors ? oldView.rightModel.anchorMap : new DiffAnchorMap(config.changeList), false, true);
    SideLayout sequenceLayout = buildSideLayout(sequenceSource, nextSelection, oldAnchors ? oldView.centerModel.anchorMap : new DiffAnchorMap(config.changeList), true, true);

    // On a single side each key is that side's raw line, so the key-to-row mapping must equal the
    // raw-line-to-row mapping.
    Assertions.check(Arrays.equals(leftLayout.keyToLineNo, leftLayout.leftToLineNo));
    Assertions.check(Arrays.equals(rightLayout.keyToLineNo, rightLayout.rightToLineNo));

    // The configuration string is built lazily and only evaluated if checkBlocks fails.
    List<ChangeBlock> changeBlocks = createChangeBlocks(diffBlocks, leftLayout, rightLayout, () -> config.toString());
    // The view lists and block indexes keep only added, removed and modified blocks; the full
    // list, including unchanged gaps, goes to the side models.
    List viewChangeBlocks = changeBlocks.stream().filter(chunk -> chunk.getType() != LineChangeType.unchanged).collect(Collectors.toList());
    List<SideBlock> sequenceAuxBlocks = createSideBlocks(diffBlocks, sequenceLayout);
    List sequenceViewBlocks = sequenceAuxBlocks.stream().filter(chunk -> chunk.getType() != LineChangeType.unchanged).collect(Collectors.toList());
    BlockIndex leftIndex = buildSideIndex(viewChangeBlocks, DiffSide.LEFT, leftLayout.lines.length);
    BlockIndex rightIndex = buildSideIndex(viewChangeBlocks, DiffSide.RIGHT, rightLayout.lines.length);

    SideModelImpl leftModel = new SideModelImpl(leftLayout.kinds, leftLayout.contexts, Assertions.checkNotNull(leftLayout.lineNoToKey), Assertions.checkNotNull(leftLayout.keyToLineNo), leftLayout.lines, leftLayout.aux, leftIndex, leftHint != null, DiffSide.LEFT, changeBlocks, Assertions.checkNotNull(leftLayout.anchorMap), layout);
    SideModelImpl rightModel = new SideModelImpl(rightLayout.kinds, rightLayout.contexts, Assertions.checkNotNull(rightLayout.lineNoToKey), Assertions.checkNotNull(rightLayout.keyToLineNo), rightLayout.lines, rightLayout.aux, rightIndex, rightHint != null, DiffSide.RIGHT, changeBlocks, Assertions.checkNotNull(rightLayout.anchorMap), layout);
    SequenceModel centerModel = new SequenceModel(sequenceLayout.kinds, sequenceLayout.contexts, sequenceLayout.lineNoToKey, sequenceLayout.keyToLineNo, sequenceLayout.lines, sequenceLayout.aux, sequenceAuxBlocks, sequenceViewBlocks, Assertions.checkNotNull(sequenceLayout.anchorMap), layout);

    boolean isBinary = left.isBinary() || right.isBinary();
    boolean isLarge = left.isLarge() || right.isLarge();
    boolean isCorrupt = left.isCorrupt() || right.isCorrupt();

    return new DiffContents(input, blocks, layout.getSummary(), layout, filter, contextIndex, isBinary, isLarge, isCorrupt, input.isLeftEditable(), input.isRightEditable(), input.getReason(), viewChangeBlocks, changeBlocks, leftModel, rightModel, centerModel, leftHint, rightHint, nextSelection, config);
  }

  /**
   * Maps each display row on one side to the block covering it. An empty range marks the insertion
   * point on the row at `from` and the row before it, when these exist; for example, [3,3) in 10
   * rows registers rows 3 and 2, [0,0) only row 0, and [10,10) only row 9. A null list gives an
   * empty index.
   */
  private static BlockIndex buildSideIndex(@Nullable List blocks, @NotNull DiffSide side, int lineCount) {
    BlockIndex index = BlockIndex.create();
    if (blocks == null) {
      return index;
    }

    for (ChangeBlock block : (List<ChangeBlock>) blocks) {
      int from = block.getFrom(side);
      int to = block.getTo(side);
      Assertions.check(from >= 0 && from <= lineCount && to >= 0 && to <= lineCount);
      if (to <= from) {
        if (from < lineCount) {
          index.put(from, block);
        }

        if (to > 0) {
          index.put(to - 1, block);
        }
        continue;
      }
      for (int line = from; line < to; ++line) {
        index.put(line, block);
      }
    }

    return index;
  }

  /**
   * Drops the whole filter, returning NONE, when it has a non-empty option for a side whose text
   * is absent; otherwise it returns the options unchanged.
   */
  private static FilterOptions sanitizeFilter(@NotNull FilterOptions options, @NotNull DiffInput input) {
    if (input.left.isPresent() || options.getLeft().isEmpty()) {
      if (!input.right.isPresent() && !options.getRight().isEmpty()) {
        return FilterOptions.NONE;
      }

      return options;
    }
    return FilterOptions.NONE;
  }

  /**
   * True for no lines or a single unterminated line, such as "abc"; "abc\n", or any file with two
   * or more lines, returns false.
   */
  private static boolean isLineEndingMissing(SideText text) {
    LineList lines = text.getLines();
    return lines.isEmpty() || lines.size() == 1 && !LineEnding.isTerminated(lines.get(0));
  }

  private static boolean sameSideState(SideText left, SideText right) {
    return left.data.equals(right.data) && left.isBinary() == right.isBinary() && left.isLarge() == right.isLarge() && left.isCorrupt() == right.isCorrupt();
  }

  /**
   * Keys are compared null-safely first; the per-side checks compare data and the binary, large
   * and corrupt flags.
   */
  private static boolean sameContents(DiffInput left, DiffInput right) {
    if (!Objects.equals(left.getKey(), right.getKey())) {
      return false;
    }

    return sameSideState(left.getLeft(), right.getLeft()) && sameSideState(left.getRight(), right.getRight());
  }

  /**
   * Returns an empty block list with no metadata when either side is corrupt, when binary diffing
   * is disabled and either side is binary, or when only one side is binary. Otherwise it runs the
   * cancelable line diff under the settings' tuning and limit.
   */
  @NotNull
  private static BaseInfo runDiff(@NotNull DiffInput input, @NotNull WhitespaceMode whitespaceMode, @NotNull DiffSettings diffConfiguration, @NotNull CancelToken token) throws DiffException {
    SideText left = input.getLeft();
    SideText right = input.getRight();

    LineList leftLines;
    LineList rightLines;

    if (!left.isCorrupt() && !right.isCorrupt()) {
      if (!diffBinaryFilesOption.isEnabled() && (left.isBinary() || right.isBinary())) {
        return new BaseInfo(new BlockList(null, diffConfiguration), null);
      }

      if (left.isBinary() != right.isBinary()) {
        return new BaseInfo(new BlockList(null, diffConfiguration), null);
      }

      leftLines = left.getLines();
      rightLines = right.getLines();

      LinePair sequence = new LinePair(leftLines, rightLines);
      Tuning tuning = diffConfiguration.getTuning();
      Limits limits = diffConfiguration.getLimits();
      try {
        // The callback polls the token during the diff; a cancellation surfaces as
        // CancelledException and is rethrown as DiffException below.
        CancelableDiff diff = new CancelableDiff(
                sequence, tuning, () -> {
                  if (token.isCancelled()) {
                    throw new CancelledException();
                  }
                }, limits.getLimit());
        BaseInfo entry = LineDiffRunner.run(leftLines, rightLines, whitespaceMode, diff.compute(), diffConfiguration, true, () -> {
          if (token.isCancelled()) {
            throw new CancelledException();
          }
        });
        // A null block list from the early returns later becomes a single unchanged block in
        // createChangeBlocks and no blocks in createSideBlocks.
        return new BaseInfo(new BlockList((List) entry.first, diffConfiguration), (Metadata) entry.second);
      } catch (CancelledException e) {
        throw new DiffException(e);
      }
    } else {
      return new BaseInfo(new BlockList(null, diffConfiguration), null);
    }
  }

  /**
   * Builds a fresh selection from the current layout and blocks, discarding any range previously
   * chosen with handleSelection.
   */
  @NotNull
  private static BlockSelection createBlockState(DiffContents contents, ViewState configuration) {
    BlockSelection selectionState = BlockSelection.create(contents.layout, contents.blocks.getBlocks(), configuration.ignoreWhitespace, configuration.compactSettings);
    return selectionState;
  }

  /**
   * Walks keys in order and emits display rows. A visible key gives one text row plus one meta row
   * per auxiliary object. Each run of hidden keys becomes one meta row holding a HiddenRange,
   * flushed when the next visible key arrives or at the end. For example, with five keys of which
   * only 0 and 3 are visible, the rows are key 0, HiddenRange(2,1,3), key 3 and
   * HiddenRange(1,4,5).
   */
  @NotNull
  private static SideLayout buildSideLayout(@NotNull SideSource source, @NotNull BlockSelection selection, @Nullable DiffAnchorMap initialAmap, boolean trackLeft, boolean trackRight) {
    int keyCount = source.getKeyCount();
    List<LineKind> kinds = new ArrayList<>();
    List<Integer> contexts = new ArrayList<>();
    List<String> lines = new ArrayList<>();
    List<Object> aux = new ArrayList<>();
    // Raw-line-to-row arrays exist only for the tracked sides and start at -1 so that
    // recordSideIndex can assert each line is set once.
    int[] leftToKeyMapping = trackLeft ? newFilledArray(source.getLeftLineCount(), -1) : null;
    int[] rightToKeyMapping = trackRight ? newFilledArray(source.getRightLineCount(), -1) : null;
    int[] keyToLineNo = newFilledArray(source.getKeyCount(), -1);
    BitSet keyState = new BitSet(keyCount);
    boolean hasAux = false;

    int unchangedFrom = -1;

    for (int key = 0; key < keyCount; ++key) {
      int rowIndex = source.getRowIndex(key);
      boolean keepVisible = selection.isKeyVisible(rowIndex);
      keyState.set(key, keepVisible);

      if (!keepVisible) {
        if (unchangedFrom == -1) {
          unchangedFrom = key;
        }
        continue;
      }

      // Closes any open hidden run before this key's row, so the placeholder lands between its
      // neighbours.
      flushChangedRun(unchangedFrom, key, keyCount, kinds, contexts, lines, aux, source, leftToKeyMapping, rightToKeyMapping, keyToLineNo);

      unchangedFrom = -1;

      recordSideIndex(key, source, leftToKeyMapping, lines.size(), DiffSide.LEFT);
      recordSideIndex(key, source, rightToKeyMapping, lines.size(), DiffSide.RIGHT);
      keyToLineNo[key] = lines.size();

      Object[] meta = source.getAuxiliaries(key);

      String text = source.getText(key);
      boolean needsLineEnding = false;
      // A non-last key without a line break may only be the last line, or a missing line, of one
      // side; it still needs an ending so the next row starts on its own line.
      if (key < keyCount - 1 && !endsWithLineBreak(text)) {
        Assertions.check(source.getLeftLine(key) == -1 || source.getLeftLine(key) == source.getLeftLineCount() - 1 || source.getRightLine(key) == -1 || source.getRightLine(key) == source.getRightLineCount() - 1);
        needsLineEnding = true;
      } else if (meta.length > 0 && !endsWithLineBreak(text)) {
        needsLineEnding = true;
      }

      kinds.add(LineKind.text);
      contexts.add(rowIndex);
      appendLine(text, lines, needsLineEnding);
      aux.add(null);

      int i = 0;
      for (int n = meta.length; i < n; ++i) {
        Object auxEntry = meta[i];

        kinds.add(LineKind.meta);
        contexts.add(-1);
        // Auxiliary rows get a line break except the very last row of the layout.
        appendLine("", lines, i < n - 1 || key < keyCount - 1);
        aux.add(auxEntry);
        hasAux = true;
      }
    }

    flushChangedRun(unchangedFrom, keyCount, keyCount, kinds, contexts, lines, aux, source, leftToKeyMapping, rightToKeyMapping, keyToLineNo);

    int lineCount = kinds.size();
    // Rows that belong to no key, namely auxiliary rows, map back to -1.
    int[] lineNoToKey = invertMapping(keyToLineNo, lineCount, hasAux);

    DiffAnchorMap amap = initialAmap != null ? remapAnchors(initialAmap, lineCount, keyToLineNo, lineNoToKey) : null;

    // The key visibility bitset is kept in the layout for isVisible in createChangeBlocks.
    LineKind[] kindArray = kinds.toArray(n -> new LineKind[n]);
    int[] contextArray = contexts.stream().mapToInt(Integer::intValue).toArray();
    String[] textArray = lines.toArray(n -> new String[n]);
    Object[] auxArray = aux.toArray(n -> new Object[n]);
    return new SideLayout(lineCount, kindArray, contextArray, lineNoToKey, keyToLineNo, textArray, auxArray, leftToKeyMapping, rightToKeyMapping, keyState, amap);
  }

  /**
   * Moves each stored anchor onto the new layout: the key index is clamped to the last key, looked
   * up as a row, and then advanced over at most `length` following keyless rows. For example, an
   * anchor at key 7 on a five-key layout is clamped to key 4. Anchors with no info are skipped,
   * and the original length is kept.
   */
  @NotNull
  private static DiffAnchorMap remapAnchors(@NotNull DiffAnchorMap initialAmap, int lineCount, @NotNull int[] keyToLineNo, int[] lineNoToKey) {
    DiffAnchorMap amap = new DiffAnchorMap(initialAmap.keys);
    for (AnchorKey key : (List<AnchorKey>) initialAmap.keys) {
      AnchorInfo info = initialAmap.get(key);
      if (info == null) continue;

      int keyIndex = Math.min(info.keyIndex, keyToLineNo.length - 1);
      int lineNo = keyToLineNo[keyIndex];

      Assertions.check(lineNo < lineCount);

      int length = info.length;
      while (lineNo < lineNoToKey.length - 1 && length > 0 && lineNoToKey[lineNo + 1] == -1) {
        ++lineNo;
        --length;
      }
      amap.put(key, lineNo, keyIndex, info.length);
    }
    return amap;
  }

  /**
   * Inverts the key-to-row mapping; when several hidden keys share a placeholder row, the first
   * key wins. Without auxiliary rows, every row must then have a key and keys must increase
   * strictly from row to row.
   */
  private static int[] invertMapping(int[] keyToLineNo, int lineCount, boolean hasAux) {
    int[] lineNoToKey = newFilledArray(lineCount, -1);

    for (int key = 0; key < keyToLineNo.length; ++key) {
      int lineNoForKey = keyToLineNo[key];
      Assertions.check(lineNoForKey >= 0);

      // Without auxiliary rows consecutive keys may advance by at most one row; hidden keys stay
      // on the same row.
      Assertions.check(hasAux || key == 0 || keyToLineNo[key] <= keyToLineNo[key - 1] + 1);

      if (lineNoToKey[lineNoForKey] == -1) {
        lineNoToKey[lineNoForKey] = key;
      }
    }

    for (int lineNo = 1; lineNo < lineNoToKey.length; ++lineNo) {
      Assertions.check(hasAux && lineNoToKey[lineNo] == -1 || (lineNoToKey[lineNo] >= 0 && lineNoToKey[lineNo - 1] < lineNoToKey[lineNo]));
    }

    return lineNoToKey;
  }

  /**
   * Records the display row of the key's raw line on one side. It does nothing when that side is
   * not tracked, the key is out of range, or the key has no line on that side (-1).
   */
  private static void recordSideIndex(int key, @NotNull SideSource source, @Nullable int[] targetArray, int lineNo, @NotNull DiffSide side) {
    if (targetArray == null) {
      return;
    }

    if (key < 0 || key >= source.getKeyCount()) {
      return;
    }

    int rawLine = side.isLeft() ? source.getLeftLine(key) : source.getRightLine(key);
    if (rawLine < 0) {
      return;
    }

    Assertions.check(targetArray[rawLine] == -1);

    targetArray[rawLine] = lineNo;
  }

  /**
   * Emits the placeholder row for the hidden keys [unchangedFrom, unchangedTo) and points every
   * hidden key, and its raw lines on each tracked side, at that row. It is a no-op when no run is
   * open. Here lineCount is the key count and decides whether the placeholder needs a trailing
   * line break.
   */
  private static void flushChangedRun(int unchangedFrom, int unchangedTo, int lineCount, @NotNull List kinds, @NotNull List contexts, @NotNull List lines, @NotNull List aux, @NotNull SideSource source, @Nullable int[] leftToKeyMapping, @Nullable int[] rightToKeyMapping, @NotNull int[] keyToLineNo) {
    if (unchangedFrom == -1 || unchangedTo - unchangedFrom < 1) {
      return;
    }

    boolean hasMoreAfter = unchangedTo < lineCount;
    int lineStart = lines.size();

    if (leftToKeyMapping != null) {
      for (int key = unchangedFrom; key < unchangedTo; ++key) {
        int rawLine = source.getLeftLine(key);
        if (rawLine < 0) continue;

        leftToKeyMapping[rawLine] = lineStart;
      }
    }

    if (rightToKeyMapping != null) {
      for (int key = unchangedFrom; key < unchangedTo; ++key) {
        int rawLine = source.getRightLine(key);
        if (rawLine < 0) continue;

        rightToKeyMapping[rawLine] = lineStart;
      }
    }

    for (int key = unchangedFrom; key < unchangedTo; ++key) {
      keyToLineNo[key] = lineStart;
    }

    kinds.add(LineKind.meta);
    contexts.add(-1);
    appendLine("", lines, hasMoreAfter);
    // HiddenRange records the number of hidden keys and their half-open key range.
    aux.add(new HiddenRange(unchangedTo - unchangedFrom, unchangedFrom, unchangedTo));
  }

  private static boolean endsWithLineBreak(String text) {
    return text.endsWith("\n") || text.endsWith("\r") || text.endsWith("\r\n");
  }

  /**
   * Appends a row whose ending matches the previous row's line ending; the first row uses "\n"
   * when a break is expected. For example, after "a\r\n" the text "b" with a break becomes
   * "b\r\n".
   */
  private static void appendLine(String text, List lines, boolean expectBreak) {
    if (lines.isEmpty()) {
      if (!expectBreak)
        lines.add(text);
      else
        lines.add(text + "\n");
      return;
    }

    // line ending of the previous line, reused for the appended one
    String prevLine = LineEndings.getLineEnding((String)lines.getLast());
    if (!expectBreak) {
      // Stores "\r" in place of a lone "\n" after a row ending in "\r", so the two are not read as
      // one "\r\n" pair.
      if (prevLine.endsWith("\r") && text.equals("\n")) {
        log.warn("Adjusting line from \\n to \\r, to be compatible with SWT StyledText.");
        lines.add("\r");
        return;
      } else {
        Assertions.check(!prevLine.endsWith("\r") || !text.startsWith("\n"));
        lines.add(text);
        return;
      }
    }
    lines.add(text + prevLine);
  }

  @NotNull
  private static int[] newFilledArray(int length, int value) {
    int[] array = new int[length];
    Arrays.fill(array, value);
    return array;
  }

  /**
   * Converts diff blocks, given as inclusive raw-line ranges, into half-open display-row
   * ChangeBlocks. Unchanged blocks fill gaps and the tail, and checkBlocks validates the result. A
   * null block list yields a single unchanged block covering all rows of both sides.
   */
  private static List createChangeBlocks(List diffBlocks, SideLayout leftLayout, SideLayout rightLayout, final Supplier configuration) {
    int leftLastSequenceIndex = leftLayout.lineCount;

    int lastRight = rightLayout.lineCount;

    if (diffBlocks == null) {
      ChangeBlock singleBlock = new ChangeBlock(0, 0, leftLastSequenceIndex, 0, lastRight, LineChangeType.unchanged, null);
      return Collections.singletonList(singleBlock);
    } else {
      List result = new ArrayList();

      int lastLeftSequenceIndex = -1;
      int lastRightSequenceIndex = -1;
      int nextBlockIndex = 0;
      for (SequenceBlock diffBlock : (List<SequenceBlock>) diffBlocks) {
        int leftFrom = diffBlock.getLeftFrom();
        int rightFrom = diffBlock.getRightFrom();
        int leftTo = diffBlock.getLeftTo();
        int rightTo = diffBlock.getRightTo();

        Assertions.checkState(!checkCompactResults || isVisible(leftLayout, leftFrom, leftTo), "createChangeSideBlocks.leftCompactResultVisibility");
        Assertions.checkState(!checkCompactResults || isVisible(rightLayout, rightFrom, rightTo), "createChangeSideBlocks.rightCompactResultVisibility");

        int leftLength1 = leftTo - leftFrom + 1;
        int rightLength1 = rightTo - rightFrom + 1;

        // A start equal to the side's line count means insertion after the last line and maps to
        // the row count.
        int leftFrom1 = mapIndex(leftFrom, leftLayout.leftToLineNo, leftLastSequenceIndex);
        int rightFrom1 = mapIndex(rightFrom, rightLayout.rightToLineNo, lastRight);

        Assertions.check(leftFrom1 >= 0 && rightFrom1 >= 0);

        // The block end is extended over auxiliary rows that follow its last line, so those rows
        // belong to the block.
        int leftTo1 = resolveBlockEnd(leftFrom, leftTo, leftFrom1, leftLayout.leftToLineNo, leftLayout.lineNoToKey);
        int rightTo1 = resolveBlockEnd(rightFrom, rightTo, rightFrom1, rightLayout.rightToLineNo, rightLayout.lineNoToKey);

        Assertions.check((leftTo1 >= 0 || leftTo1 == -1 && leftTo < leftFrom) && (rightTo1 >= 0 || rightTo1 == -1 && rightTo < rightFrom));

        // The first gap check is against -1, so a block starting after row 0 gets a leading
        // unchanged block; for example, a block on rows 3 to 4 left and 3 to 5 right gives
        // unchanged [0,3)/[0,3) and then modified [3,5)/[3,6).
        if (leftFrom1 > lastLeftSequenceIndex + 1) {
          if (rightFrom1 <= lastRightSequenceIndex) {
            throw new ComputeException("rightFrom > lastRight: leftFrom=" + leftFrom1 + ";leftTo=" + leftTo1 + ";rightFrom=" + rightFrom1 + ";rightTo=" + rightTo1 + ";lastLeft=" + lastLeftSequenceIndex + ";lastRight=" + lastRightSequenceIndex);
          }
          ChangeBlock unchanged = new ChangeBlock(nextBlockIndex++, lastLeftSequenceIndex + 1, leftFrom1, lastRightSequenceIndex + 1, rightFrom1, LineChangeType.unchanged, null);
          result.add(unchanged);
        }

        LineChangeType type;
        // The type comes from the raw-line lengths: an empty left means added (and the right must
        // be non-empty), an empty right means removed, and both non-empty means modified.
        if (leftLength1 == 0) {
          Assertions.check(rightLength1 > 0);
          type = LineChangeType.added;
        } else if (rightLength1 == 0) {
          type = LineChangeType.removed;
        } else {
          type = LineChangeType.modified;
        }

        // For an empty side the end is start - 1, so +1 yields the empty range [start, start).
        ChangeBlock block = new ChangeBlock(nextBlockIndex++, leftFrom1, leftTo1 + 1, rightFrom1, rightTo1 + 1, type, wrapBlock(diffBlock));
        result.add(block);

        lastLeftSequenceIndex = leftTo1;
        lastRightSequenceIndex = rightTo1;
      }

      // A trailing unchanged block is added only when both sides have rows left; if only the left
      // has rows, there must have been no blocks or its last row must be an empty string.
      if (lastLeftSequenceIndex < leftLastSequenceIndex - 1) {
        if (lastRightSequenceIndex < lastRight - 1) {
          ChangeBlock block = new ChangeBlock(nextBlockIndex, lastLeftSequenceIndex + 1, leftLastSequenceIndex, lastRightSequenceIndex + 1, lastRight, LineChangeType.unchanged, null);
          result.add(block);
        }
        else {
          boolean isEmptyLastLine = "".equals(leftLayout.lines[leftLayout.lines.length - 1]);
          Assertions.check(lastLeftSequenceIndex == -1 || isEmptyLastLine);
        }
      }

      // Dump lines show "[key] text", with "*" after the key for rows carrying an auxiliary
      // object; the sequence blocks and configuration are formatted only on failure.
      checkBlocks(result,
              (Function<Integer, String>) (line -> "[" + leftLayout.lineNoToKey[line.intValue()] + (leftLayout.aux[line.intValue()] != null ? "*" : "") + "] " + Escape.escapeLine(leftLayout.lines[line.intValue()])),
              (Function<Integer, String>) (line -> "[" + rightLayout.lineNoToKey[line.intValue()] + (rightLayout.aux[line.intValue()] != null ? "*" : "") + "] " + Escape.escapeLine(rightLayout.lines[line.intValue()])),
              () -> {
                StringBuilder sb = new StringBuilder();
                sb.append((String) configuration.get());
                sb.append("\nSEQUENCE BLOCKS\n");
                for (SequenceBlock sequenceChunk : (List<SequenceBlock>) diffBlocks) {
                  sb.append("leftFrom=").append(sequenceChunk.getLeftFrom()).append(";leftTo=").append(sequenceChunk.getLeftTo()).append(";rightFrom=").append(sequenceChunk.getRightFrom()).append(";rightTo=").append(sequenceChunk.getRightTo()).append("\n");
                }
                return sb.toString();
              });
      return result;
    }
  }

  /**
   * Builds blocks for the center sequence layout, which shows both sides' lines in one list.
   * Modified blocks have the left rows directly before the right rows; for example, left rows 4 to
   * 5 and right rows 6 to 7 give SideBlock(4, 6, 8). Gaps and the tail become unchanged blocks,
   * and a null list gives no blocks.
   */
  private static List createSideBlocks(List diffBlocks, SideLayout layout) {
    if (diffBlocks == null) {
      return Collections.emptyList();
    }

    int[] keyToLineNo = layout.leftToLineNo;
    int[] lineNoToKey = layout.rightToLineNo;
    int sequenceLength = layout.lineCount;

    List result = new ArrayList();

    int lastSequenceIndex = 0;
    int nextBlockIndex = 0;
    for (SequenceBlock diffBlock : (List<SequenceBlock>) diffBlocks) {
      int leftFrom = diffBlock.getLeftFrom();
      int rightFrom = diffBlock.getRightFrom();
      // Ends are clamped to the last mapped raw line on each side before mapping.
      int leftTo = Math.min(diffBlock.getLeftTo(), keyToLineNo.length - 1);
      int rightTo = Math.min(diffBlock.getRightTo(), lineNoToKey.length - 1);

      int leftLength = leftTo - leftFrom + 1;
      int rightLength = rightTo - rightFrom + 1;

      int leftFrom1 = mapIndex(leftFrom, keyToLineNo, sequenceLength);
      int rightFrom1 = mapIndex(rightFrom, lineNoToKey, sequenceLength);

      int leftTo1 = resolveBlockEnd(leftFrom, leftTo, leftFrom1, keyToLineNo, layout.lineNoToKey);
      int rightTo1 = resolveBlockEnd(rightFrom, rightTo, rightFrom1, lineNoToKey, layout.lineNoToKey);

      int startLine;
      int targetFrom;
      LineChangeType type;
      int targetTo;
      if (leftLength > 0 && rightLength > 0) {
        Assertions.check(leftFrom1 < rightTo1);
        Assertions.check(leftFrom1 <= leftTo1 && leftTo1 == rightFrom1 - 1 && rightFrom1 <= rightTo1);
        startLine = leftFrom1;
        targetFrom = rightFrom1;
        targetTo = rightTo1 + 1;
        type = LineChangeType.modified;
      } else if (leftLength > 0 && rightLength == 0) {
        Assertions.check(leftFrom1 <= leftTo1);
        Assertions.check(rightFrom1 > rightTo1);
        // A removal has an empty target located right after the removed rows.
        startLine = leftFrom1;
        targetTo = leftTo1 + 1;
        targetFrom = leftTo1 + 1;
        type = LineChangeType.removed;
      } else if (leftLength == 0 && rightLength > 0) {
        Assertions.check(rightFrom1 <= rightTo1);
        Assertions.check(leftFrom1 > leftTo1);

        startLine = rightFrom1;
        targetTo = rightTo1 + 1;
        targetFrom = rightFrom1;
        type = LineChangeType.added;
      } else {
        // A block that is empty on both sides cannot be placed and aborts the computation.
        throw new GitRuntimeException();
      }

      // Gap blocks use (start, start, end), so an earlier end of 2 and a next start of 4 give an
      // unchanged block (2, 2, 4).
      if (startLine > lastSequenceIndex) {
        SideBlock block1 = new SideBlock(nextBlockIndex++, lastSequenceIndex, lastSequenceIndex, startLine, LineChangeType.unchanged, null);
        result.add(block1);
      }

      SideBlock block = new SideBlock(nextBlockIndex++, startLine, targetFrom, targetTo, type, wrapBlock(diffBlock));
      result.add(block);

      lastSequenceIndex = targetTo;
    }

    if (lastSequenceIndex < sequenceLength) {
      SideBlock block = new SideBlock(nextBlockIndex, lastSequenceIndex, lastSequenceIndex, sequenceLength, LineChangeType.unchanged, null);
      result.add(block);
    }

    return result;
  }

  private static int mapIndex(int configLine, int[] keyToLineNo, int fallback) {
    return configLine == keyToLineNo.length ? fallback : keyToLineNo[configLine];
  }

  private static int resolveBlockEnd(int diffStart, int diffEnd, int startIndex, int[] keyToLineNo, int[] lineNoToKey) {
    Assertions.check(diffStart <= diffEnd + 1);
    if (diffEnd < diffStart) {
      return startIndex - 1;
    }

    int lineNo = keyToLineNo[diffEnd];
    while (lineNo < lineNoToKey.length - 1 && lineNoToKey[lineNo + 1] == -1) {
      ++lineNo;
    }
    return lineNo;
  }

  /**
   * Checks that every key in the inclusive range is visible; an empty range, with configTo <
   * configFrom, counts as visible.
   */
  private static boolean isVisible(SideLayout layout, int configFrom, int configTo) {
    for (int i = configFrom; i <= configTo; ++i) {
      if (!layout.keyVisibility.get(i)) {
        return false;
      }
    }

    return true;
  }

  @NotNull
  private static BlockWrapper wrapBlock(@NotNull SequenceBlock block) {
    BlockWrapper wrapper = new BlockWrapper(block);
    return wrapper;
  }

  /**
   * Java cannot create an array of a generic type, so a raw List array is returned.
   */
  @NotNull
  private static List[] newListArray(int length) {
    return new List[length];
  }

  /**
   * The message holds a fixed marker, the action name and the configuration's string form; the
   * cause is kept as the exception's cause.
   */
  private static ComputeException newComputeError(String action, LineList leftLines, LineList rightLines, ViewState configuration, RuntimeException e) {
    StringBuilder message = new StringBuilder();
    message.append("state-and-hashes2");
    message.append(";").append(action);
    message.append(";").append("configuration=").append('(').append(configuration).append(')');
    return new ComputeException(message.toString(), e);
  }
}
