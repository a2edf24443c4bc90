package norterex;

import java.io.IOException;

/**
 * Gives the size and the content of objects; {@code hint} is the type code the caller expects.
 */
interface ObjectStreamSource extends AutoCloseable {
    long getSize(ObjectId oid, int hint) throws IOException;

    ObjectStream openStream(ObjectId oid, int hint) throws IOException, MissingObjectException;

    /**
     * Overrides close without a checked exception, so try-with-resources needs no catch.
     */
    @Override
    void close();
}
