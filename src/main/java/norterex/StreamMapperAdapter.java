package norterex;

import java.io.IOException;

import org.jetbrains.annotations.NotNull;

/**
 * Lets an IoStreamHandler act as a StreamMapper by translating exceptions on both sides of the
 * handler call.
 */
class StreamMapperAdapter implements StreamMapper {
    final IoStreamHandler handler;

    StreamMapperAdapter(IoStreamHandler h) {
        this.handler = h;
    }

    @Override
    public Object apply(@NotNull ConsumeFunction param) throws RefException {
        try {
            // A GitException from param crosses the IO-based handler as an IOException with the
            // original as its cause. If it escapes the handler, the catch below wraps it in
            // RefException.
            return handler.handle(stream -> {
                try {
                    return param.consume(stream);
                } catch(GitException ex) {
                    throw new IOException(ex.getMessage(), ex);
                }
            });
        } catch(IOException ex) {
            throw new RefException(ex);
        }
    }
}
