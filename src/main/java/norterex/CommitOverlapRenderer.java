package norterex;

import java.nio.file.InvalidPathException;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.jetbrains.annotations.NotNull;

/**
 * Renderer for the overlap column.
 * <p>
 * In order to draw overlap symbols, it keeps two pieces of state
 *
 * <ul>
 *     <li>The selected (or fixed) commits
 *     <li>Their index keys, against which the overlap is computed.
 * </ul>
 *
 * The overlap information itself is provided by the owning {@link OverlapManager}.
 */
class CommitOverlapRenderer extends LogGraphRenderer {
	private final OverlapPainter painter = new OverlapPainter(this);

	/**
	 * The commits being compared against, also known as "fixed" commits in UI's terminology.
	 */
	@NotNull
	private Set<CommitChange> selectedItems = Set.of();

	/**
	 * The index keys of {@link #selectedItems}, as passed to the overlap computation.
	 */
	@NotNull
	private List<IndexKey> selectedSummaries = List.of();

	/**
	 * Height of a graph row from {@link #init}
	 */
	private int rowHeight;

	final OverlapManager owner;

	CommitOverlapRenderer(OverlapManager owner) {
		this.owner = owner;
	}

	@Override
	public boolean isEnabled() {
		return OverlapManager.enabledProp.getValue();
	}

	@Override
	public void setLoaded(boolean loaded) {
		super.setLoaded(loaded);
		owner.loaded = loaded;
		owner.refresh();
	}

	@Override
	protected int getWidth(GC gc) {
		return symbolWidth();
	}

	@Override
	protected int init(
			@NotNull GraphModel model,
			int lineHeight,
			boolean swapColors,
			GC gc,
			Display display,
			Event event
	) {
		// While the display is fixed (owner.stale) and something is selected, the previous
		// selection is kept; otherwise the selection is taken from the model's links and fixation
		// is cleared.
		if (!owner.stale || this.selectedItems.isEmpty()) {
			this.selectedItems = Set.copyOf(model.getLinks());
			owner.stale = false;
		}

		this.rowHeight = GcState.fontHeight(display);
		// Reset on every init, so drawing and tooltips stay off unless the checks below pass for
		// every selected commit.
		this.selectedSummaries = List.of();

		// Only compare against the selected commits if all of them have overlap information.
		if (!this.selectedItems.isEmpty() && this.selectedItems.stream().map(i -> i.getOverlapIndex()).noneMatch(Objects::isNull)) {
			// Any commit without an index key would make the comparison partial, so a single null
			// leaves the list empty.
			List<IndexKey> curEntries = this.selectedItems.stream()
					.map(i -> owner.runner.lookupIndex(i.getObjectId()))
					.toList();
			// Use the keys only if every selected commit has one.
			if (curEntries.stream().noneMatch(Objects::isNull)) {
				this.selectedSummaries = curEntries;
			}
		}

		// Selection state is set before the base init runs.
		return super.init(model, lineHeight, swapColors, gc, display, event);
	}

