/*
 * Draws the ref table's cells, a badge glyph and the ref text, and supplies tooltips, full names
 * and spoken descriptions. The panel writes refState and selectedRefs before each table refresh,
 * and createCell reads them to choose a badge color. paintRef records in truncated whether the
 * last ref text drawn overflowed, and fillTooltip adds content only while that flag is set, so
 * tooltips depend on what was painted last. The Object-typed overrides at the end cast to RefNode
 * and delegate to the typed methods.
 */
package norterex;

import com.miratra.norterex.TextStyles;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.TextLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class RefListRenderer extends GraphColumnRenderer {
	private final Color refColor;
	private final Color dimmedColor;
	private final Composite container;
	// set when the last painted ref name did not fit; the tooltip then shows the full name
	private boolean truncated;

	/**
	 * Both are set by RefListPanel.updateRefs; a null refState means no snapshot has been applied
	 * yet.
	 */
	RefSnapshot refState;
	RemoteSet selectedRefs;
	final RefListPanel owner;

	public RefListRenderer (RefListPanel panel, ConnectorPalette palette, Color refColor, Color dimmedColor, Composite composite) {
		super(palette);

		this.owner = panel;
		this.refColor = refColor;
		this.dimmedColor = dimmedColor;
		this.container = composite;
	}

	@Nullable
	protected CellLayout createCell (@NotNull final RefNode refNode) {
		final int rowHeight = GcState.lineHeight(container);
		switch (refNode) {
			case final RefLeafNode refLeafNode -> {
				final RefData refData = refLeafNode.ref;
				final Branch refBranch = refData.getBranch();

				final Color color;
				// selectedRefs is read only once refState is set. The theme ref color is used
				// until then and for branches outside that set, and only listed branches get their
				// own color from RefColors.
				if (refState == null || !(selectedRefs.getIds().contains(refData.getBranch()))) {
					color = refColor;
				} else {
					color = RefColors.colorFor(refBranch, this.config);
				}

				return decorate(new RefBadgePainter(refBranch.isTag(), color, dimmedColor, rowHeight), refData, rowHeight);
			}
			case final LocalGroupNode r -> {
				return new BlankCell(refColor, rowHeight);
			}
			case final RemoteGroupNode r -> {
				return new ArrowGlyph(refColor, rowHeight);
			}
			case final GroupNode group -> {
				// Plain group nodes get no cell layout.
				return null;
			}

			default -> throw new GitRuntimeException();
		}
	}

	/**
	 * Adds one glyph width per depth level to the base width; for example, depth 2 with a glyph
	 * width of 10 adds 20.
	 */
	protected int measureWidth (@NotNull RefNode node) {
		final int rowHeight = GcState.lineHeight(container);

		return super.measureWidth(node) + new GlyphBase(rowHeight).width * node.depth;
	}

	/**
	 * Reports a fixed width of 50 regardless of the node's text.
	 */
	protected void measureCell (@NotNull RefNode node, @NotNull TextLayout textLayout, @NotNull Event selectEvent) {
		selectEvent.width = 50;
	}

	/**
	 * For leaves, the name is split at the last '/', and the prefix is kept as a secondary-styled
	 * namespace only when sorting by date. For example, "feature/login" shows "login" by name but
	 * "feature/" plus "login" by date.
	 */
	protected void paintRef (
			@NotNull RefNode node,
			int x,
			int y,
			int availableWidth,
			int clientWidth,
			@NotNull TextLayout textLayout,
			@NotNull GC gc,
			@NotNull Event selectEvent
	) {
		switch (node) {
			case final RefLeafNode leaf -> {
				final RefData data = leaf.ref;

				final boolean local = data instanceof LocalRef;
				final boolean savedOnNetwork = local && RefPredicates.isCurrent(data);
				String namespace = "";
				String name = RefFilter.getFilterKey(data);

				final int index = name.lastIndexOf('/');
				// index > 0 leaves names with no slash, or with a slash only at the start, whole.
				if (index > 0) {
					if (owner.sortOrder == RefSortOrder.BY_DATE) {
						namespace = name.substring(0, index + 1);
					}

					name = name.substring(index + 1);
				}

				StyledTextBuilder two = new StyledTextBuilder();
				appendRefText(two, savedOnNetwork, namespace, name);

				Badge value = (data instanceof LocalRef ? ((LocalRef)data).getBadge() : null);
				BadgeRenderer.appendWorktree(value != null ? new BadgeWrapper(value, null) : null, two);
				boolean filled = BadgeRenderer.appendTagMessage(data instanceof TagRef ? ((TagRef)data).getNote() : null, two);

				drawText(two, textLayout, selectEvent);
				final int refWidth = fitWidth(clientWidth, textLayout);

				// Selected rows never flag truncation, so their tooltip stays empty.
				truncated = !GcState.isSelected(selectEvent) && refWidth > availableWidth;
				if (refWidth <= availableWidth) {
					textLayout.draw(gc, x, y);
					return;
				}

				// With no namespace, or on a selected row, the overflowing text is drawn as is. It
				// is highlighted first when appendTagMessage reported adding a tag message.
				if (namespace.isEmpty() || GcState.isSelected(selectEvent)) {
					if (filled) {
						TextHighlighter.INSTANCE.highlight(textLayout, availableWidth, selectEvent.gc);
					}

					textLayout.draw(gc, x, y);
					return;
				}

				// Otherwise the namespace and name go to drawTruncated as two parts. This pass
				// takes the worktree badge from leaf.display rather than from the ref's own badge.
				StyledTextBuilder builder = new StyledTextBuilder();
				builder.setBold(savedOnNetwork);
				builder.append(namespace, TextStyles.SECONDARY);

				StyledTextBuilder builder2 = new StyledTextBuilder();
				builder2.setBold(savedOnNetwork);
				builder2.append(name);

				BadgeRenderer.appendWorktree(leaf.display, builder2);
				BadgeRenderer.appendTagMessage(data instanceof TagRef ? ((TagRef)data).getNote() : null, builder2);

				drawTruncated(builder, builder2, x, availableWidth, textLayout, selectEvent);
			}
			case final RemoteGroupNode remoteGroupNode -> {
				StyledTextBuilder two = new StyledTextBuilder();
				two.appendText(remoteGroupNode.remote.getName());

				drawText(two, textLayout, selectEvent);
				// Group rows draw on the event's GC at the event's y, not on the passed gc and y.
				textLayout.draw(selectEvent.gc, x, selectEvent.y);
				return;
			}
			case final GroupNode groupNode -> {
				StyledTextBuilder two = new StyledTextBuilder();
				two.append(groupNode.key.getName() + "/", new TextStyle(ColorPalette.GROUP_LABEL));

				drawText(two, textLayout, selectEvent);
				textLayout.draw(selectEvent.gc, x, selectEvent.y);
				return;
			}
			case final LocalGroupNode localGroupNode -> {
				StyledTextBuilder two = new StyledTextBuilder();
				two.appendText(localGroupNode.title);

				drawText(two, textLayout, selectEvent);
				textLayout.draw(selectEvent.gc, x, selectEvent.y);
				return;
			}
			default -> {}
		}
	}

	/**
	 * Gives the unshortened text: the filter key for refs, the remote name, the group name with a
	 * trailing '/', or the local group title; "?" for anything else.
	 */
	@NotNull
	public String getFullName (@NotNull RefNode node) {
		if (node instanceof RefLeafNode) {
			return RefFilter.getFilterKey(((RefLeafNode)node).ref);
		} else if (node instanceof RemoteGroupNode) {
			return ((RemoteGroupNode)node).remote.getName();
		} else if (node instanceof GroupNode) {
			return ((GroupNode)node).key.getName() + "/";
		} else if (node instanceof LocalGroupNode) {
			return ((LocalGroupNode)node).title;
		} else {
			return "?";
		}
	}

	/**
	 * Acts only after a paint that flagged truncation, and only for ref leaves. Unlike paintRef,
	 * it always splits off the namespace, so the tooltip shows the full path. When no '/' is
	 * present, index is -1 and substring(0) keeps the whole name.
	 */
	public void fillTooltip (@NotNull RefNode node, int column, @NotNull LogEntry tooltip) {
		if (!truncated || !(node instanceof RefLeafNode)) {
			return;
		}

		RefData ref = ((RefLeafNode)node).ref;
		final boolean bold = ref instanceof LocalRef && RefPredicates.isCurrent(ref);
		String namespace = "";
		String name = RefFilter.getFilterKey(ref);

		final int index = name.lastIndexOf("/");
		if (index > 0) {
			namespace = name.substring(0, index + 1);
		}

		name = name.substring(index + 1);

		tooltip.setBold(bold);
		tooltip.append(namespace, TextStyles.SECONDARY);
		tooltip.append(name);

		if (ref instanceof TagRef) {
			NoteKey value = ((TagRef)ref).getNote();
			String text = value != null ? value.getValue() : null;
			// Tag note text is appended only when present.
			if (text != null) {
				BadgeRenderer.appendSuffix(text, tooltip);
			}
		}
	}

	/**
	 * Builds phrases such as "tag v1.0" or "current branch main". Tag and remote checks come
	 * before the current-branch check, and non-leaf nodes give "?".
	 */
	public String describeRef (RefNode node) {
		if (node instanceof final RefLeafNode leaf) {
			final RefData refData = leaf.ref;
			final StringBuilder builder = new StringBuilder();

			Branch branch = refData.getBranch();
			if (branch.isTag()) {
				builder.append("tag ");
			} else if (branch.isRemote()) {
				builder.append("remote branch ");
			} else if ((refData instanceof LocalRef) && RefPredicates.isCurrent(refData)) {
				builder.append("current branch ");
			} else {
				builder.append("local branch ");
			}
			builder.append(branch.getShortName());

			return builder.toString();
		} else {
			return "?";
		}
	}

	private static void appendRefText (StyledTextBuilder two, boolean bold, String namespace, String name) {
		two.setBold(bold);
		two.append(namespace, TextStyles.SECONDARY);
		two.append(name);
	}

	/**
	 * Each bridge casts its argument to RefNode, so any other argument type fails with a
	 * ClassCastException.
	 */
	@Override
	protected void measureCell (@NotNull Object o, @NotNull TextLayout textLayout, @NotNull Event selectEvent) {
		measureCell((RefNode)o, textLayout, selectEvent);
	}

	@Override
	@Nullable
	protected CellLayout createCell (@NotNull Object o) {
		return createCell((RefNode)o);
	}

	@Override
	protected int measureWidth (@NotNull Object obj) {
		return measureWidth((RefNode)obj);
	}

	@Override
	protected void paintRef (
			@NotNull Object obj,
			int x,
			int y,
			int availableWidth,
			int clientWidth,
			@NotNull TextLayout textLayout,
			@NotNull GC gcv,
			@NotNull Event selectEvent
	) {
		paintRef((RefNode)obj, x, y, availableWidth, clientWidth, textLayout, gcv, selectEvent);
	}

	@Override
	public void fillTooltip (@NotNull Object node, int i, @NotNull LogEntry entry) {
		fillTooltip((RefNode)node, i, entry);
	}

	@Override
	@NotNull
	public String getFullName (@NotNull Object node) {
		return getFullName((RefNode)node);
	}
}
