package norterex;

import java.nio.charset.StandardCharsets;
import java.util.ArrayDeque;
import java.util.Arrays;
import java.util.Deque;
import java.util.Objects;
import java.util.function.Supplier;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Walks several trees side by side, recursing into subtrees, and stops at each path that one of them has a file at.
 */
public final class TreeWalker {
  /** The trees of one directory level: a source per walked tree, null where that tree lacks the directory. */
  private record Level(@NotNull String prefix, @Nullable TreeEntryReader[] sources) {
  }

  @NotNull private final Supplier<TreeEntryReader> sourceFactory;
  private final boolean skipUnchanged;
  private final int treeCount;
  /**
   * A stack of directory levels, with the directory being walked on top; a level is popped once
   * all its sources are exhausted.
   */
  private final Deque<Level> levels = new ArrayDeque<>();
  @NotNull private final ObjectId[] ids;
  @NotNull private final ObjectType[] modes;
  @NotNull private String path = "";
  /**
   * Non-null only until the first next(), which opens these trees and clears the field.
   */
  @Nullable private ObjectId[] pendingTrees;

  /**
   * @param skipUnchanged whether to skip the paths at which all trees have the same entry
   * @param trees         the trees to walk; a null tree is walked as an empty one
   */
  public TreeWalker(@NotNull Supplier<TreeEntryReader> sourceFactory, boolean skipUnchanged, @Nullable ObjectId... trees) throws GitException {
    this.sourceFactory = sourceFactory;
    this.skipUnchanged = skipUnchanged;
    this.treeCount = trees.length;
    this.ids = new ObjectId[treeCount];
    this.modes = new ObjectType[treeCount];
    // Opens the root trees at once, while the other constructor waits for the first next().
    levels.push(new Level("", open(trees)));
  }

  /**
   * Reads the trees from {@code objects}; they are opened on the first {@link #next()}.
   *
   * @param ignoreMissing whether a missing tree is walked as an empty one
   */
  public TreeWalker(@Nullable ObjectId[] trees, @NotNull ObjectLookup objects, boolean skipUnchanged, boolean ignoreMissing, @NotNull ObjectIdFactory format, @NotNull AccessGuard guard) {
    this.sourceFactory = () -> new CursorSource(objects, format, guard, ignoreMissing);
    this.skipUnchanged = skipUnchanged;
    this.treeCount = trees.length;
    this.ids = new ObjectId[treeCount];
    this.modes = new ObjectType[treeCount];
    // Nothing is read here; opening is deferred to next().
    this.pendingTrees = trees;
  }

  public int getTreeCount() {
    return treeCount;
  }

  /**
   * Moves to the next path.
   *
   * @return false once all trees are walked
   */
  public boolean next() {
    if (pendingTrees != null) {
      levels.push(new Level("", open(pendingTrees)));
      pendingTrees = null;
    }
    while (!levels.isEmpty()) {
      final Level level = levels.peek();
      // Null means every source of this level is exhausted, so this directory is finished.
      final String name = smallestName(level.sources());
      if (name == null) {
        levels.pop();
        continue;
      }
      boolean anyTree = false;
      boolean allTrees = true;
      // Only sources whose current entry has the chosen name take part at this path and advance;
      // the others keep their entry for a later path and report MISSING here.
      for (int i = 0; i < treeCount; i++) {
        final TreeEntryReader source = level.sources()[i];
        if (source != null && !source.isAtEnd() && source.getName().equals(name)) {
          ids[i] = source.getId();
          modes[i] = source.getType();
          source.next();
        }
        else {
          ids[i] = null;
          modes[i] = ObjectType.MISSING;
        }
        // A directory is entered only if at least one tree has a subtree here and no tree has a
        // file; a file in one tree and a subtree in another is reported as a path.
        anyTree |= modes[i] == ObjectType.TREE;
        allTrees &= modes[i] == ObjectType.TREE || modes[i] == ObjectType.MISSING;
      }
      // This needs two trees, since with one every path would count as unchanged. The sources have
      // already advanced, so an unchanged subtree is skipped whole without being opened.
      if (skipUnchanged && treeCount > 1 && isUnchanged()) {
        continue;
      }
      final String fullPath = level.prefix() + name;
      if (anyTree && allTrees) {
        final ObjectId[] subtrees = new ObjectId[treeCount];
        for (int i = 0; i < treeCount; i++) {
          // Trees without a subtree here get null and are walked as empty.
          subtrees[i] = modes[i] == ObjectType.TREE ? ids[i] : null;
        }
        // The child level goes above the parent, so the parent's remaining entries come after the
        // whole subtree.
        levels.push(new Level(fullPath + "/", open(subtrees)));
        continue;
      }
      // Set only when a path is returned; once next() returns false the last path stays.
      path = fullPath;
      return true;
    }
    return false;
  }

