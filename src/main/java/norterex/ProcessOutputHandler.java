/*
 * Turns raw block records into calls on a ReftableLogVisitor, decoding names and text as UTF-8 and
 * object ids through the decoder, and passes the file path with every call. A record is forwarded
 * only when matchesPrefix accepts its name for the filter given to startWith. The listener is null
 * until startWith runs, so startWith has to come before any record that matches.
 */
package norterex;

import java.nio.charset.StandardCharsets;
import java.nio.file.Path;

import org.jetbrains.annotations.NotNull;

class ProcessOutputHandler extends BaseRefReader implements RawBlockVisitor {
    private final Path filePath;
    @NotNull
    private final ObjectIdFactory decoder;
    private ReftableLogVisitor listener;

    public ProcessOutputHandler(Path filePath, @NotNull ObjectIdFactory decoder) {
        this.filePath = filePath;
        this.decoder = decoder;
    }

    @Override
    public void begin(@NotNull RefHeader header) {
    }

    @Override
    public void end() {
    }

    @Override
    public void visitBlock(@NotNull byte[] filter, int paths, long pathDigest, int bufferType, int bufferLength) {
        if (matchesPrefix(filter, paths)) {
            listener.visitFile(
                    pathDigest,
                    new String(filter, 0, paths, StandardCharsets.UTF_8),
                    filePath
            );
        }
    }

    @Override
    public void visitFullRecord(@NotNull byte[] filter, int paths, byte[] source,
                                byte[] target, @NotNull byte[] someData, int someSize, @NotNull byte[] moreData,
                                int moreSize, long refIndex, int oldPathBase, @NotNull byte[] pathPrefix,
                                int pathPrefixSize, long pathSize, int time,
                                int countA) {
        if (matchesPrefix(filter, paths)) {
            listener.visitRefValue(
                    pathSize, new String(filter, 0, paths, StandardCharsets.UTF_8),
                    decoder.fromRaw(source),
                    decoder.fromRaw(target),
                    new String(someData, 0, someSize, StandardCharsets.UTF_8),
                    new String(moreData, 0, moreSize, StandardCharsets.UTF_8),
                    refIndex,
                    oldPathBase, new String(pathPrefix, 0, pathPrefixSize, StandardCharsets.UTF_8),
                    filePath
            );
        }
    }

    /**
     * Hands the filter and limit to startRecord before installing the visitor that matching
     * records are sent to.
     */
    public void startWith(@NotNull byte[] filter, @NotNull ReftableLogVisitor visitor, int limit) {
        startRecord(filter, limit);
        this.listener = visitor;
    }
}
