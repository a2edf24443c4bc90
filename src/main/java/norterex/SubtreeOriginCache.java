/*
 * Holds subtree origins keyed by merge id plus a set of checkpoint commit ids, and stores them
 * through CacheFile as format 1. The body is an int count of origins, each written as a merge id,
 * a mainline id, a subtree id and a length-prefixed UTF-8 prefix. It is followed by an int count
 * and that many checkpoint ids. Mutators mark the file dirty only when they record something.
 */
package norterex;

import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

class SubtreeOriginCache extends CacheFile {
  private static final Logger LOG = LoggerFactory.getLogger("git.node.cache");
  /**
   * Read once at class load. When it is false, reads report that subtrees are disabled, and
   * addOrigin and addSubtree do nothing.
   */
  public static final boolean enabled = new SubtreesEnabledSetting().getValue();
  @NotNull
  private final ObjectIdFactory refs;
  private Map origins = new HashMap();
  private Set subtrees = new HashSet();

  public SubtreeOriginCache(Path dir, @NotNull ObjectIdFactory refs) {
    super(dir, "norterex-subtree-origin-cache", 1, "subtrees");
    this.refs = refs;
  }

  @Override
  protected CacheReadResult readBody(int format, DataReader reader, Path cacheFile) throws IOException {
    if (!enabled) {
      return new CacheReadResult("Subtrees have been disabled.", false, null);
    }

    // Any format other than 1 is reported with a resetting message instead of being parsed.
    if (format != 1) {
      return new CacheReadResult("Unsupported format '" + format + "', resetting.", true, null);
    }

    int originCount = reader.readInt();
    HashMap origins = new HashMap();

    int i;
    for(i = 0; i < originCount; ++i) {
      ObjectId merge = CommitNodeCache.readId(reader, this.refs);
      SubtreeOrigin origin = SubtreeOrigin.create(merge, CommitNodeCache.readNullableId(reader, this.refs), CommitNodeCache.readId(reader, this.refs), readPrefix(reader));
      origins.put(merge, origin);
    }

    HashSet subtrees = new HashSet();
    i = reader.readInt();

    for(int j = 0; j < i; ++j) {
      subtrees.add(CommitNodeCache.readNullableId(reader, this.refs));
    }

    // Fields are replaced only after the whole body is read, so a failure midway leaves the
    // previous contents in place.
    this.origins = origins;
    this.subtrees = subtrees;
    return new CacheReadResult(this.origins.size() + " subtree origins", false, null);
  }

  @Override
  protected String writeBody(DataOutputStream out, Path cacheFile) throws IOException {
    NodeIdWriter nodeIds = new NodeIdWriter(this.refs);
    // Merges are sorted by id text and checkpoints by ObjectIdOrder, so equal contents produce the
    // same bytes.
    List merges = Lists.sorted(this.origins.keySet(), Comparator.comparing(ObjectId::name));
    out.writeInt(merges.size());
    Iterator iterator = merges.iterator();

    while(iterator.hasNext()) {
      ObjectId merge = (ObjectId)iterator.next();
      SubtreeOrigin origin = (SubtreeOrigin)this.origins.get(merge);
      ObjectId mainline = origin.getMainline();
      nodeIds.write(origin.getMerge(), out);
      nodeIds.write(mainline != null ? mainline : null, out);
      nodeIds.write(origin.getSubtree(), out);
      writePrefix(origin.getPrefix(), out);
    }

    out.writeInt(this.subtrees.size());
    iterator = Lists.sorted(this.subtrees, ObjectIdOrder.ORDER).iterator();

    while(iterator.hasNext()) {
      ObjectId id = (ObjectId)iterator.next();
      nodeIds.write(id, out);
    }

    return merges.size() + " subtree origins";
  }

  @Override
  protected void resetState() {
  }

  @NotNull
  public Collection findExistingFile() {
    return Collections.unmodifiableCollection(this.origins.values());
  }

  /**
   * Matches by merge id alone, so an origin with the same merge but different other fields still
   * counts as present.
   */
  public boolean contains(@NotNull SubtreeOrigin origin) {
    ObjectId merge = origin.getMerge();
    return this.origins.get(merge) != null;
  }

  public void addOrigin(@NotNull SubtreeOrigin origin) {
    if (!enabled) {
      return;
    }

    ObjectId merge = origin.getMerge();
    // A repeated merge is logged and then overwritten by the new origin.
    if (this.origins.containsKey(merge)) {
      LOG.debug("Mainline " + merge + " was already reported.");
    }

    this.origins.put(merge, origin);
    this.markDirty();
  }

  public void addSubtree(@NotNull ObjectId id) {
    if (!enabled) {
      return;
    }

    // Marked dirty only when the id is new to the set.
    if (this.subtrees.add(id)) {
      this.markDirty();
    }

  }

  public int getSubtreeCount() {
    return this.subtrees.size();
  }

  /**
   * Returns a copy, so callers may change it without touching the cache.
   */
  public Set getSubtreeSet() {
    return new HashSet(this.subtrees);
  }

  private static ContextRef readPrefix(DataReader reader) throws IOException {
    // The prefix is read as an int byte length followed by that many UTF-8 bytes, mirroring
    // writePrefix.
    byte[] bytes = new byte[reader.readInt()];
    reader.readFully(bytes);
    return ContextRef.fromString(new String(bytes, StandardCharsets.UTF_8));
  }

  private static void writePrefix(ContextRef prefix, DataOutputStream out) throws IOException {
    byte[] bytes = prefix.getValue().getBytes(StandardCharsets.UTF_8);
    out.writeInt(bytes.length);
    out.write(bytes);
  }
}
