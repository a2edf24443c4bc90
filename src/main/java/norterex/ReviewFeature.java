/*
 * The contract of the log's review support, grouped by use. It has queries by repository and
 * commit (items, matches, whether loaded, editable or reviewed), and resolution of review entries
 * and ref specs to anchors and ref categories. It also covers collecting items for a set of refs
 * and handing them to a ReviewCollector, painting and input dispatch through an SWT GC, paint
 * contexts and menu builders, and registration of change listeners. Most methods take a RepoRef
 * that selects the repository they apply to.
 */
package norterex;

import java.util.List;
import java.util.Set;

import org.eclipse.swt.graphics.GC;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Review support of the log: markers, review items and comments of a repository, their painting and actions.
 */
public interface ReviewFeature {
	void notifyTarget(@NotNull CommitId commit, @NotNull MarkerSink sink);

	/**
	 * The result is nullable, so callers must handle review entries for which no anchor can be
	 * resolved.
	 */
	@Nullable Anchor resolveAnchor(@NotNull RepoRef repo, @NotNull ReviewEntry entry);

	@Nullable LogRefCategory resolveRefSpec(@NotNull RepoRef repo, @NotNull RefSpec refSpec);

	@NotNull List collectItems(@NotNull RepoRef repo, @NotNull Set refs, @NotNull NoteRefs noteRefs, @NotNull Set existingEntries);

	/**
	 * The collector receives items through add(RefSpec, Object), so each item handed over comes
	 * with the ref spec of its view.
	 */
	void applyItems(@NotNull RepoRef repo, @NotNull List items, @NotNull ReviewCollector collector);

	@Nullable ReviewAction createReviewAction(@NotNull RepoRef repo, @NotNull ReviewChild child, @NotNull Set ids, @NotNull Set selected);

	void handleEvent(@NotNull RepositorySnapshot snapshot);

	String getKindName(@NotNull RepoRef repo);

	boolean isSupported(@NotNull RepoRef repo, @NotNull DiffSide side);

	@NotNull List getItems(@NotNull RepoRef repo);

	@NotNull List getItemsFor(@NotNull RepoRef repo, @NotNull ObjectId commitId);

	void fetchItems(@NotNull RepoRef repo, @NotNull ObjectId commitId, @NotNull LogEntry entry);

	@Nullable String getLink(@NotNull RepoRef repo, @NotNull ReviewEntryRef entryRef);

	boolean hasItem(@NotNull RepoRef repo, @NotNull ObjectId commitId);

	boolean isEditable(@NotNull RepoRef repo, @NotNull ObjectId commitId);

	boolean canOpen(@NotNull RepoRef repo, @NotNull ReviewEntryRef entryRef);

	boolean isSelectable(@NotNull RepoRef repo, @NotNull ReviewEntryRef entryRef);

	boolean isVisible(@NotNull RepoRef repo, @NotNull ReviewEntryRef entryRef);

	@NotNull List findMatches(@NotNull RepoRef repo, @NotNull CommitChange change);

	boolean canHandleAll(@NotNull RepoRef repo, @NotNull List entryRefs);

	/**
	 * This and addObserver take the same SourceChangeListener type.
	 */
	void addListener(@NotNull SourceChangeListener listener);

	void addObserver(@NotNull SourceChangeListener listener);

	@NotNull List getItemsForHandle(@NotNull ReviewTarget target, @NotNull DiffSide side);

	/**
	 * x, y and width place the item within the drawing area of the SWT GC passed in, and colors
	 * supplies the colors it is painted with.
	 */
	boolean drawItem(@NotNull RepoRef repo, int x, int y, int width, PaintContext element, GC gc, ColorLookup colors);

	boolean paintItem(@NotNull ServiceContext context, @NotNull PaintContext element);

	boolean paintItemWith(@NotNull ServiceContext context, @NotNull PaintContext element, @NotNull MenuBuilder menu);

	/**
	 * line and column give a position within the data, and the MenuBuilder is passed so that menu
	 * entries can be added.
	 */
	boolean dispatchEvent(@NotNull ServiceContext context, @NotNull Object data, int line, int column, @NotNull MenuBuilder menu, boolean keyboard);

	boolean isLoaded(@NotNull RepoRef repo);

	/**
	 * otherRef may be null, so a check can cover a single ref as well as a pair of refs.
	 */
	boolean checkRange(@NotNull RepoRef repo, @NotNull Branch ref, @Nullable Branch otherRef);

	boolean checkRangeFor(@NotNull ServiceContext context, @NotNull Branch ref, @Nullable Branch otherRef);

	void applyChanges(@NotNull ServiceContext context, @NotNull List lines, @NotNull FontResolver fonts, @NotNull RenderTarget target);

	@Nullable List getMatches(@NotNull ServiceContext context, @NotNull CommitChange change);

	/**
	 * Unlike most queries here, this takes a Model rather than a RepoRef.
	 */
	String getCommitUrl(@NotNull Model model, @NotNull CommitChange change, @NotNull Set ids);

	boolean matchesName(@NotNull RepoRef repo, @NotNull String url);
}
