/*
 * Adapts a repository to an object stream source: sizes come from loading the whole object and
 * streams from the repository's blob stream, with GitException and RefException rethrown as
 * IOException.
 */
package norterex;

import java.io.IOException;

class RepositoryObjectSource implements ObjectStreamSource {
    final Repository2 repository;

    RepositoryObjectSource(Repository2 repository) {
        this.repository = repository;
    }

    @Override
    public long getSize(ObjectId oid, int hint) throws IOException {
        try {
            GitObject object = this.repository.objects.getObject(oid, null);
            // Blobs report their own size, byte-array objects the length of their data, and any
            // other result, null included, counts as 0.
            if (object instanceof BlobObject) {
                return ((BlobObject)object).getSize();
            } else {
                return !(object instanceof ByteArrayObject) ? 0L : (long)((ByteArrayObject)object).getData().length;
            }
        } catch (GitException e) {
            throw new IOException(e);
        }
    }

    @Override
    public ObjectStream openStream(ObjectId oid, int hint) throws IOException, MissingObjectException {
        try {
            return this.repository.openBlobStream(oid);
        } catch (MissingObjectException e) {
            throw e;
        } catch (RefException e) {
            throw new IOException(e);
        }
    }

    @Override
    public void close() {
    }
}
