/*
 * Renders the ref-label column of a history graph, plus the tooltip and description text for each
 * row. Every public entry point classifies a HistoryEntry the same way: a pull request wins over a
 * remote-branch decoration, which wins over a plain ref that must then be present. Labels are
 * built in StyledTextBuilders, where a branch name's folder prefix gets secondary emphasis and can
 * be split from the short name when space is tight. During painting, each badge routine takes a
 * shared remainingBounds and returns the width it used. reserveBadgeSpace subtracts that width
 * before the next badge and before deciding whether the full label fits.
 */
package norterex;

import java.util.Date;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

import com.miratra.norterex.TextEmphasis;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.graphics.TextLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

final class RefLabelRenderer extends GraphColumnRenderer<HistoryEntry> {
   /**
    * Text colour for a tracked local branch that has incoming or outgoing commits.
    */
   private final Color highlightColor;
   /**
    * Text colour for every other plain ref, including broken or untracked branches.
    */
   private final Color normalColor;
   private final Composite parentControl;
   private final DateFormatSettingsApi labelTheme;
   /**
    * When set, pull-request descriptions show repository owners even when source and target
    * repository are equal.
    */
   private boolean alwaysShowRepo;

   public RefLabelRenderer(ConnectorPalette graphConfig, Color highlightColor, Color normalColor, Composite parent, DateFormatSettingsApi labelTheme2) {
      super(graphConfig);
      this.highlightColor = highlightColor;
      this.normalColor = normalColor;
      this.parentControl = parent;
      this.labelTheme = labelTheme2;
   }

   /**
    * Builds the same label text that painting uses for the entry's kind. After drawPlain has
    * prepared the layout from the builder, the layout's bounds size the cell. The height only
    * grows, so a taller row set by other content is kept, and the width is added to what the event
    * already holds. Example: event height 18 and width 20 with bounds 16 by 80 give height 18 and
    * width 100.
    */
   @Override
   protected void measureCell(@NotNull HistoryEntry job, @NotNull TextLayout layout, @NotNull Event event) {
      StyledTextBuilder sb = new StyledTextBuilder();
      GitHubPullRequest pullRequest = job.pullRequest;
      BranchPair remoteBranch = job.decoration;
      if (pullRequest != null) {
         appendPullRequestLabel(pullRequest, sb);
      } else if (remoteBranch != null) {
         appendRemoteBranch(sb, sb, remoteBranch);
      } else {
         RefPredicates refData = Assertions.require(job.ref);
         appendBranchName(sb, sb, refData);
         BadgeRenderer.appendWorktree(job.marker, sb);
      }

      drawPlain(sb, layout, event);

      Rectangle bounds = layout.getBounds();
      event.height = Math.max(event.height, bounds.height);
      event.width += bounds.width;
   }

   /**
    * Only plain refs go through the width-aware path with tracking and ahead/behind badges; pull
    * requests and remote branches draw their full label, then a CI badge when a status is present.
    */
   @Override
   protected void paintRef(@NotNull HistoryEntry entry, int x, int y, int width, int height, @NotNull TextLayout layout, @NotNull GC gc, @NotNull Event event) {
      GitHubPullRequest pullRequest = entry.pullRequest;
      if (pullRequest != null) {
         drawPullRequest(pullRequest, entry.status, x, y, width, height, layout, event);
      } else {
         BranchPair remoteBranch = entry.decoration;
         if (remoteBranch != null) {
            drawRemoteBranch(remoteBranch, entry.status, x, y, width, height, layout, event);
         } else {
            drawPlain(entry, x, y, width, height, layout, event);
         }
      }
   }