	/**
	 * Shows one of several messages, chosen by the comparison status against the selected commits.
	 * NODATA shows nothing. ERROR, IDENTITY, SKIPPED_LIMIT and PENDING each show their own message
	 * and return. Every other status falls through to the status text, file lists and help.
	 */
	protected void showOverlapTooltip(
			CommitChange commit,
			int x,
			LogEntry entry,
			BooleanFlag consumed
	) {
		// Matches the guard in drawOverlapSymbol, so a tooltip only appears where a symbol was
		// drawn.
		if (this.selectedSummaries.isEmpty() || commit.getOverlapIndex() == null) {
			return;
		}

		IndexKey curEntry = owner.runner.lookupIndex(commit.getObjectId());
		if (curEntry == null) {
			return;
		}

		ChangeSet diff = owner.runner.computeChanges(curEntry, this.selectedSummaries);

		if (diff.getStatus() == CompareResult.NODATA) {
			return;
		}

		if (diff.getStatus() == CompareResult.ERROR) {
			Tooltips.show(ArgumentItem.tooltip, null, "logGraphOverlap", entry, info -> {
				info.appendLabel("Error processing commit");
				diff.writeTo(info);
				this.appendOverlapHelp(info);
			});
			return;
		}

		// Short-circuit the regular tooltip logic: if identity,
		// message is merely about fixation of overlap to that commit.
		if (diff.getStatus() == CompareResult.IDENTITY) {
			Tooltips.show(ArgumentItem.tooltip, null, "logGraphOverlap", entry, info -> {
				info.appendLabel("Selected Commit");
				if (owner.stale) {
					info.appendHighlight(" (fixed)");
				}
				info.newLines(1);

				info.appendLabel("Hover");
				info.append(" over other commits to see their overlap with this one.");
				info.newLines(1);

				info.appendLabel("Click");
				if (owner.stale) {
					info.append(" on this symbol to undo fixation of overlap display on this commit.");
				} else {
					info.append(" on this symbol to fixate overlap display on this commit.");
				}
				this.appendOverlapHelp(info);
			});
			return;
		} else if (diff.getStatus() == CompareResult.SKIPPED_LIMIT) {
			// Computation was skipped b/c limit was reached
			Tooltips.show(ArgumentItem.tooltip, null, "logGraphOverlap", entry, info -> {
				info.append("Overlap calculation for this commit was skipped because the limit was reached.");
				info.newLines(1);
				info.append("Consider adjusting the limit ");
				info.appendHighlight("commitnet.overlap.maxCommits");
				info.append(" in Settings | Low-level Properties");
			});
			return;
		} else if (diff.getStatus() == CompareResult.PENDING) {
			// Less technical message: it's waiting to be calculated.
			Tooltips.show(ArgumentItem.tooltip, null, "logGraphOverlap", entry, info -> {
				info.append("Computation of overlap between this and the selected commit has not finished yet.");
				this.appendOverlapHelp(info);
			});
			return;
		}

		// Status message describing the overlap relationship.
		Tooltips.show(ArgumentItem.tooltip, null, "logGraphOverlap", entry, info -> {
			if (diff.getStatus() == CompareResult.SUBSET) {
				info.newLines(2);
				info.appendLabel("Subset");
				info.newLines(1);
				info.append("This commit does not modify any files which are not also modified in the selected commit.");
			}
			if (diff.getStatus() == CompareResult.SUPERSET) {
				info.newLines(2);
				info.appendLabel("Superset");
				info.newLines(1);
				info.append("Commit modifies all files which are modified in the selected commit.");
			}
			if (diff.getStatus() == CompareResult.EQUALSET) {
				info.newLines(2);
				info.appendLabel("Same Modified Files");
				info.newLines(1);
				info.append("This commit and the selected commits modify exactly the same files.");
			}
			if (diff.getStatus() == CompareResult.NONE) {
				info.newLines(2);
				info.appendLabel("No Overlap");
				info.newLines(1);
				info.append("This commit does not have any overlap with selected commit.");
			}
		});

		// Files in the extras set are listed as potential conflicts, ahead of the common files.
		if (!diff.getExtras().isEmpty()) {
			Tooltips.show(ArgumentItem.tooltip, null, "logGraphOverlap", entry, info -> {
				info.newLines(2);
				info.appendLabel("Potential Conflicts");
			});
			this.appendFileList(entry, diff.getExtras(), this.selectedSummaries, curEntry);
		}

		final var changedEntries = diff.getChangedEntries();
		if (changedEntries.size() > 0) {
			Tooltips.show(ArgumentItem.tooltip, null, "logGraphOverlap", entry, info -> {
				info.newLines(2);
				info.appendLabel("Common Files");
			});
			this.appendFileList(entry, changedEntries, this.selectedSummaries, curEntry);
		}

		Tooltips.show(ArgumentItem.tooltip, null, "logGraphOverlap", entry, this::appendOverlapHelp);
	}

