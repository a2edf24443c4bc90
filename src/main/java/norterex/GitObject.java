/*
 * Base type for stored objects, holding the id and type fixed at construction. computeId derives
 * an id by hashing a header made from the type and the content length, followed by the content
 * itself, using the digest and id conversion that the given ObjectIdFactory supplies.
 */
package norterex;

import java.security.MessageDigest;

import org.jetbrains.annotations.NotNull;

public abstract class GitObject {
    @NotNull
    private final ObjectId id;
    @NotNull
    private final GitObjectType type;

    @NotNull
    public static ObjectId computeId(@NotNull GitObjectType type, byte[] data, @NotNull ObjectIdFactory idFactory) {
        MessageDigest d = createDigest(type, data.length, idFactory);
        d.update(data);
        ObjectId r = idFactory.fromRawNonNull(d.digest());
        return r;
    }

    protected GitObject(@NotNull ObjectId id, @NotNull GitObjectType type) {
        this.id = id;
        this.type = type;
    }

    @NotNull
    public final ObjectId getId() {
        return this.id;
    }

    @NotNull
    public final GitObjectType getType() {
        return this.type;
    }

    // Digest primed with the object header "<type> <size>\0".
    @NotNull
    private static MessageDigest createDigest(@NotNull GitObjectType type, long size, @NotNull ObjectIdFactory idFactory) {
        MessageDigest r = idFactory.newDigest();
        // type.name() is written as ASCII, so the header spelling follows the GitObjectType
        // constant names.
        r.update(BigEndianBytes.toAsciiBytes(type.name()));
        r.update((byte)32);
        r.update(BigEndianBytes.toAsciiBytes(Long.toString(size)));
        r.update((byte)0);
        return r;
    }
}