   /**
    * Returns unstyled text: "#42 Fix" for pull request 42 titled Fix, or the remote branch's short
    * name for a decoration. Otherwise it returns the plain ref's name as appendBranchName builds
    * it, with full and narrow parts in one builder.
    */
   @NotNull
   public String getLabelText(@NotNull HistoryEntry job) {
      GitHubPullRequest pullRequest = job.pullRequest;
      if (pullRequest != null) {
         String label = "#" + pullRequest.getNumber() + " " + pullRequest.getTitle();
         return label;
      } else {
         BranchPair remoteBranch = job.decoration;
         if (remoteBranch != null) {
            String label = remoteBranch.remoteBranch.getBranch().getName();
            return label;
         } else {
            StyledTextBuilder sb = new StyledTextBuilder();
            RefData refData = Assertions.require(job.ref);
            appendBranchName(sb, sb, refData);
            String label = sb.build();
            return label;
         }
      }
   }

   /**
    * Description form of appendDetails, so local branches get the multi-line layout rather than
    * the one-line tooltip form.
    */
   public void appendDescription(@NotNull HistoryEntry job, int column, @NotNull LogEntry log) {
      this.appendDetails(job, false, log);
   }

   /**
    * A pull request gets a graph node painter with a lane width from the text height, and the flag
    * tells the painter whether the request has a head ref. A decoration gets a plain style of lane
    * width. A plain ref's background comes from its branch. Ahead/behind flags are only considered
    * for tracked, non-broken local branches, so a broken branch with counts still uses the normal
    * colour. Example: tracked, ahead 2, behind 0 gives showAhead true and the highlight colour.
    */
   @Nullable
   public CellLayout createStyle(@NotNull HistoryEntry job) {
      int textHeight = GcState.lineHeight(this.parentControl);
      GitHubPullRequest pullRequest = job.pullRequest;
      if (pullRequest != null) {
         RefPredicates head = pullRequest.getHeadRef();
         int nodeWidth = CommitGraphNodePainter.laneWidth(textHeight);
         Color nodeColor = CommitGraphNodePainter.refColor(pullRequest, this.config);
         return new CommitGraphNodePainter(nodeColor, textHeight, nodeWidth, pullRequest.getDirection(), head != null);
      } else if (job.decoration != null) {
         int nodeWidth = CommitGraphNodePainter.laneWidth(textHeight);
         return new PlainStyle(nodeWidth, 0);
      } else {
         RefData refData = Assertions.require(job.ref);
         Color bgndColor = RefColors.colorOf(refData.getBranch(), this.config);
         boolean isTracked = false;
         boolean showAhead = false;
         boolean showBehind = false;
         if (refData instanceof LocalRef) {
            LocalRef localRef = (LocalRef)refData;
            TrackingStatus trackingStatus = localRef.getTrackingStatus();
            isTracked = trackingStatus.isTracking() && !trackingStatus.isBroken();
            if (isTracked) {
               showAhead = localRef.getAhead() > 0;
               showBehind = localRef.getBehind() > 0;
            }
         }

         Color textColor = showAhead || showBehind ? this.highlightColor : this.normalColor;
         return this.decorate(new RefStyle(bgndColor, textColor, showAhead, showBehind, isTracked, textHeight), refData, textHeight);
      }
   }

   public void setAlwaysShowRepo(boolean alwaysShowRepo) {
      this.alwaysShowRepo = alwaysShowRepo;
   }

   /**
    * Tooltip form: the StyledTextBuilder serves as the LogEntry, so appendDetails writes its
    * styled text directly into it.
    */
   public String getTooltip(HistoryEntry entry) {
      StyledTextBuilder sb = new StyledTextBuilder();
      this.appendDetails(entry, true, sb);
      return sb.build();
   }

