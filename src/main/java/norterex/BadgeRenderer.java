package norterex;

import com.miratra.q.core.prop.BooleanProperty;
import com.miratra.norterex.TextStyles;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Objects;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Tree;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class BadgeRenderer extends AbstractRefItem implements RefItem, AnchorSpec {

	private static final int maxMessageLength = LicenseSettings.getInt("branches.tag.maxMessageLength", 0, 1000, 100);

	private static final BooleanProperty classicProp = new ClassicAheadBehindProp();
	private final RefWithId refWithId;
	private final Branch upstream;
	final RefNodeInfo refNodeInfo;
	private final boolean current;
	@NotNull
	private final MergeSides mergeSides;
	@Nullable
	private final NoteTarget noteTarget;
	@Nullable
	private final BadgeWrapper badgeWrapper;
	private final boolean checkedOut;
	private final boolean showMarker;

	@Nullable
	private Integer behindCount;
	@Nullable
	private Integer aheadCount;
	private LocationSource locationSource;
	@Nullable
	private NoteKey noteKey;
	@Nullable
	private BranchDecoration decorator;
	@Nullable
	private String overrideText;

	/** A details line that shows the text behind the short label of its badge. */
	@NotNull
	public static IBadge create(@NotNull String badge, @NotNull String text) {
		return builder -> {
			builder.appendLineBreaks(1);
			builder.appendBold("[" + badge + "] ");
			builder.append(text);
		};
	}

	public static boolean isSame(@Nullable BadgeRenderer renderer1, @Nullable BadgeRenderer renderer2) {
		if (Comparators.compareNullness(renderer1, renderer2) != 0) {
			return false;
		}

		if (renderer1 == null || renderer2 == null) {
			return true;
		}

		if (!Objects.equals(renderer1.refWithId.getRepository(), renderer2.refWithId.getRepository())) {
			return false;
		}

		if (!Objects.equals(renderer1.refWithId.getHead(), renderer2.refWithId.getHead())) {
			return false;
		}

		if (!Objects.equals(renderer1.refNodeInfo, renderer2.refNodeInfo)) {
			return false;
		}

		if (!Objects.equals(renderer1.upstream, renderer2.upstream)) {
			return false;
		}

		if (renderer1.current != renderer2.current) {
			return false;
		}

		if (renderer1.checkedOut != renderer2.checkedOut) {
			return false;
		}

		if (renderer1.showMarker != renderer2.showMarker) {
			return false;
		}

		if (!Objects.equals(renderer1.noteTarget, renderer2.noteTarget)) {
			return false;
		}

		if (!Objects.equals(renderer1.badgeWrapper, renderer2.badgeWrapper)) {
			return false;
		}

		return true;
	}

	public static void appendLocal(@NotNull Branch local, @NotNull TextBuilder builder) {
		if (!local.isLocal()) {
			return;
		}

		builder.appendLineBreaks(1);
		TooltipUtil.appendLabel("Local Branch", builder);
		builder.append(local.getName());
	}

	public static void appendTracked(@NotNull Branch local, @Nullable Branch upstream, @Nullable Branch upstreamFallback, @NotNull TextBuilder builder) {
		builder.appendLineBreaks(1);
		if (upstream != null) {
			TooltipUtil.appendLabel("Tracked Branch", builder);
			appendSharedPrefix(local.getName(), upstream.getName(), builder);
		} else if (upstreamFallback != null) {
			TooltipUtil.appendLabel("Tracked Branch", builder);
			builder.appendEmphasized(upstreamFallback.getName());
			builder.append(" (just configured)", TextStyles.WARNING);
			builder.appendLineBreaks(1);
			builder.append("Tracking is configured in .git/config but the tracked branch is not present (any more).", TextStyles.WARNING);
			builder.appendLineBreaks(1);
			builder.append("You may consider to invoke Stop Tracking to fix the configuration.", TextStyles.WARNING);
		}
	}

	public static void appendPushTarget(@NotNull Branch local, @Nullable Branch upstream, @Nullable Branch pushTarget, @NotNull TextBuilder builder) {
		if ((pushTarget == null) || Objects.equals(pushTarget, upstream)) {
			return;
		}

		builder.appendLineBreaks(1);
		TooltipUtil.appendLabel("Push Target", builder);
		appendSharedPrefix(local.getName(), pushTarget.getName(), builder);
	}

	public static void appendTrackingState(
			@Nullable Branch local,
			@Nullable Branch upstream,
			@Nullable Integer ahead,
			@Nullable Integer behind,
			@NotNull TextBuilder builder) {
		int aheadValue;
		int behindValue;
		int notPushable;

		if ((local != null || upstream != null)) {
			builder.appendLineBreaks(1);
			notPushable = (((local != null) && local.isRemote()) || upstream != null) ? 0 : 1;
			String aheadLabel = notPushable != 0 ? "ahead" : "pushable";
			if (ahead == null) {
				return;
			}

			TooltipUtil.appendLabel("Tracking State", builder);
			if (behind == null) {
				return;
			}

			aheadValue = ahead.intValue();
			behindValue = behind.intValue();
			if (aheadValue > 0) {
				builder.append(String.valueOf(aheadValue));
				builder.append(" commit");
				if (aheadValue > 1) {
					builder.append("s");
				}

				builder.append(" ");
				builder.append(aheadLabel);
			}

			if (behindValue > 0) {
				if (aheadValue > 0) {
					builder.append(", ");
				}

				builder.append(String.valueOf(behindValue));
				builder.append(" commit");
				if (behindValue > 1) {
					builder.append("s");
				}

				builder.append(" behind");
			}

			if (aheadValue == 0 && behindValue == 0) {
				builder.append("identical");
			}

		}
	}

	public static List toBranches(Collection renderers) {
		List result = new ArrayList();

		for (Object obj : renderers) {
			BadgeRenderer renderer = (BadgeRenderer) obj;
			result.add(renderer.getBranch());
		}

		return result;
	}

	public static List toSelections(List renderers) {
		List selections = new ArrayList();

		for (Object obj : renderers) {
			BadgeRenderer element = (BadgeRenderer) obj;
			BranchSelection selection = toSelection(element);
			selections.add(selection);
		}

		return selections;
	}

	@Nullable
	public static Branch findTrackedBranch(@NotNull BadgeRenderer renderer, @NotNull Model model) {
		Branch branch = renderer.getBranch();
		if (branch.isRemote()) {
			return branch;
		}

		if (!branch.isLocal()) {
			return null;
		}

		RefEntry ref = model.getRemoteInfo().findBranchEntry(renderer.getBranch());
		if (ref == null) {
			return null;
		}
		return ref.getPeeled();
	}

	public static int drawAheadBehind(int ahead, int behind, Event paint, Rectangle boundsWithoutBadge, boolean backgroundVisible) {
		StringBuilder text = new StringBuilder();
		if (ahead > 0) {
			text.append(DeltaFormat.formatPositive(ahead));
		}

		if (behind > 0) {
			text.append(DeltaFormat.formatNegative(behind));
		}

		if (text.isEmpty()) {
			return 0;
		}

		return drawBadge(text.toString(),
				UiTheme.getColor("aheadBehind.back", paint.display),
				UiTheme.getColor("aheadBehind.fore", paint.display),
				backgroundVisible,
				boundsWithoutBadge,
				paint.gc,
				paint.display);
	}

	public static int drawBadge(String text, Color backColor, Color foreColor, boolean backgroundVisible, Rectangle boundsWithoutBadge, GC gc, Display display) {
		Font originalFont = gc.getFont();
		Color originalBackground = gc.getBackground();
		Color originalForegeround = gc.getForeground();
		int savedState = GcState.save(gc);

		try {
			gc.setFont(UiThread.getFonts().getSmallFont());
			int scale = 2 * GcState.getScaleUnit(display);

			Point size = gc.stringExtent(text);
			int factor = size.y / 4;
			int arcLength = Math.min(size.x, factor);
			int arcHeight = Math.min(size.x, size.y / 2);
			int withArcWidth = size.x + 2 * arcLength;
			int addPadding = Math.max(3, size.y / 5);
			int left = withArcWidth + addPadding;
			int x = boundsWithoutBadge.x + boundsWithoutBadge.width - withArcWidth - scale;
			int arc = 3 * arcHeight / 2;
			if (backgroundVisible) {
				gc.fillRectangle(boundsWithoutBadge.x + boundsWithoutBadge.width - left, boundsWithoutBadge.y, left, boundsWithoutBadge.height);
			}

			gc.setBackground(backColor);
			gc.fillRoundRectangle(x, boundsWithoutBadge.y + (boundsWithoutBadge.height - size.y) / 2, withArcWidth, size.y + 1, arc, arc);
			gc.setForeground(foreColor);
			gc.drawString(text, x + arcLength, boundsWithoutBadge.y + (boundsWithoutBadge.height - size.y) / 2, true);
			return left + scale;
		} finally {
			GcState.restore(gc, savedState);
			gc.setForeground(originalForegeround);
			gc.setBackground(originalBackground);
			gc.setFont(originalFont);
		}
	}

	public static void appendWorktree(@Nullable BadgeWrapper badgeWrapper, @NotNull StyledTextBuilder builder) {
		if (badgeWrapper == null) {
			return;
		}

		builder.append(" (", TextStyles.SECONDARY);

		Integer indexStatus = badgeWrapper.getIndexStatus();
		if (indexStatus != null) {
			builder.append("\u25cf", new TextStyle(indexStatus == 0 ? "graph.dot.wtIndexUnmodified" : "graph.dot.wtIndexModified"));
			builder.append(" ", TextStyles.SECONDARY);
		}

		builder.append("worktree)", TextStyles.SECONDARY);
	}

	public static boolean appendTagMessage(@Nullable NoteKey noteKey, @NotNull TextBuilder builder) {
		String tagMessage = StringUtil.emptyToNull(noteKey != null ? noteKey.getMessage() : null);
		if (maxMessageLength <= 0 || tagMessage == null) {
			return false;
		}

		String message = tagMessage.replace('\n', ' ').replace('\t', ' ').replace('\r', ' ');
		appendSuffix(StringUtil.truncate(message, maxMessageLength), builder);
		return true;
	}

	public static void appendSuffix(String suffix, @NotNull TextBuilder builder) {
		builder.append(" - " + suffix, TextStyles.SECONDARY);
	}

	public BadgeRenderer(@NotNull RefWithId refWithId, @NotNull CommitInfo4 commit,
	                     @Nullable Branch upstream, @Nullable RefNodeInfo refNodeInfo, boolean current, boolean checkedOut,
	                     boolean alwaysShowMarker, @NotNull MergeSides mergeSides, @Nullable NoteTarget noteTarget,
	                     @Nullable BadgeWrapper badgeWrapper) {
		super(commit);
		this.refWithId = refWithId;
		this.mergeSides = mergeSides;
		this.noteTarget = noteTarget;
		this.upstream = upstream;
		this.refNodeInfo = refNodeInfo;
		this.current = current;
		this.checkedOut = checkedOut;
		this.badgeWrapper = badgeWrapper;
		// the marker is only shown for branches that are not the current one
		this.showMarker = alwaysShowMarker && !current;
	}

	@Override
	public String getKey() {
		Branch branch = this.refWithId.getHead();
		if (branch.isHead()) {
			return "ref\u0000";
		}

		String path = branch.getFullName();
		return "ref\u0000" + path;
	}

	@Override
	public boolean isCurrent() {
		return this.current;
	}

	@Override
	public String toString() {
		return this.refWithId.toString();
	}

	@Override
	public CellLayout createLayout(@NotNull CellLayoutBuilder cellBuilder) {
		Branch branch = this.getBranch();
		if (this.current) {
			cellBuilder.setCurrent(true);
		}

		if (!branch.isHead()) {
			cellBuilder.setMarked(this.showMarker);
			if (branch.isTag()) {
				cellBuilder.setTagAnnotated(NoteKey.isAnnotated(this.noteKey));
			} else if (branch.isRemote() || branch.isLocal()) {
				cellBuilder.setHasMergeSides(!this.mergeSides.isEmpty());
			}
		}

		return cellBuilder.build();
	}

	@Override
	public synchronized void render(@NotNull CellContext cellContext, @NotNull StyledTextBuilder builder,
	                                @NotNull DateFormats formatter) {
		Branch branch = this.refWithId.getHead();
		if (this.overrideText != null) {
			builder.append(this.overrideText);
			appendTagMessage(this.noteKey, builder);
		} else if (branch.isHead()) {
			appendHead(this.refWithId, builder);
		} else {
			RootEntry rootEntry = cellContext.find(RootEntry.class);
			String prefix = rootEntry != null ? rootEntry.getPrefix() : null;
			if (branch.isRemote()) {
				ParentEntry trackingEntry1 = cellContext.find(ParentEntry.class);
				String trackedService = null;
				if (trackingEntry1 != null) {
					trackedService = trackingEntry1.getName();
				}

				appendBranchName(branch, this.checkedOut || trackedService != null, trackedService, prefix, builder);
			} else if (branch.isTag()) {
				appendRemoteBranchName(branch, prefix, this, builder);
			} else if (branch.isLocal()) {
				ParentEntry entry = cellContext.find(ParentEntry.class);
				String trackedBranch = null;
				if (entry != null) {
					trackedBranch = entry.getName();
				}
				appendTrackingInfo(branch, this, trackedBranch, prefix, builder);
			} else if (branch.isOtherRef()) {
				appendShortName(branch, builder);
			}
		}

		appendWorktree(this.badgeWrapper, builder);
		Branch noteBranch = this.noteTarget != null ? this.noteTarget.getCommit() : null;
		if (noteBranch != null) {
			builder.append(" (based on " + noteBranch.getName() + ")", TextStyles.SECONDARY);
		}

		if (decorator != null) {
			decorator.appendTo(builder);
		}
	}

	@Override
	protected void collectItems(@NotNull List items, @NotNull DateFormats formatter) {
		if (this.badgeWrapper != null) {
			items.add(createItem("Worktree", this.badgeWrapper.getWorktree().getRoot().toString()));
		}

		items.add(new LocalBranchItem(this));
		items.add(new TrackedBranchItem(this));
		items.add(new PushTargetItem(this));
		items.add(new TrackingStateItem(this));
		super.collectItems(items, formatter);
		if (this.noteKey != null) {
			items.add(createItem("Tag Message", StringUtil.emptyToNull(MessageText.normalize(StringUtil.trimToEmpty(this.noteKey.getMessage())))));
			PersonIdent creator = this.noteKey.getTagger();
			if (creator != null) {
				items.add(createDateItem("Tag Date", creator.getDate(), formatter));
				items.add(createItem("Tagger", formatPerson(creator.getName(), creator.getEmail())));
			}

		}
		items.add(new DetailSeparatorItem());
		if (decorator != null) {
			decorator.collectItems(items, formatter);
		}

	}

	@Override
	@NotNull
	public synchronized String getDisplayName() {
		Branch branch = this.refWithId.getHead();
		StringBuilder builder = new StringBuilder();
		builder.append(branch.getName());
		if (noteKey != null) {
			builder.append('\u0000').append(StringUtil.nullToEmpty(noteKey.getMessage()));
		}
		String displayName = builder.toString();
		return displayName;
	}

	@Override
	@NotNull
	public Branch getBranch() {
		Branch branch = this.refWithId.getHead();
		return branch;
	}

	/** The branch the branch of the badge tracks, null when it tracks none. */
	@Nullable
	public Branch getBaseBranch() {
		return upstream;
	}

	/** The name of the tag, null when the ref is no tag. */
	@Nullable
	public String getTagName() {
		Branch branch = this.getBranch();
		return branch.isTag() ? branch.getName() : null;
	}

	@Override
	@NotNull
	public ObjectId getObjectId() {
		ObjectId id = this.refWithId.getRepository();
		return id;
	}

	@Override
	@NotNull
	public MergeSides getMergeSides() {
		return this.mergeSides;
	}

	public void paintAheadBehind(Event paint, Rectangle boundsWithoutBadge) {
		if (classicProp.get()) {
			return;
		}

		if (!this.refWithId.getHead().isLocal()) {
			return;
		}

		Integer ahead;
		Integer behind;
		synchronized (this) {
			ahead = this.aheadCount;
			behind = this.behindCount;
		}

		if ((ahead != null && ahead.intValue() != 0) || (behind != null && behind.intValue() != 0)) {
			Tree tree = (Tree) paint.widget;
			Rectangle bounds = tree.getClientArea();
			boundsWithoutBadge.x = bounds.x;
			boundsWithoutBadge.width = bounds.width;
			paint.gc.setClipping((Rectangle) null);
			GcState.preparePaint(paint);
			drawAheadBehind(NumberUtil.orDefault(ahead, 0), NumberUtil.orDefault(behind, 0), paint, boundsWithoutBadge, true);
			return;
		}
	}

	public String getPath() {
		return this.refWithId.getHead().getPath();
	}

	@Nullable
	public synchronized BranchDecoration getDecorator() {
		return this.decorator;
	}

	public synchronized void setDecorator(@Nullable BranchDecoration decorator) {
		this.decorator = decorator;
	}

	@NotNull
	public RefWithId getRefWithId() {
		return this.refWithId;
	}

	@Nullable
	public synchronized Integer getAhead() {
		return this.aheadCount;
	}

	@Nullable
	public synchronized Integer getBehind() {
		return this.behindCount;
	}

	synchronized void setCounts(@Nullable Integer ahead, @Nullable Integer behind) {
		this.aheadCount = ahead;
		this.behindCount = behind;
	}

	@Nullable
	public Branch getTrackedBranch() {
		return this.refNodeInfo != null ? this.refNodeInfo.getTrackedBranch() : null;
	}

	/** How a reset of the branch takes the working tree along: kept changes when it is checked out, null otherwise. */
	@Nullable
	public ResetMode getOptions() {
		return this.checkedOut ? ResetMode.KEEP : null;
	}

	@Nullable
	public Branch getUpstream() {
		return this.upstream;
	}

	@Nullable
	public ObjectId getTrackedId() {
		return this.refNodeInfo != null ? this.refNodeInfo.getTrackedId() : null;
	}

	/** Whether the branch and its tracked branch point to different commits. */
	public boolean isSplit() {
		final ObjectId tracked = getTrackedId();
		return tracked != null && !tracked.equals(getObjectId());
	}

	/** The number of commits the branch is behind its tracked branch, null while unknown. */
	@Nullable
	public synchronized Integer getCount() {
		return this.behindCount;
	}

	@Nullable
	public NoteTarget getNoteTarget() {
		return this.noteTarget;
	}

	public synchronized LocationSource getLocationSource() {
		return this.locationSource;
	}

	synchronized void setLocationSource(LocationSource locationSource) {
		this.locationSource = locationSource;
	}

	@Nullable
	public synchronized String getTagMessage() {
		return this.noteKey != null ? this.noteKey.getMessage() : null;
	}

	@Nullable
	public synchronized NoteKey getNoteKey() {
		return this.noteKey;
	}

	synchronized void setNoteKey(@Nullable NoteKey noteKey) {
		this.noteKey = noteKey;
	}

	synchronized void setOverrideText(@Nullable String overrideText) {
		this.overrideText = overrideText;
	}

	public boolean isTrackingGone() {
		if (this.upstream == null) {
			return false;
		}
		if (!this.refWithId.getHead().isLocal()) {
			return false;
		}
		synchronized (this) {
			return this.refNodeInfo != null && this.refNodeInfo.getTrackedBranch() == null;
		}
	}

	final boolean isCheckedOut() {
		return this.checkedOut;
	}

	private static BranchSelection toSelection(@NotNull BadgeRenderer renderer) {
		Integer aheadCount;
		Integer behindCount;
		synchronized (renderer) {
			aheadCount = renderer.aheadCount;
			behindCount = renderer.behindCount;
		}

		return BranchSelection.create(
				renderer.getBranch(),
				renderer.getTrackedBranch(),
				renderer.current,
				aheadCount,
				behindCount);
	}

	private static void appendHead(RefWithId refWithId, TextBuilder builder) {
		builder.append("HEAD");
		builder.append(" (" + ObjectIdFactory.abbreviate(refWithId.getRepository()) + ")", TextStyles.SECONDARY);
	}

	private static void appendBranchName(Branch branch, boolean primary, @Nullable String trackedName,
	                                     @Nullable String label, TextBuilder builder) {
		String branchName = branch.getName();
		UserIdentity owner = branch.getOwner();
		if (owner != null) {
			String trimmed = (String) Assertions.assertNotNull((Object) owner.getName());
			if (branchName.startsWith(trimmed + "/")) {
				branchName = branchName.substring(trimmed.length() + 1);
			}
			branchName = stripPrefix(branchName, trackedName);
			branchName = stripPrefix(branchName, label);
		}

		int separator = branchName.lastIndexOf(47);
		String finalName;
		if (separator > 0) {
			builder.append(branchName.substring(0, separator + 1), TextStyles.SECONDARY);
			finalName = branchName.substring(separator + 1);
		} else {
			finalName = branchName;
		}
		if (primary) {
			builder.append(finalName, TextStyles.SECONDARY);
		} else {
			builder.append(finalName);
		}

	}

	private static void appendRemoteBranchName(Branch branch, @Nullable String label, BadgeRenderer renderer,
	                                           TextBuilder builder) {
		String branchName = stripPrefix(branch.getName(), label);
		int separator = branchName.lastIndexOf(47);
		if (separator > 0) {
			builder.append(branchName.substring(0, separator + 1), TextStyles.SECONDARY);
			builder.append(branchName.substring(separator + 1));
		} else {
			builder.append(branchName);
		}

		appendTagMessage(renderer.noteKey, builder);
	}

	private static void appendTrackingInfo(@NotNull Branch branch, @NotNull BadgeRenderer renderer,
	                                       @Nullable String trackedName, @Nullable String label, @NotNull StyledTextBuilder builder) {
		if (renderer.current) {
			builder.setBold(true);
		}

		String branchName = branch.getName();
		branchName = stripPrefix(branchName, trackedName);
		branchName = stripPrefix(branchName, label);
		int separator = branchName.lastIndexOf(47) + 1;
		if (separator == 0) {
			builder.append(branchName);
		} else {
			builder.append(branchName.substring(0, separator), TextStyles.SECONDARY);
			builder.append(branchName.substring(separator));
		}

		builder.setBold(false);
		Integer aheadCount;
		Integer behindCount;
		Branch trackedBranch;
		Branch fetchedBranch;
		synchronized (renderer) {
			aheadCount = renderer.aheadCount;
			behindCount = renderer.behindCount;
			trackedBranch = renderer.refNodeInfo != null ? renderer.refNodeInfo.getTrackedBranch() : null;
			fetchedBranch = renderer.refNodeInfo != null ? renderer.refNodeInfo.getPushBranch() : null;
		}

		ObjectId upstreamObjectId = renderer.refNodeInfo != null ? renderer.refNodeInfo.getTrackedId() : null;
		if (upstreamObjectId == null || aheadCount == null || behindCount == null) {
			if (renderer.upstream == null) {
				return;
			}

			builder.append(" ? " + relativeName(branch, renderer.upstream), trackedBranch == null ? TextStyles.WARNING : TextStyles.SECONDARY);
		} else {
			// the push target differs from the tracked branch
			boolean anomaly = fetchedBranch != null
					&& !Objects.equals(trackedBranch, fetchedBranch);
			if (anomaly) {
				if ((trackedBranch != null)) {
					builder.append(" ");
					if (behindCount.intValue() == 0) {
						builder.append("=", TextStyles.SECONDARY);
					} else if (behindCount.intValue() > 0) {
						builder.append("<", TextStyles.SECONDARY);
					}
				}
			} else {
				builder.append(" ");
				if (aheadCount.intValue() == 0 && behindCount.intValue() == 0) {
					builder.append("=", TextStyles.SECONDARY);
				} else {
					boolean classicMode = classicProp.get();
					if (aheadCount.intValue() > 0) {
						if (classicMode) {
							builder.append(aheadCount + ">", TextStyles.AHEAD);
						} else {
							builder.append(">", TextStyles.SECONDARY);
						}
					}

					if (behindCount.intValue() > 0) {
						if (classicMode) {
							builder.append("<" + behindCount, TextStyles.BEHIND);
						} else {
							builder.append("<", TextStyles.SECONDARY);
						}
					}
				}
			}

			if (trackedBranch != null) {
				builder.append(" " + relativeName(branch, trackedBranch), TextStyles.SECONDARY);
			}

			if (anomaly && aheadCount.intValue() != 0) {
				builder.append(" [> " + fetchedBranch.getName() + "]", TextStyles.SECONDARY);
			}

		}
	}

	private static String stripPrefix(String branchName, @Nullable String trackedName) {
		if (trackedName != null && branchName.startsWith(trackedName)) {
			branchName = branchName.substring(trackedName.length());
			if (branchName.startsWith("/")) {
				branchName = branchName.substring(1);
			}
		}

		return branchName;
	}

	private static void appendShortName(Branch branch, TextBuilder builder) {
		String branchName = branch.getName();
		int separator = branchName.lastIndexOf(47);
		if (separator > 0) {
			builder.append(branchName.substring(0, separator + 1), TextStyles.SECONDARY);
			builder.append(branchName.substring(separator + 1));
		} else {
			builder.append(branchName);
		}

	}

	private static String relativeName(@NotNull Branch branch, @NotNull Branch other) {
		String name = other.getName();
		if (!name.endsWith("/" + branch.getName())) {
			return name;
		} else {
			return name.substring(0, name.length() - branch.getName().length() - 1);
		}
	}

	private static void appendSharedPrefix(String local, String tracked, TextBuilder builder) {
		int separator = tracked.indexOf(47);
		if (separator > 0 && Objects.equals(local, tracked.substring(separator + 1))) {
			builder.append(tracked.substring(0, separator));
			builder.append("/" + local, TextStyles.SECONDARY);
		} else {
			builder.append(tracked);
		}

	}
}
