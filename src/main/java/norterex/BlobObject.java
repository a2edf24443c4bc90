/*
 * Represents a blob of known size whose bytes are held either in memory or behind a StreamSource.
 * readWith first runs the AccessGuard. It then gives the consumer a stream over the in-memory
 * array, or opens the source and wraps it in a buffered stream. The stream is closed once the
 * consumer returns, and any IOException becomes a RefException.
 */
package norterex;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class BlobObject extends GitObject {
    /**
     * Stored as passed in; the constructor does not compare it with content.length.
     */
    private final long size;
    @NotNull
    private final AccessGuard beforeRead;
    @Nullable
    private final byte[] content;
    @Nullable
    private StreamSource streamSource;

    public BlobObject(@NotNull ObjectId id, long size, @Nullable byte[] content, @Nullable StreamSource streamSource, @NotNull AccessGuard beforeRead) {
        super(id, GitObjectType.blob);
        // exactly one of content and streamSource is given
        Assertions.isTrue(content == null ^ streamSource == null);
        this.size = size;
        this.content = content;
        this.streamSource = streamSource;
        this.beforeRead = beforeRead;
    }

    public long getSize() {
        return this.size;
    }

    /**
     * Null when the blob is backed by a stream source, so callers that need the bytes in both
     * cases go through readWith.
     */
    public @Nullable byte[] getContent() {
        return this.content;
    }

    public Object readWith(ConsumeFunction consumer) throws GitException {
        // The guard runs before either branch, so it applies to in-memory content too.
        this.beforeRead.run();

        if (this.content != null) {
            try (InputStream stream = new ByteArrayInputStream(this.content)) {
                return consumer.consume(stream);
            } catch (IOException e) {
                throw new RefException(e);
            }
        } else {
            // content is null here, so the constructor's exclusive-or check means a stream source
            // is present.
            try (InputStream stream = Assertions.notNull(this.streamSource).openStream()) {
                return consumer.consume(Streams.bufferedStream(stream));
            } catch (IOException e) {
                throw new RefException(e);
            }
        }

    }
}