   /**
    * The pull-request branch needs both the request and its provider. A request without a provider
    * falls through to the decoration or plain-ref branches, where job.ref must then be non-null.
    * Every branch ends with the CI result, if any.
    */
   private void appendDetails(@NotNull HistoryEntry job, boolean tooltip, @NotNull LogEntry log) {
      GitHubPullRequest pullRequest = job.pullRequest;
      Provider provider = job.graphRow;
      if (pullRequest != null && provider != null) {
         this.appendPullRequest(pullRequest, provider, log);
         this.appendCiResult(job.status, log);
      } else {
         BranchPair remoteBranch = job.decoration;
         if (remoteBranch != null) {
            log.appendLine("Remote branch");
            log.append(" of ");
            log.append(remoteBranch.localBranch.getBranch().getFullName());
            this.appendCiResult(job.status, log);
         } else {
            this.appendBranch(Assertions.require(job.ref), job.refLabel, tooltip, log);
            this.appendCiResult(job.status, log);
         }
      }
   }

   private void appendPullRequest(GitHubPullRequest pullRequest, Provider provider, @NotNull LogEntry log) {
       // The switch expression must cover every direction constant; the three incoming-style
       // values share one label and the two outgoing-style values share another.
       var briefLabel = switch (pullRequest.getDirection()) {
           case incoming, in, inout -> "Incoming";
           case outgoing, out -> "Outgoing";
       };
      log.appendLine(briefLabel);
      log.append(" " + provider.getName() + " #");

      // The number is narrowed to int before printing, so values beyond the int range would print
      // wrapped.
      int number = (int) pullRequest.getNumber();
      log.appendLine(String.valueOf(number));
      log.append(": ");
      String title = pullRequest.getTitle();
      log.append(title);
      // A null review state adds nothing; otherwise the state's wording is shown in parentheses
      // after the title.
      ReviewState reviewState = pullRequest.getReviewState();
      if (reviewState != null) {
         log.append(" (");
         var reviewAbout = switch (reviewState) {
             case pending -> "pending review";
             case requestForChanges -> "rejected - changes requested";
             case requested -> "needs review";
             case approved -> "approved";
         };

         log.appendLine(reviewAbout);
         log.append(")");
      }

      log.appendLines(2);
      RefPair toRef = pullRequest.getRefPair();
      RefreshAnchor repositoryAnchor = pullRequest.getAnchor();
      AuthorIdentity author = repositoryAnchor.getTag();
      // A missing author is shown as "Someone".
      String who = author != null ? author.getDisplayName() : "Someone";
      log.appendLine(who);
      log.append(" wants to merge commits ");
      RepoId fromRepo = repositoryAnchor.getRepositoryInfo().getHost();
      RepoId toRepo = repositoryAnchor.getRef().getHost();
      // Objects.equals also covers a null source host: a null source against a non-null target
      // still turns on the owner prefixes. The source prefix below is then skipped, because
      // fromRepo is null.
      boolean showRepo = !Objects.equals(fromRepo, toRepo) || this.alwaysShowRepo;
      // The source name comes from the request's ref pair, while the target name comes from the
      // anchor's ref, both as full names.
      String fromRef = toRef.getHead().getFullName();
      String toRefName = repositoryAnchor.getRef().getBranch().getFullName();
      log.append("into ");
      if (showRepo) {
         log.appendLine(toRepo.getOwner() + ":");
      }

      log.appendLine(toRefName);
      log.append(" from ");
      if (showRepo && fromRepo != null) {
         log.appendLine(fromRepo.getOwner() + ":");
      }

      log.appendLine(fromRef);
   }

