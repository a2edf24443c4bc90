/*
 * Loads commits and annotated tags from an ObjectLookup and parses their raw bytes. loadCommit and
 * loadFullCommit first resolve the id, following chains of tags until a commit is reached. They
 * then fill the shared CommitFields, either with just tree, parents and committer time, or with
 * every header and the message. The CommitFields, TagObject and ResolvedRef instances are reused
 * on every call, so calls on one instance must not overlap and results are copied out before the
 * next load.
 */
package norterex;

import java.util.Arrays;

import lombok.SneakyThrows;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class CommitParser {
    private static final Logger LOG = LoggerFactory.getLogger("git.object.commit");

    /**
     * Assigned when a commit is listed as shallow, so the parents read from its body are dropped.
     */
    static final ObjectId[] NO_PARENTS = new ObjectId[0];
    /**
     * Header keywords including their trailing space, matched byte for byte against the start of a
     * header line.
     */
    static final byte[] AUTHOR_PREFIX = BigEndianBytes.toAsciiBytes("author ");
    static final byte[] COMMITTER_PREFIX = BigEndianBytes.toAsciiBytes("committer ");
    static final byte[] ENCODING_PREFIX = BigEndianBytes.toAsciiBytes("encoding ");
    static final byte[] OBJECT_PREFIX = BigEndianBytes.toAsciiBytes("object ");
    static final byte[] PARENT_PREFIX = BigEndianBytes.toAsciiBytes("parent ");
    static final byte[] TAG_PREFIX = BigEndianBytes.toAsciiBytes("tag ");
    static final byte[] TAGGER_PREFIX = BigEndianBytes.toAsciiBytes("tagger ");
    static final byte[] TREE_PREFIX = BigEndianBytes.toAsciiBytes("tree ");
    static final byte[] TYPE_PREFIX = BigEndianBytes.toAsciiBytes("type ");
    /**
     * Reused for every commit parse, so each call overwrites the fields left by the last one.
     */
    private final CommitFields parser;
    private final TagObject tagParser;
    @NotNull
    private final ObjectIdFactory idHasher;
    private final ShallowCommits shallowFilter;
    /**
     * Single holder that resolveCommit refills on every load, so its values are only valid until
     * the next call.
     */
    private final ResolvedRef resolved;

    public CommitParser(@NotNull ShallowCommits shallowCommits, @NotNull Mapper mapper, @NotNull ObjectIdFactory idFactory) {

        // The signature header keyword comes from the id factory and is matched as ASCII bytes by
        // both the commit and the tag parser.
        RawBuffer gpgHeader = new RawBuffer(BigEndianBytes.toAsciiBytes(idFactory.getGpgSigHeader()));
        this.shallowFilter = shallowCommits;
        this.parser = new CommitFields(mapper, gpgHeader);
        this.tagParser = new TagObject(mapper, idFactory, gpgHeader);
        this.idHasher = idFactory;
        this.resolved = new ResolvedRef();
    }

    public @NotNull CommitStructure loadCommit(@NotNull ObjectId id, @NotNull ObjectLookup source, boolean ignoreShallow) throws MissingObjectException {
        return this.buildCommit(this.resolveCommit(id, source, this.resolved), ignoreShallow);
    }

    public @NotNull CommitInfo4 loadFullCommit(@NotNull ObjectId id, @NotNull ObjectLookup source, boolean ignoreShallow) throws MissingObjectException {
        return this.buildFullCommit(this.resolveCommit(id, source, this.resolved), ignoreShallow);
    }

    public @NotNull NoteKey loadTag(@NotNull ObjectId id, @NotNull ObjectLookup source) throws CorruptObjectException, InvalidObjectIdException, MissingObjectException, TypeMismatchException {
        // parseTag rejects an object whose type is not tag with a TypeMismatchException.
        return parseTag((ByteArrayObject) source.readObject(id, GitObjectType.tag), this.tagParser);
    }

    @NotNull
    CommitInfo4 buildFullCommit(@NotNull ResolvedRef ref, boolean ignoreShallow) {
        // Passing null for the shallow set makes fillCommit keep the parents even of shallow
        // commits.
        fillCommit(ref, ignoreShallow ? null : this.shallowFilter, this.parser, true, this.idHasher);
        return CommitInfo4.create(ref.objectId, Assertions.notNull(this.parser.tree), this.parser.authorTime, this.parser.committer, this.parser.time, this.parser.message, this.parser.gpgSignature, Arrays.asList(Assertions.notNull(this.parser.parents)), ref.peeledId);
    }

    private @NotNull CommitStructure buildCommit(@NotNull ResolvedRef ref, boolean ignoreShallow) {
        fillCommit(ref, ignoreShallow ? null : this.shallowFilter, this.parser, false, this.idHasher);
        return new CommitStructure(ref.objectId, Assertions.notNull(this.parser.tree), this.parser.time, Arrays.asList(Assertions.notNull(this.parser.parents)), ref.peeledId);
    }

    @SneakyThrows
    private ResolvedRef resolveCommit(@NotNull ObjectId refId, @NotNull ObjectLookup source, @NotNull ResolvedRef resolved) throws MissingObjectException {
        // The type is checked below, because the id may name either a commit or an annotated tag.
        GitObject commitObject = source.readObject(refId, null);
        GitObjectType type = commitObject.getType();
        if (type == GitObjectType.commit) {
            // A direct commit: the requested id and the object id match, so no peeled id is
            // recorded.
            return resolved.set(refId, commitObject);
        } else if (type != GitObjectType.tag) {
            throw new TypeMismatchException(refId, type, GitObjectType.commit);
        } else {
            // Tag chains are followed one level per pass, and each target is read as a tag until
            // one points at something else.
            NoteKey tagInfo = this.parseTag((ByteArrayObject) commitObject, this.tagParser);

            GitObjectType targetType;
            do {
                targetType = tagInfo.getTargetType();
                if (targetType != GitObjectType.tag) {
                    break;
                }

                tagInfo = this.parseTag((ByteArrayObject)source.readObject(tagInfo.getTargetId(), GitObjectType.tag), this.tagParser);
            } while(true);

            if (targetType == GitObjectType.commit) {
                ObjectId targetId = tagInfo.getTargetId();
                // The holder records the commit id taken from the last tag, so peeledId is set
                // only when the object read reports a different id.
                return resolved.set(targetId, source.readObject(targetId, GitObjectType.commit));
            } else {
                // A tag chain ending at a tree or blob is rejected, and the error names the id
                // first asked for.
                throw new TypeMismatchException(refId, GitObjectType.tag, GitObjectType.commit);
            }
        }
    }

    @SneakyThrows
    private static void fillCommit(@NotNull ResolvedRef ref, @Nullable ShallowCommits shallowCommits, @NotNull CommitFields fields, boolean fullParse, @NotNull ObjectIdFactory idHasher) {
        GitObject commit = ref.object;
        GitObjectType type = commit.getType();
        ObjectId commitId = commit.getId();
        if (type != GitObjectType.commit) {
            throw new TypeMismatchException(commitId, type, GitObjectType.commit);
        } else {
            byte[] rawData = ((ByteArrayObject)commit).getData();
            // The tree id is read at offset 5, just past the 5-byte tree prefix, so the body must
            // begin with the tree header.
            fields.setCommit(commit,idHasher.fromRawStrict(rawData, 5));
            int ranges = idHasher.getHexLength();
            // Skips the tree line: 5 prefix bytes, the hex id and a newline; with a 40-character
            // id the parents start at offset 46.
            int posMin = 6 + ranges;
            int posMax = 0;

            // Byte 112 is 'p', and only that first byte is checked. Each parent line is taken as
            // the 7-byte prefix, the hex id and a newline, which is why the step is 8 plus the hex
            // length (48 for a 40-character id).
            while(posMin < rawData.length && rawData[posMin] == 112) {
                // the parent id follows the 7-byte "parent " prefix
                ObjectId parentId = idHasher.fromRawStrict(rawData, posMin + 7);

                // posMax counts the parents read so far: one and two parents get exactly sized
                // arrays, and from the third on the array doubles when full.
                switch(posMax) {
                    case 0:
                        fields.parents = new ObjectId[]{parentId};
                        posMax = 1;
                        break;
                    case 1:
                        fields.parents = new ObjectId[]{fields.parents[0], parentId};
                        posMax = 2;
                        break;
                    default:
                        if (fields.parents.length <= posMax) {
                            fields.parents = Arrays.copyOf(fields.parents, fields.parents.length * 2);
                        }

                        fields.parents[posMax++] = parentId;
                }

                posMin += 8 + ranges;
            }

            // Only the doubling path can leave spare slots: with three parents the array grows
            // from 2 to 4 and is trimmed back to 3 here.
            if (posMax != fields.parents.length) {
                Assertions.isTrue(posMax >= 3);
                fields.parents = Arrays.copyOf(fields.parents, posMax);
            }

            // A shallow commit still parses its headers, but it reports no parents.
            if (shallowCommits != null && shallowCommits.contains(ref.objectId)) {
                fields.parents = NO_PARENTS;
            }

            // The quick path checks only the first byte of each line for 'c' (99) and stops at the
            // committer time, or at the blank line (10) that ends the headers.
            if (!fullParse) {
                while(posMin != -1 && posMin < rawData.length) {
                    byte c = rawData[posMin];
                    if (c == 99) {
                        posMin = RawParser.matchPrefix(rawData, posMin, COMMITTER_PREFIX);
                        if (posMin >= 0) {
                            // The time is parsed from just after the closing '>' of the committer
                            // e-mail.
                            int timePos = RawParser.findCharOrLf(rawData, posMin, '>');
                            fields.time = clampTime(RawParser.parseDecimalLong(rawData, new ParseCursor(timePos)), commitId);
                            return;
                        }
                    }

                    if (c == 10) {
                        return;
                    }

                    posMin = RawParser.lineEnd(rawData, posMin);
                }
            } else {
                // The full path reads the remaining headers and the message from just after the
                // parent lines.
                parseHeaders(fields, rawData, posMin, commitId);
                if (fields.tree != null && fields.parents != null) {
                    // Unlike clampTime on the quick path, this resets a negative time without
                    // logging.
                    if (fields.time < 0L) {
                        fields.time = 0L;
                    }

                } else {
                    // A commit without a tree or a parent list is reported as invalid.
                    throw new RefException("Invalid commit '" + commitId + "'");
                }
            }
        }
    }

    /**
     * Negative times become zero with a debug log, e.g. -5 gives 0; zero and positive times pass
     * through unchanged.
     */
    private static long clampTime(long time, ObjectId commitId) {
        if (time < 0L) {
            LOG.debug("Commit '" + commitId + "' has negative time (" + time + "), resetting to 0");
            time = 0L;
        }

        return time;
    }

    @SneakyThrows
    private static NoteKey parseTag(ByteArrayObject rawObject, TagObject parser) throws CorruptObjectException, InvalidObjectIdException, TypeMismatchException {
        GitObjectType type = rawObject.getType();
        ObjectId id = rawObject.getId();
        if (type != GitObjectType.tag) {
            throw new TypeMismatchException(id, type, GitObjectType.commit);
        } else {
            // setObject clears the message and signature left by the previous object and resets
            // the encoding to UTF-8 before parsing starts at offset 0.
            parser.setObject(rawObject);
            parseHeaders(parser, rawObject.getData(), 0, id);
            // A tag needs target id, target type and tag name; tagger and message may stay null.
            if (parser.targetId != null && parser.targetType != null && parser.tagName != null) {
                return new NoteKey(id, parser.targetType, parser.targetId, parser.tagger, parser.message);
            } else {
                throw new RefException("Invalid annotated tag '" + id + "'");
            }
        }
    }

    /**
     * Dispatches each header line to the state by its first byte until a blank line. Skipping that
     * line makes pos the first byte of the message, which is decoded with the encoding the headers
     * declared. When nothing follows the headers, the message is left as it was.
     */
    private static void parseHeaders(CommitState state, byte[] data, int pos, ObjectId id) throws CorruptObjectException, InvalidObjectIdException {
        while(pos < data.length) {
            byte c = data[pos];
            if (c == 10) {
                pos = RawParser.lineEnd(data, pos);
                break;
            }

            pos = state.parseHeader(c, data, pos, id);
        }

        if (pos < data.length) {
            state.message = RawParser.decode(state.encoding, data, pos, data.length);
        }
    }
}
