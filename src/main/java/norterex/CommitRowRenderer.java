/*
 * Paints and describes one commit row of the log graph on top of a base row renderer. paintRows
 * empties the set of overflowed commits, paintCommit fills it during the pass, and fillRow reads
 * it when building the row's log entry, so a paint pass must run before fillRow for the overflow
 * flag to be current. paintForward and paintBackward add the signed icon, the subtree icon and
 * note refs after the base painting, each only where its configured MessagePosition matches,
 * moving x rightward or leftward. getChangeType and getFileChanges summarize a commit's changes
 * only when the owner shows changes.
 */
package norterex;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.function.Consumer;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.jetbrains.annotations.Contract;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class CommitRowRenderer extends RowRendererBase {

	final Composite composite;

	final MessageWriter messageWriter;

	final ColorSet colorScheme;

	/**
	 * Commits whose painted width exceeded the right bound in the current paint pass; emptied by
	 * paintRows and read by fillRow.
	 */
	private final Set overflowedCommits;

	final LogModel owner;

	CommitRowRenderer(final LogModel logModel, final StyleFactory styleFactory, final DrawerFactory drawerFactory, final Composite composite, final MessageWriter writer, final ColorSet colors) {
		super(styleFactory, drawerFactory);
		overflowedCommits = new HashSet();
		owner = logModel;
		this.composite = composite;
		messageWriter = writer;
		colorScheme = colors;
		// The subtree root icon is sized from the display font height once, here, and kept in a
		// final field.
		final int fontHeight = GcState.getFontHeight(this.composite.getDisplay());
		subtreeRootIcon = new BranchIcon(fontHeight);
	}

	@Override
	protected int paintRows(@NotNull final GraphModel model, final int startX, final boolean forward, final GC gc, final Display display, final Event event) {
		// Emptying the set first keeps overflow marks from an earlier pass off commits that now
		// fit.
		overflowedCommits.clear();
		return super.paintRows(model, startX, forward, gc, display, event);
	}

	protected int paintForward(final CommitChange commit,
							   final int lineNo,
							   final int commitY,
							   final int rowY,
							   final int x,
							   final GC gc,
							   final Color normal,
							   final Color highlighted,
							   final Display display,
							   final IndexedCellStyle style,
							   final LaneProvider layout,
							   final Event paintEvent,
							   @NotNull final RowFactoryApi rowFactory,
							   final MessagePosition position) {
		int x1 = super.paintForward(commit, lineNo, commitY, rowY, x, gc, normal, highlighted, display, style, layout, paintEvent, rowFactory, position);

		// Annotated rows get none of the signed, subtree or ref extras.
		if (commit.getAnnotation() != null) {
			return x1;
		}

		// Order is signed icon, subtree icon, then refs; the icon helpers return widths that are
		// added, while paintRefs returns an absolute position that replaces x.
		if (MessagePosition.fromLabel(LogModel.signedIconPosition.getLabel()) == position) {
			x1 += paintSignedIcon(commit, x1, commitY, rowY, gc, style, rowFactory, false);
		}

		if (MessagePosition.fromLabel(LogModel.subtreeIconPosition.getLabel()) == position) {
			x1 += paintSubtreeIcon(commit, x1, commitY, rowY, gc, style, rowFactory, false);
		}

		if (MessagePosition.fromLabel(LogModel.refsPosition.getLabel()) == position) {
			x1 = paintRefs(commit, x1, commitY, rowY, gc, normal, display, style, rowFactory, false);
		}

		return x1;
	}

	/**
	 * Mirror of paintForward for right-to-left layout: icon widths are subtracted, so x moves left
	 * as items are added.
	 */
	protected int paintBackward(final CommitChange commit,
								final int lineNo,
								final int commitY,
								final int rowY,
								final GC gc,
								final Color normal,
								final Color highlighted,
								final Display display,
								final IndexedCellStyle style,
								final LaneProvider layout,
								final Event paintEvent,
								@NotNull final RowFactoryApi rowFactory,
								final MessagePosition position) {
		int x = super.paintBackward(commit, lineNo, commitY, rowY, gc, normal, highlighted, display, style, layout, paintEvent, rowFactory, position);

		if (commit.getAnnotation() != null) {
			return x;
		}

		if (MessagePosition.fromLabel(LogModel.signedIconPosition.getLabel()) == position) {
			x -= paintSignedIcon(commit, x, commitY, rowY, gc, style, rowFactory, true);
		}

		if (MessagePosition.fromLabel(LogModel.subtreeIconPosition.getLabel()) == position) {
			x -= paintSubtreeIcon(commit, x, commitY, rowY, gc, style, rowFactory, true);
		}

		if (MessagePosition.fromLabel(LogModel.refsPosition.getLabel()) == position) {
			x = paintRefs(commit, x, commitY, rowY, gc, normal, display, style, rowFactory, true);
		}

		return x;
	}

	/**
	 * The foreground follows the highlight state; when the painter's returned width exceeds r, the
	 * commit is marked overflowed for fillRow. The result is x advanced by that width.
	 */
	protected int paintCommit(final CommitChange commit,
							  final int x,
							  final int l,
							  final int r,
							  final int y,
							  final GC gc,
							  final Color normal,
							  final Color highlighted,
							  final Display display,
							  final IndexedCellStyle style,
							  final LaneProvider layout,
							  final Event paintEvent) {
		gc.setForeground(commit.isHighlighted() ? highlighted : normal);
		final int ss = owner.commitPainter.paint(commit, x, l, r, true, paintEvent);

		if (ss > r) {
			overflowedCommits.add(commit);
		}

		return x + ss;
	}

	/**
	 * Priority is NONE over RENAME over COPY: any entry without rename info gives NONE, else any
	 * non-copy rename gives RENAME, else COPY. For example, a rename plus a copy yields RENAME,
	 * and a rename plus an ordinary change yields NONE.
	 */
	@NotNull
	protected CommitCopyKind getChangeType(final CommitChange commit) {
		if (owner.showChanges && commit.getCommitId() != null) {
			boolean hasNone = false;
			boolean hasRename = false;
			boolean hasCopy = false;
			final List changes = CommitChange.listChanges(commit);

			for (final Iterator it = changes.iterator(); it.hasNext(); ) {
				final ChangeEntry change = (ChangeEntry) it.next();
				final RenameInfo renameInfo = change.getRenameInfo();

				if (renameInfo == null) {
					hasNone = true;
				} else if (renameInfo.isCopy()) {
					hasCopy = true;
				} else {
					hasRename = true;
				}
			}

			if (hasNone) {
				return CommitCopyKind.NONE;
			}

			if (hasRename) {
				return CommitCopyKind.RENAME;
			}

			if (hasCopy) {
				return CommitCopyKind.COPY;
			}

			// Reached only for an empty change list, since every entry sets one of the three
			// flags.
			return CommitCopyKind.NONE;
		}

		return CommitCopyKind.NONE;
	}

	/**
	 * Returns null when changes are hidden or the commit has no id; otherwise the normalized
	 * changes, first narrowed to file changes when filesOnly is true.
	 */
	@Nullable
	protected List getFileChanges(final CommitChange commit, final boolean filesOnly) {
		if (owner.showChanges && commit.getCommitId() != null) {
			List changes = CommitChange.listChanges(commit);

			if (!filesOnly) {
				changes = ChangeEntry.normalize(changes);
			} else {
				final List fileChanges = new ArrayList();

				for (final Iterator it = changes.iterator(); it.hasNext(); ) {
					final ChangeEntry change = (ChangeEntry) it.next();

					if (change.isFileChange()) {
						fileChanges.add(change);
					}
				}

				changes = ChangeEntry.normalize(fileChanges);
			}

			return changes;
		} else {
			return null;
		}
	}

	@Override
	@NotNull
	public GraphStyle getStyle() {
		return owner.graphContext;
	}

	/**
	 * Only the styled builder's plain text is appended after the base text; styling is dropped.
	 */
	public void appendCommitText(final CommitChange commit, final StringBuilder b) {
		super.appendCommitText(commit, b);
		final StyledTextBuilder tb = new StyledTextBuilder();
		messageWriter.write(commit, false, tb);
		b.append(tb.getText());
	}

	protected void fillRow(@NotNull final CommitChange commit, final int lineNo, @NotNull final LogEntry entry, final BooleanFlag needsRecolor) {
		// The size is sampled before fillRowBase so that any entries it appends can be detected.
		final int nbEntries = entry.getSize();
		fillRowBase(commit, lineNo, entry, needsRecolor);

		// If fillRowBase appended anything or the row is skipped, ref labels and the tail are left
		// out.
		if (entry.getSize() > nbEntries || shouldSkip(commit, lineNo)) {
			return;
		}

		final Collection labels = commit.getRefs();
		final boolean overflow = overflowedCommits.contains(commit);
		// The head branch name is null when the owner has no head branch.
		LogModel.fillCommitRow(labels, owner.headBranch != null ? owner.headBranch.getName() : null, colorScheme, overflow, entry);
		fillRowTail(commit, entry);
	}

	/**
	 * Returns the painted width, or 0 when the commit is unsigned, denoteSigned is off or the
	 * style has no middle drawable; the signature becomes the item's backing object.
	 */
	private int paintSignedIcon(@NotNull final CommitChange commit, final int x, final int l, final int r, final GC gc, @NotNull final IndexedCellStyle style, @NotNull RowFactoryApi rowFactory, final boolean fromRight) {
		final GpgSignature signature = commit.getSignature();
		final CellLayout signedIcon = style.middleDrawable;

		if (signature != null && LogModel.denoteSigned.get() && signedIcon != null) {
			return paintIcon(x, l, r, gc, style, rowFactory, fromRight, signedIcon, (Consumer<LogEntry>) entry -> entry.append("This commit is signed."), signature);
		}

		return 0;
	}

	/**
	 * Non-root commits take no width; roots get the constructor-built icon with Boolean.TRUE as
	 * backing object.
	 */
	private int paintSubtreeIcon(@NotNull final CommitChange commit, final int x, final int l, final int r, final GC gc, @NotNull final IndexedCellStyle style, @NotNull RowFactoryApi rowFactory, final boolean fromRight) {
		if (!commit.isSubtreeRoot()) {
			return 0;
		}

		return paintIcon(x, l, r, gc, style, rowFactory, fromRight, subtreeRootIcon, (Consumer<LogEntry>) entry -> entry.append("This is a subtree root."), Boolean.TRUE);
	}

	/**
	 * Walks the commit's notes and returns the final x. A note with text is drawn as text coloured
	 * from its style, falling back to background; otherwise a lines icon is used when the style
	 * has a colour, else the style's right drawable, and the note is skipped when neither exists.
	 */
	private int paintRefs(@NotNull final CommitChange commit, final int startX, final int lineNo, final int reserveRight, final GC gc, @NotNull final Color background, @NotNull final Display display, @NotNull final IndexedCellStyle style, @NotNull final RowFactoryApi rowFactory, final boolean fromRight) {
		int x = startX;

		final Iterable notes = commit.getNotes();

		for (final Iterator iterator = notes.iterator(); iterator.hasNext(); ) {
			final NoteEntry note = (NoteEntry) iterator.next();

			final Consumer writer = (Consumer<LogEntry>) entry -> {
				entry.setIndent(2);
				NoteEntry.write(note, entry);
			};

			String text = null;
			CellLayout icon = null;
			AskPrompt style1 = note.getStyle();
			text = note.getText();

			if (text != null) {
				// From the right, x first steps left by the text width and stays there; from the
				// left, x moves to the position addText returns.
				x -= fromRight ? gc.stringExtent(text).x : 0;
				final int nextX = rowFactory.addText(text, toColor(style1, background), note, writer, x, lineNo, reserveRight, style, gc);

				if (!fromRight) {
					x = nextX;
				}

				continue;
			}

			final Color iconColor = toColor(style1, null);

			if (iconColor != null) {
				final int fontHeight = GcState.getFontHeight(display);
				icon = new LinesIcon(iconColor, reserveRight, fontHeight);
			} else {
				icon = style.rightDrawable;
			}

			if (icon == null) {
				continue;
			}

			final int width = paintIcon(x, lineNo, reserveRight, gc, style, rowFactory, fromRight, icon, writer, note);
			final int sign = fromRight ? -1 : 1;
			x += sign * width;
		}

		return x;
	}

	/**
	 * Returns the width used, computed as addItem's returned position minus the start; from the
	 * right the start first moves left by the icon width. For example, startX 100 with a 16-pixel
	 * icon from the right adds at 84, and a return of 100 gives 16.
	 */
	private static int paintIcon(final int startX, final int lineNo, final int reserveRight, final GC gc, @NotNull final IndexedCellStyle style, @NotNull final RowFactoryApi rowFactory, final boolean fromRight, final CellLayout icon, @NotNull final Consumer writer, final Object backingObject) {
		int x = startX;
		x -= fromRight ? icon.getWidth() : 0;
		x = rowFactory.addItem(icon, backingObject, writer, x, lineNo, reserveRight, style, gc) - x;
		return x;
	}

	/**
	 * Unpacks a 0xRRGGBB value into a new SWT Color, e.g. 0x336699 gives red 0x33, green 0x66,
	 * blue 0x99; with no value, c is returned, so a non-null c guarantees a non-null result.
	 */
	@Nullable
	@Contract("_, !null -> !null")
	private static Color toColor(@NotNull final AskPrompt style1, @Nullable final Color c) {
		final Integer color1 = style1.getRgb();

		if (color1 != null) {
			final int red = color1.intValue() >> 16 & 255;
			final int green = color1.intValue() >> 8 & 255;
			final int blue = color1.intValue() & 255;
			return new Color(red, green, blue);
		}

		return c;
	}

	private final CellLayout subtreeRootIcon;
}