   /**
    * Handles three kinds of ref: local branches, TagRef (described as a remote branch with no
    * local counterpart) and, asserted as the only remaining case, CurrentRef. Local branches
    * report only one tracking condition, checked in order: broken, different name, missing
    * configuration, then counts.
    */
   private void appendBranch(RefData refData, @Nullable RefData baseBranch, boolean tooltip, @NotNull LogEntry log) {
      if (refData instanceof LocalRef) {
         LocalRef localRef = (LocalRef)refData;
         TrackingStatus trackingStatus = localRef.getTrackingStatus();
         // The tooltip uses a single line, such as "Current branch main", with the status in
         // parentheses. The description has a header, a HEAD note and the tracked branch on
         // separate lines.
         if (tooltip) {
            log.append(RefPredicates.isCurrent(refData) ? "Current " : "local ");
            log.append("branch ");
            log.append(refData.getBranch().getName());
         } else {
            log.appendLine("Local branch");
            if (RefPredicates.isCurrent(refData)) {
               log.append(", currently checked out (HEAD)");
            }

            log.appendLines(1);
         }

         if (trackingStatus.isTracking() && !tooltip) {
            Branch tracked = localRef.getUpstream();
            if (tracked != null) {
               String desc = "tracked branch: " + tracked.getName();
               log.append(desc);
               log.appendLines(1);
            }
         }

         if (tooltip) {
            log.append("(");
         }

         if (trackingStatus.isBroken()) {
            log.append("tracking is broken", TextEmphasis.error);
         } else if (trackingStatus.hasDifferentName()) {
            log.append("tracked branch has different name", TextEmphasis.warning);
         } else if (trackingStatus.isConfigMissing()) {
            log.append("tracking configuration missing", TextEmphasis.warning);
         } else if (trackingStatus.isTracking()) {
            int ahead = localRef.getAhead();
            int behind = localRef.getBehind();
            // Pluralised by count: 1 gives "1 outgoing commit", 3 gives "3 outgoing commits";
            // incoming commits follow the same rule.
            if (ahead > 0) {
               log.append(ahead + " outgoing commit");
               if (ahead > 1) {
                  log.append("s");
               }

               log.appendLines(1);
            }

            if (behind > 0) {
               log.append(behind + " incoming commit");
               if (behind > 1) {
                  log.append("s");
               }

               log.appendLines(1);
            }

            if (ahead == 0 && behind == 0) {
               log.append("no incoming or outgoing commit");
               log.appendLines(1);
            }
         }

         if (tooltip) {
            log.append(")");
         }

         // The base branch is appended after the closing parenthesis, on its own line.
         if (baseBranch != null) {
            log.appendLines(1);
            log.append("base branch: " + baseBranch.getBranch().getName());
         }
      } else if (refData instanceof TagRef) {
         log.appendLine("Remote branch");
         if (tooltip) {
            log.append(" ");
            log.append(refData.getBranch().getName());
         }

         log.append(" (without a corresponding local branch)");
      } else {
         Assertions.require(refData instanceof CurrentRef);
         log.appendLine("HEAD branch");
      }
   }

   /**
    * The number gets secondary emphasis so the title stands out.
    */
   private void appendPullRequestLabel(GitHubPullRequest pullRequest, StyledTextBuilder data) {
      data.append("#" + pullRequest.getNumber(), TextEmphasis.secondary);
      data.append(" ");
      data.append(pullRequest.getTitle());
   }

   /**
    * Builds and measures the full label first. In simple-draw mode it draws the label without
    * badges. Otherwise the badges are drawn from the right edge first, so the label's width is
    * compared against what they leave. A label that doesn't fit is redrawn from separate prefix
    * and short-name builders.
    */
   private void drawPlain(@NotNull HistoryEntry job, int x, int y, int width, int height, TextLayout layout, Event event) {
      StyledTextBuilder sb = new StyledTextBuilder();
      RefPredicates ref = Assertions.require(job.ref);
      appendBranchName(sb, sb, ref);
      BadgeRenderer.appendWorktree(job.marker, sb);
      this.drawPlain(sb, layout, event);
      int labelWidth = measureText(height, layout);
      if (GcState.isSimpleDraw(event)) {
         layout.draw(event.gc, x, y);
      } else {
         Rectangle remainingBounds = new Rectangle(x, y, width, height);
         this.reserveBadgeSpace(job, event, remainingBounds);
         if (labelWidth <= remainingBounds.width) {
            layout.draw(event.gc, x, y);
         } else {
            // not enough room: render prefix and short name separately
            sb = new StyledTextBuilder();
            // The full builder now holds only the dimmed prefix and the narrow builder holds the
            // short name with the worktree marker, so the width-aware drawPlain can treat the two
            // parts separately.
            StyledTextBuilder sbNarrow = new StyledTextBuilder();
            appendBranchName(sb, sbNarrow, ref);
            BadgeRenderer.appendWorktree(job.marker, sbNarrow);
            this.drawPlain(sb, sbNarrow, x, remainingBounds.width, layout, event);
         }
      }
   }

