package norterex;

import java.io.IOException;
import java.io.PipedInputStream;

/**
 * The reading end of a {@link FilterPipe}; closing it tells the pipe that no more output is wanted.
 */
final class FilterPipeInputStream extends PipedInputStream {
    private final FilterPipe pipe;

    FilterPipeInputStream(FilterPipe pipe, int pipeSize) {
        super(pipeSize);
        this.pipe = pipe;
    }

    @Override
    public void close() throws IOException {
        pipe.stopped = true;
        super.close();
    }
}