  @NotNull
  public String getPathString() {
    return path;
  }

  @NotNull
  public String getPath() {
    return path;
  }

  @NotNull
  public ContextRef getPath(@NotNull TreeFactory factory) {
    final byte[] raw = getRawPath();
    return factory.parse(raw, raw.length);
  }

  @NotNull
  public byte[] getRawPath() {
    // The path is rebuilt from the string names as UTF-8 bytes.
    return path.getBytes(StandardCharsets.UTF_8);
  }

  /** The mode of the entry of a tree at the current path, {@link ObjectType#MISSING} if it has none. */
  @NotNull
  public ObjectType getMode(int tree) {
    return modes[tree];
  }

  @Nullable
  public ObjectId getId(int tree) {
    return ids[tree];
  }

  @Nullable
  public ObjectId getObjectId(int tree) {
    return ids[tree];
  }

  /**
   * Also true when neither tree has the path, as both ids are then null.
   */
  public boolean idEquals(int a, int b) {
    return Objects.equals(ids[a], ids[b]);
  }

  private boolean isUnchanged() {
    for (int i = 1; i < treeCount; i++) {
      if (!Objects.equals(ids[i], ids[0]) || modes[i] != modes[0]) {
        return false;
      }
    }
    return true;
  }

  @Nullable
  private TreeEntryReader[] open(@Nullable ObjectId[] trees) {
    // Slots of null trees stay null and are treated as exhausted.
    final TreeEntryReader[] sources = new TreeEntryReader[trees.length];
    try {
      for (int i = 0; i < trees.length; i++) {
        if (trees[i] != null) {
          sources[i] = sourceFactory.get();
          sources[i].openTree(trees[i]);
        }
      }
    } catch (GitException e) {
      // next() declares no checked exception, so the failure is rethrown wrapped.
      throw new RefException(e);
    }
    return sources;
  }

  // git orders the entries of a tree by name, a subtree's name compared as if it ended with a slash
  @Nullable
  private static String smallestName(@Nullable TreeEntryReader[] sources) {
    String smallest = null;
    String smallestKey = null;
    for (TreeEntryReader source : sources) {
      if (source == null || source.isAtEnd()) {
        continue;
      }
      final String name = source.getName();
      // E.g. file "a.txt" sorts before subtree "a", because the key "a/" has '/' (0x2F) where
      // "a.txt" has '.' (0x2E); file "a0" sorts after it.
      final String key = source.getType() == ObjectType.TREE ? name + "/" : name;
      if (smallestKey == null || key.compareTo(smallestKey) < 0) {
        // Only the name is returned, and every source with that name is matched, so a file and a
        // subtree of the same name meet at one path.
        smallest = name;
        smallestKey = key;
      }
    }
    return smallest;
  }

  @Override
  public String toString() {
    return path + " " + Arrays.toString(ids);
  }

  private static final class CursorSource implements TreeEntryReader {
    @NotNull private final ObjectLookup objects;
    @NotNull private final TreeCursor cursor;
    @NotNull private final AccessGuard guard;
    private final boolean ignoreMissing;
    private boolean empty;

    CursorSource(@NotNull ObjectLookup objects, @NotNull ObjectIdFactory format, @NotNull AccessGuard guard, boolean ignoreMissing) {
      this.objects = objects;
      this.cursor = new TreeCursor(format);
      this.guard = guard;
      this.ignoreMissing = ignoreMissing;
    }

    @Override
    public void openTree(@NotNull ObjectId tree) {
      guard.run();
      try {
        cursor.openTree((ByteArrayObject) objects.readObject(tree, GitObjectType.tree));
        // Cleared so that a source reopened after a missing tree reads the new one.
        empty = false;
        // The cursor starts before the first entry; this moves onto it.
        cursor.next();
      } catch (MissingObjectException e) {
        if (!ignoreMissing) {
          throw e;
        }
        // A missing tree then reads as having no entries.
        empty = true;
      }
    }

    @Override
    public boolean isAtEnd() {
      return empty || cursor.isAtEnd();
    }

    @Override
    public void next() {
      cursor.next();
    }

    @Override
    @NotNull
    public String getName() {
      return cursor.getName();
    }

    @Override
    @NotNull
    public byte[] getNameBytes() {
      return cursor.getNameBytes();
    }

    @Override
    @Nullable
    public ObjectId getId() {
      return cursor.getId();
    }

    @Override
    @NotNull
    public ObjectType getType() {
      return cursor.getType();
    }
  }
}