   /**
    * Badges are placed right to left. Local branches get tracking, CI, then ahead/behind; other
    * refs get CI, then a review badge for pull requests. Example: width 200, no tracking badge, CI
    * 30 and counts 40 leave 130 for the label.
    */
   private void reserveBadgeSpace(HistoryEntry job, Event event, Rectangle remainingBounds) {
      if (job.ref instanceof LocalRef) {
         LocalRef localRef = (LocalRef)job.ref;
         TrackingStatus trackingStatus = localRef.getTrackingStatus();
         int trackingWidth = this.drawTrackingBadge(trackingStatus, remainingBounds, event.gc, event.display);
         remainingBounds.width -= trackingWidth;
         int ciWidth = this.drawCiBadge(job.status, remainingBounds, event.gc, event.display);
         remainingBounds.width -= ciWidth;
         int countWidth = BadgeRenderer.drawAheadBehind(localRef.getAhead(), localRef.getBehind(), event, remainingBounds, false);
         remainingBounds.width -= countWidth;
      } else {
         int ciWidth = this.drawCiBadge(job.status, remainingBounds, event.gc, event.display);
         remainingBounds.width -= ciWidth;
         GitHubPullRequest pullRequest = job.pullRequest;
         if (pullRequest != null) {
            int pullRequestWidth = this.drawReviewBadge(pullRequest, event, remainingBounds);
            remainingBounds.width -= pullRequestWidth;
         }
      }
   }

   private void appendRemoteBranch(@NotNull LogEntry full, @NotNull LogEntry narrow, @NotNull BranchPair branchPair) {
      TagRef remoteRef = branchPair.remoteBranch;
      Branch remoteBranch = remoteRef.getBranch();
      Branch localBranch = branchPair.localBranch.getBranch();
      // same name as the local branch: only the remote's prefix is shown
      if (remoteBranch.getFullName().equals(localBranch.getFullName())) {
         // The remote must be present here; Assertions.require enforces it.
         UserIdentity remote = Assertions.require(remoteBranch.getRemote());
         full.append(remote.getName() + "/", TextEmphasis.secondary);
      } else {
         this.appendBranchName(full, narrow, remoteRef);
      }
   }

   /**
    * Splits at the last '/': the prefix, slash included, goes only to the full builder with
    * secondary emphasis, and the rest goes to the narrow builder. "feature/login" gives pos 7,
    * "feature/" and "login". With no slash, pos is -1 and the whole name goes to narrow. A leading
    * slash (pos 0) drops the prefix. When both arguments are the same builder, the parts join into
    * one string.
    */
   private void appendBranchName(@NotNull LogEntry full, @NotNull LogEntry narrow, @NotNull RefData ref) {
      boolean current = RefPredicates.isCurrent(ref);
      String branchName = ref.getBranch().getName();
      if (current) {
         full.append(true);
         narrow.append(true);
      }

      int pos = branchName.lastIndexOf("/");
      if (pos > 0) {
         full.append(branchName.substring(0, pos + 1), TextEmphasis.secondary);
      }

      narrow.append(branchName.substring(pos + 1));
   }

   /**
    * The label is drawn without any width check; the CI badge, if any, is painted over its right
    * edge and its returned width is not used.
    */
   private void drawRemoteBranch(BranchPair branchPair, @Nullable BranchEntry status, int x, int y, int width, int height, TextLayout layout, Event event) {
      StyledTextBuilder sb = new StyledTextBuilder();
      this.appendRemoteBranch(sb, sb, branchPair);
      this.drawPlain(sb, layout, event);
      layout.draw(event.gc, x, y);
      Rectangle remainingBounds = new Rectangle(x, y, width, height);
      if (status != null) {
         this.drawCiBadge(status, remainingBounds, event.gc, event.display);
      }
   }

