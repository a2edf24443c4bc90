package norterex;

import java.io.IOException;
import java.io.InputStream;
import java.io.PipedOutputStream;

/**
 * Passes the output of a filter process into the pipe its content is read from; once the reader stopped, the rest of
 * the output is read and dropped so that the process can end.
 */
final class ProcessRedirect implements OutputStreamHandler {
    private final FilterPipe pipe;
    private final PipedOutputStream target;

    ProcessRedirect(FilterPipe pipe, PipedOutputStream target) {
        this.pipe = pipe;
        this.target = target;
    }

    @Override
    public void start() {
    }

    @Override
    public void handle(InputStream inputStream) throws IOException {
        final byte[] buffer = new byte[16 * 1024];
        try {
            int count;
            while ((count = inputStream.read(buffer)) >= 0) {
                if (pipe.stopped) {
                    continue;
                }
                try {
                    target.write(buffer, 0, count);
                } catch (IOException ex) {
                    // the reader has closed the pipe
                    pipe.stopped = true;
                }
            }
        } finally {
            Streams.closeQuietly(target);
        }
    }
}
