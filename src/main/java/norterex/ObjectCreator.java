/*
 * Turns object content into GitObject instances that carry a given AccessGuard. Commits, trees and
 * tags become ByteArrayObject holding the full bytes. Blobs become BlobObject, either around a
 * byte array or around a StreamSource, so that their content is not loaded up front.
 */
package norterex;

import java.io.IOException;
import java.io.InputStream;

class ObjectCreator {
    private final int type;
    private final AccessGuard action;

    public static int checkedSize(long size, ObjectId id) throws IOException {
        // Only sizes below Integer.MAX_VALUE pass. For example, 3000000000 throws an IOException
        // naming the id, and exactly 2147483647 is rejected as well.
        if (size < 2147483647L) {
            return (int) size;
        }

        throw new IOException(
            "Object '" + id.name() + "' is too large to be processed (" + "size=" + size + ")");
    }

    public ObjectCreator(int type, AccessGuard action) {
        this.type = type;
        this.action = action;
    }

    public int getType() {
        return type;
    }

    public GitObject createObject(ObjectId id, GitObjectType type, byte[] data) {
        if (type == GitObjectType.commit) {
            return new ByteArrayObject(id, GitObjectType.commit, data);
        } else if (type == GitObjectType.tree) {
            return new ByteArrayObject(id, GitObjectType.tree, data);
        } else if (type == GitObjectType.tag) {
            return new ByteArrayObject(id, GitObjectType.tag, data);
        } else if (type == GitObjectType.blob) {
            return new BlobObject(id, data.length, data, null, action);
        }

        // Any type other than the four handled above ends here with GitRuntimeException.
        throw new GitRuntimeException();
    }

    public GitObject createObjectFromStream(
        ObjectId id, GitObjectType type, StreamSource source, long declaredSize
    ) throws IOException {
        // Blobs stay streamed; other object types are read fully into memory
        if (type == GitObjectType.blob) {
            return new BlobObject(id, declaredSize, null, source, action);
        } else if (declaredSize >= 2147483647L) {
            // Same limit as checkedSize, because non-blob content is read into one byte array.
            throw new IOException("Can't create non-blob object larger than Integer.MAX-VALUE");
        }

        byte[] data;

        try (InputStream in = source.openStream()) {
            data = Streams.readAll(in);
        }

        return createObject(id, type, data);
    }
}