   private void drawPullRequest(GitHubPullRequest pullRequest, @Nullable BranchEntry status, int x, int y, int width, int height, TextLayout layout, Event event) {
      StyledTextBuilder sb = new StyledTextBuilder();
      this.appendPullRequestLabel(pullRequest, sb);
      this.drawPlain(sb, layout, event);
      layout.draw(event.gc, x, y);
      Rectangle remainingBounds = new Rectangle(x, y, width, height);
      if (status != null) {
         this.drawCiBadge(status, remainingBounds, event.gc, event.display);
      }
   }

   /**
    * Adds nothing without a status. Otherwise it adds the level, the run name with its finish time
    * in the configured date format (or "(pending)" while unfinished), and, when the run has any
    * builds, its failed, successful and other builds. An outdated level relabels the first two
    * groups as "Last ...".
    */
   private void appendCiResult(@Nullable BranchEntry status, @NotNull TextBuilder sb) {
      if (status != null) {
         sb.appendLines(2);
         sb.append("CI result: ");
         BranchStatus level = status.getStatus();
         if (level == BranchStatus.failure) {
            sb.appendLine(level.label);
         } else {
            sb.append(level.label);
         }

         sb.appendLines(1);
         Date finished = status.getDate();
         sb.append("Run #" + status.getName() + (finished != null ? " from " + this.labelTheme.getFormat().format(finished) : " (pending)"));
         if (status.getAll().size() >= 1) {
            appendBuilds(level == BranchStatus.outdated ? "Last failed builds" : "Failed builds", status.getFailures(), sb);
            appendBuilds(level == BranchStatus.outdated ? "Last successful builds" : "Successful builds", status.getSuccesses(), sb);
            appendBuilds("Other builds", status.getOthers(), sb);
         }
      }
   }

   /**
    * The null case returns 0 so pull requests without a review state take no space; each state
    * draws a labelled badge with its own theme colour pair.
    */
   private int drawReviewBadge(GitHubPullRequest pullRequest, Event event, Rectangle remainingBounds) {
       return switch (pullRequest.getReviewState()) {
          case null -> 0;
          case pending -> BadgeRenderer.drawBadge(
              "reviewing",
              UiTheme.getColor("pr.pending.back", event.display),
              UiTheme.getColor("pr.pending.fore", event.display),
              false,
              remainingBounds,
              event.gc,
              event.display
          );
          case requestForChanges -> BadgeRenderer.drawBadge(
              "rejected",
              UiTheme.getColor("pr.rejected.back", event.display),
              UiTheme.getColor("pr.rejected.fore", event.display),
              false,
              remainingBounds,
              event.gc,
              event.display
          );
          case requested -> BadgeRenderer.drawBadge(
              "review",
              UiTheme.getColor("pr.reviewRequest.back", event.display),
              UiTheme.getColor("pr.reviewRequest.fore", event.display),
              false,
              remainingBounds,
              event.gc,
              event.display
          );
          case approved -> BadgeRenderer.drawBadge(
              "approved",
              UiTheme.getColor("pr.approved.back", event.display),
              UiTheme.getColor("pr.approved.fore", event.display),
              false,
              remainingBounds,
              event.gc,
              event.display
          );
      };
   }