	/**
	 * Draws the symbol showing the overlap of the given commit with the commits in {@link #selectedItems}.
	 */
	protected void drawOverlapSymbol(
			CommitChange commit,
			@NotNull GraphModel model,
			int lineHeight,
			int x,
			int y,
			int height,
			int rowStart,
			int rowEnd,
			int columnWidth,
			boolean selected,
			boolean hovered,
			boolean swapColors,
			Color highlight,
			Color shadow,
			GC gc,
			Display display,
			Event event
	) {
		// Nothing is drawn until init has found index keys for all selected commits.
		if (
				this.selectedSummaries.isEmpty()
						|| commit.getOverlapIndex() == null
		) {
			return;
		}

		IndexKey curEntry = owner.runner.lookupIndex(commit.getObjectId());
		if (curEntry == null) {
			return;
		}

		ChangeSet diff = owner.runner.computeChanges(curEntry, this.selectedSummaries);

		// A null color means no symbol, so the method returns before the GC is touched.
		Color color = switch (diff.getStatus()) {
			case NODATA -> {
				// Nothing is drawn for commits without data.
				yield null;
			}
			case NONE, PENDING, SKIPPED_LIMIT -> new Color(107, 114, 128);
			case SLIGHT, HEAVY, SUBSET, EQUALSET, SUPERSET, IDENTITY ->
					new Color(71, 145, 186);
			case SHARED -> new Color(224, 150, 0);
			case CONFLICT, ERROR -> new Color(168, 77, 69);
			case FIXUP -> new Color(52, 115, 100);
		};
		if (color == null) {
			return;
		}

		// The old colors are read before configure overwrites them. The old background becomes the
		// painter's background and the old foreground its dim color.
		Color oldBackground = gc.getBackground();
		Color oldForeground = gc.getForeground();
		int state = GcState.save(gc);
		// rowHeight is passed as the painter's line width, so the symbol size scales with the font
		// height.
		this.painter.configure(gc, color, oldBackground, oldForeground, columnWidth, this.rowHeight);

		// The restore is in finally so the GC state is reset even if a draw call throws.
		try {
			switch (diff.getStatus()) {
				case NODATA -> {
					// No symbol for this status.
				}
				case PENDING -> this.painter.drawPending(x, y);
				case SKIPPED_LIMIT -> this.painter.drawSkipped(x, y);
				case NONE -> this.painter.drawNone(x, y);
				case SLIGHT -> this.painter.drawSlight(x, y);

				case HEAVY, SUPERSET -> this.painter.drawHeavy(x, y);
				case SUBSET -> {
					// Without the dedicated icon, SUBSET and EQUALSET are drawn the same as HEAVY.
					if (OverlapManager.subsetIconProp.getValue()) {
						this.painter.drawSubset(x, y);
					} else {
						this.painter.drawHeavy(x, y);
					}
				}
				case EQUALSET -> {
					if (OverlapManager.equalSetIconProp.getValue()) {
						this.painter.drawEqualSet(x, y);
					} else {
						this.painter.drawHeavy(x, y);
					}
				}
				case IDENTITY -> {
					this.painter.drawIdentity(x, y, this.owner.stale);
				}

				case SHARED -> this.painter.drawShared(x, y);
				case CONFLICT -> this.painter.drawConflict(x, y);
				case ERROR -> this.painter.drawError(x, y);

				case FIXUP -> {
					// No symbol for this status.
				}
			}
		} finally {
			GcState.restore(gc, state);
		}
	}

	/**
	 * Toggles fixation of the overlap display when one of the {@link #selectedItems} is clicked.
	 * If there is none, no action is taken.
	 */
	protected void toggleFixation(CommitChange commit, int x, BooleanFlag consumed) {
		// Only a click on one of the selected commits toggles fixation. Marking the click as
		// consumed stops further handling.
		if (commit == null || this.selectedItems.isEmpty()) {
			return;
		}

		ObjectId id = commit.getObjectId();
		if (this.selectedItems.stream().noneMatch((i) -> Objects.equals(i.getObjectId(), id))) {
			return;
		}

		this.owner.stale = !this.owner.stale;
		consumed.set(true);
	}

	/**
	 * The width of the overlap symbol block.
	 */
	final int symbolWidth() {
		// Example: a row height of 12 gives a symbol block 204 wide.
		return 17 * this.rowHeight;
	}

	private void appendOverlapHelp(TextBuilder info) {
		info.newLines(2);

		// Basic message about the semantics, not yet with details.
		info.append("You're looking at info about overlap of this commit");
		// An empty selection ends the sentence right after "this commit".
		if (!this.selectedItems.isEmpty()) {
			info.append(" to ");
			if (this.selectedItems.size() == 1) {
				final var selectedItem = this.selectedItems.stream().toList().getFirst();
				info.appendLabel(selectedItem.getDisplayName());
				if (selectedItem.getObjectId() != null) {
					info.append(" (");
					info.append(ObjectIdFactory.abbreviate(selectedItem.getObjectId()));
					info.append(")");
				}
			} else {
				info.append("all " + this.selectedItems.size() + " selected commits");
			}
		}
		info.append(".");
		info.newLines(1);

		// Repeat info about disabling the column
		info.append("To disable, deactivate the ");
		info.appendHighlight("Overlap");
		info.append(" column in the hamburger menu of the log graph.");
	}

