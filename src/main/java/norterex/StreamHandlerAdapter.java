package norterex;

import java.io.IOException;

import org.jetbrains.annotations.NotNull;

/**
 * Reads the content that a {@link StreamMapper} provides; the reverse of {@link StreamMapperAdapter}.
 */
class StreamHandlerAdapter implements IoStreamHandler {
    final StreamMapper mapper;

    StreamHandlerAdapter(StreamMapper mapper) {
        this.mapper = mapper;
    }

    @Override
    public Object read(@NotNull IoStreamFunction reader) throws IOException {
        try {
            return mapper.apply(StreamMapper.fromConsumer(reader));
        } catch (GitException ex) {
            throw new IOException(ex.getMessage(), ex);
        } catch (RefException ex) {
            // the reader's own I/O error, wrapped by fromConsumer
            if (ex.getCause() instanceof IOException io) {
                throw io;
            }
            throw ex;
        }
    }
}