   /**
    * Broken tracking gets an error-coloured "!", and a differing name or missing configuration
    * gets a warning-coloured "i". A null or healthy status draws nothing and returns 0.
    */
   private int drawTrackingBadge(@Nullable TrackingStatus status, Rectangle remainingBounds, GC gc, Display display) {
      if (status == null) {
         return 0;
      } else {
         String badgeLabel;
         Color badgeColor;
         Color textColor;
         if (status.isBroken()) {
            badgeLabel = "!";
            badgeColor = UiTheme.getColor("tracking.error.back", display);
            textColor = UiTheme.getColor("tracking.error.fore", display);
         } else {
            if (!status.hasDifferentName() && !status.isConfigMissing()) {
               return 0;
            }

            badgeLabel = "i";
            badgeColor = UiTheme.getColor("tracking.warning.back", display);
            textColor = UiTheme.getColor("tracking.warning.fore", display);
         }

         return BadgeRenderer.drawBadge(badgeLabel, badgeColor, textColor, false, remainingBounds, gc, display);
      }
   }

   // Draws the "CI" badge at the right edge and returns the horizontal space it takes.
   private int drawCiBadge(@Nullable BranchEntry status, Rectangle remainingBounds, GC gc, Display display) {
      if (status == null) {
         return 0;
      } else {
         BranchStatus level = status.getStatus();
         // Font, colours and alpha are saved here and restored in the finally block, so later
         // painting on the same GC is unaffected even if drawing throws.
         Font oldFont = gc.getFont();
         Color oldBackground = gc.getBackground();
         Color oldForeground = gc.getForeground();
         int oldAlpha = GcState.saveAlpha(gc);

         try {
            gc.setFont(UiThread.getFontTheme().getFont());
            int fullPadding = 2 * GcState.padding(display);
            String label = "CI";
            Point extent = gc.stringExtent(label);
            int labelWidth = extent.x;
            int labelHeight = extent.y;
            // Geometry example: a label extent of 14 by 16 gives margin min(14, 4) = 4, base
            // min(14, 8) = 8, badge width 22, radius 12 and total width 22 + max(3, 3) = 25. The
            // method returns 25 plus twice the padding.
            int marginWidth = Math.min(labelWidth, labelHeight / 4);
            int baseWidth = Math.min(labelWidth, labelHeight / 2);
            int width = labelWidth + 2 * marginWidth;
            int totalWidth = width + Math.max(3, labelHeight / 5);
            // The badge's right edge is one full padding in from the right of the remaining area.
            int baseX = remainingBounds.x + remainingBounds.width - width - fullPadding;
            int radius = 3 * baseWidth / 2;
            Color back;
            Color fore;
            // Only failure and success have their own colours; every other level uses the "other"
            // pair.
            if (level == BranchStatus.failure) {
               back = UiTheme.getColor("ci.failure.back", display);
               fore = UiTheme.getColor("ci.failure.fore", display);
            } else if (level == BranchStatus.success) {
               back = UiTheme.getColor("ci.success.back", display);
               fore = UiTheme.getColor("ci.success.fore", display);
            } else {
               back = UiTheme.getColor("ci.other.back", display);
               fore = UiTheme.getColor("ci.other.fore", display);
            }

            gc.setBackground(back);
            gc.setForeground(fore);
            // The text is centred vertically, and the rounded background is one pixel taller than
            // the text.
            int y = remainingBounds.y + (remainingBounds.height - labelHeight) / 2;
            int bgndHeight = labelHeight + 1;
            gc.fillRoundRectangle(baseX, y, width, bgndHeight, radius, radius);
            gc.drawString(label, baseX + marginWidth, y, true);
            return totalWidth + fullPadding;
         } finally {
            GcState.restoreAlpha(gc, oldAlpha);
            gc.setForeground(oldForeground);
            gc.setBackground(oldBackground);
            gc.setFont(oldFont);
         }
      }
   }

   /**
    * A null list is skipped entirely; otherwise the build summaries follow the title on a new
    * line, separated by commas.
    */
   private static void appendBuilds(@NotNull String title, @Nullable List<BuildEntry> builds, @NotNull TextBuilder sb) {
      if (builds != null) {
         sb.appendLines(1);
         sb.append(title + ": ");
         sb.append(builds.stream().map(BuildEntry::getSummary).collect(Collectors.joining(", ")));
      }
   }
}