	/**
	 * Appends the given files sorted by path, at most as many as configured, one per line.
	 */
	private static void appendFileList(
			TextBuilder info,
			Collection<IndexValue> files,
			List<IndexKey> relativeTo,
			IndexKey summary
	) {
		final int maxEntriesCount = OverlapManager.maxTooltipFilenamesProp.getValue();
		// When the list is too long, one slot is kept free for the "more" line. Example: a limit
		// of 10 with 15 files shows 9 files and then "6 more...".
		final int fileCount = files.size() > maxEntriesCount ? maxEntriesCount - 1 : maxEntriesCount;
		for (IndexValue file : files
				.stream()
				.sorted(Comparator.comparing(IndexValue::path))
				.limit(fileCount)
				.toList()) {
			info.newLines(1);
			// Each selected key may map the file to a different path; appendPathEntry drops the
			// ones equal to this commit's path.
			final var otherPaths = relativeTo
					.stream()
					.map(other -> file.relativeTo(other))
					.toList();
			appendPathEntry(info, otherPaths, file.relativeTo(summary));
		}

		if (files.size() > maxEntriesCount) {
			info.newLines(1);
			info.appendHighlight((files.size() - fileCount) + " more...");
		}
	}

	/**
	 * Prints the file name of the {@code path} in a label followed by its containing directory (if any)
	 * followed by the {@code otherPaths} (if they differ from {@code path}).
	 * <p>
	 * Example: {@code pos1.java (src/main/java) (src/test/java, src/other/java)}
	 */
	private static void appendPathEntry(
			TextBuilder info,
			List<String> otherPaths,
			String path
	) {
		String dirPath = "";
		String fileName = path;
		try {
			Path thisPath = Path.of(path);
			fileName = thisPath.getFileName().toString();
			// dirPath keeps its trailing separator. Example: "src/main/java/Foo.java" gives
			// "Foo.java" and "src/main/java/".
			dirPath = path.substring(0, path.length() - fileName.length());
		} catch (InvalidPathException ignored) {
			// not a valid path, show it as it is
		}

		info.appendLabel(fileName);
		if (!dirPath.isEmpty()) {
			info.appendHighlight(" (" + StringUtil.abbreviate(dirPath, 30) + ")");
		}

		// The list is deduplicated against the own path and against earlier entries, keeping
		// first-seen order.
		Set<String> handledPaths = new HashSet<>();
		handledPaths.add(path);
		List<String> extraPaths = new ArrayList<>();
		for (String otherPath : otherPaths) {
			if (handledPaths.contains(otherPath)) {
				continue;
			}

			extraPaths.add(StringUtil.abbreviate(otherPath, 30));
			handledPaths.add(otherPath);
		}
		if (!extraPaths.isEmpty()) {
			info.appendHighlight(" (" + String.join(", ", extraPaths) + ")");
		}
	}

	@Override
	protected void paintCell(
			Commit commit,
			@NotNull GraphModel model,
			int lineHeight,
			int x,
			int y,
			int height,
			int rowStart,
			int rowEnd,
			int columnWidth,
			boolean selected,
			boolean hovered,
			boolean swapColors,
			Color highlight,
			Color shadow,
			GC gc,
			Display display,
			Event event
	) {
		this.drawOverlapSymbol((CommitChange) (Object) commit, model, lineHeight, x, y, height, rowStart, rowEnd, columnWidth, selected, hovered, swapColors, highlight, shadow, gc, display, event);
	}

	@Override
	protected void paintCell(
			Linkable linkable,
			@NotNull GraphModel model,
			int lineHeight,
			int x,
			int y,
			int height,
			int rowStart,
			int rowEnd,
			int columnWidth,
			boolean selected,
			boolean hovered,
			boolean swapColors,
			Color highlight,
			Color shadow,
			GC gc,
			Display display,
			Event event
	) {
		this.drawOverlapSymbol((CommitChange) linkable, model, lineHeight, x, y, height, rowStart, rowEnd, columnWidth, selected, hovered, swapColors, highlight, shadow, gc, display, event);
	}

	@Override
	protected void handleClick(Linkable linkable, int x, BooleanFlag consumed) {
		this.toggleFixation((CommitChange) linkable, x, consumed);
	}

	@Override
	protected void fillTooltip(Linkable linkable, int x, LogEntry entry, BooleanFlag consumed) {
		this.showOverlapTooltip((CommitChange) linkable, x, entry, consumed);
	}
}
