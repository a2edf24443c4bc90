/*
 * Reads a blob's content as an InputStream that runs the repository's thread guard before every
 * read. The content is taken up front, while the stream is built: from memory when the blob holds
 * it, otherwise by reading the whole stream through readWith. Reads then work on a byte array.
 */
package norterex;

import java.io.ByteArrayInputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.jetbrains.annotations.NotNull;

/**
 * The content of a blob, read as a stream.
 */
public class ObjectStream extends FilterInputStream {
    @NotNull
    private final Repository2 repository;
    private final long size;

    public ObjectStream(@NotNull Repository2 repository, @NotNull BlobObject blob) {
        super(open(blob));
        this.repository = repository;
        this.size = blob.getSize();
    }

    public long getSize() {
        return size;
    }

    @Override
    public int read() throws IOException {
        // Both single-byte and array reads go through the guard first.
        repository.getThreadGuard().run();
        return super.read();
    }

    @Override
    public int read(byte[] b, int off, int len) throws IOException {
        repository.getThreadGuard().run();
        return super.read(b, off, len);
    }

    // a streamed blob is read in full here: its stream is only reachable through readWith
    @NotNull
    private static InputStream open(@NotNull BlobObject blob) {
        final byte[] content = blob.getContent();
        if (content != null) {
            return new ByteArrayInputStream(content);
        }
        try {
            // The result of readWith is cast to byte[], since the callback returns what
            // readAllBytes gave.
            return new ByteArrayInputStream((byte[]) blob.readWith(in -> {
                try {
                    return in.readAllBytes();
                } catch (IOException e) {
                    // The lambda can't throw IOException, so it is wrapped here and, below,
                    // wrapped again in RefException, which open throws without declaring it.
                    throw new GitException(e);
                }
            }));
        } catch (GitException e) {
            throw new RefException(e);
        }
    }
}
