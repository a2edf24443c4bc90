/*
 * Parses the header lines of a tag object, recording the target id, target type, tag name and
 * tagger, and hands every other line to CommitBodyParser. One ParseCursor is reused to carry
 * positions through RawParser.parseObjectType. setObject clears the recorded fields so that a
 * reused parser does not carry values from one object into the next.
 */
package norterex;

import java.nio.charset.StandardCharsets;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class TagObject extends CommitBodyParser {
    private final ParseCursor cursor = new ParseCursor();
    @Nullable
    ObjectId targetId;
    @Nullable
    GitObjectType targetType;
    @Nullable
    String tagName;
    @Nullable
    PersonIdent tagger;
    @NotNull
    private final ObjectIdFactory idFactory;

    public TagObject(@NotNull Mapper mapper, @NotNull ObjectIdFactory idFactory, @NotNull RawBuffer raw) {
        super(mapper, raw);
        this.idFactory = idFactory;
    }

    @Override
    public int parseHeader(byte c, byte[] data, int start, ObjectId defaultAuthorId) throws CorruptObjectException, InvalidObjectIdException {
        int p;
        // 'o' may start the "object" line
        if (c == 111) {
            p = RawParser.matchPrefix(data, start, CommitParser.OBJECT_PREFIX);
            if (p >= 0) {
                // The id is read strictly from the bytes right after the prefix.
                this.targetId = this.idFactory.fromRawStrict(data, p);
                return RawParser.lineEnd(data, p);
            }
        }

        // 't' may start the "type", "tag" or "tagger" line
        if (c == 116) {
            p = RawParser.matchPrefix(data, start, CommitParser.TYPE_PREFIX);
            if (p >= 0) {
                this.cursor.position = p;
                // The cursor is set to the value start, and the parser moves it forward. Its new
                // position becomes the return value.
                this.targetType = RawParser.parseObjectType(data, (byte)10, this.cursor, this.idFactory.getEmptyTree());
                return this.cursor.position;
            }

            p = RawParser.matchPrefix(data, start, CommitParser.TAG_PREFIX);
            if (p >= 0) {
                int e = RawParser.lineEnd(data, p);
                // The name is decoded from p up to e - 1, which is one byte short of the returned
                // position.
                this.tagName = RawParser.decode(StandardCharsets.UTF_8, data, p, e - 1);
                return e;
            }

            p = RawParser.matchPrefix(data, start, CommitParser.TAGGER_PREFIX);
            if (p >= 0) {
                this.tagger = this.mapPerson(data, p);
                return RawParser.lineEnd(data, p);
            }
        }

        // Lines matching none of the tag prefixes, including ones that start with 'o' or 't', are
        // handled by the superclass.
        return super.parseHeader(c, data, start, defaultAuthorId);
    }

    @Override
    protected void setObject(@NotNull GitObject u) {
        // The superclass handles its own state first, and then the tag fields are cleared.
        super.setObject(u);
        this.tagger = null;
        this.tagName = null;
        this.targetType = null;
        this.targetId = null;
    }
}
