/*
 * Memory block backed by a direct ByteBuffer whose capacity is its size; pipeTo hands the whole
 * buffer to a pipeline as output, and release passes it to BufferCleaner.clean.
 */
package norterex;

import java.nio.ByteBuffer;

class DirectBlock implements MemoryBlock {

    ByteBuffer buffer;

    public DirectBlock(int size) {
        buffer = ByteBuffer.allocateDirect(size);
    }

    @Override
    public int size() {
        return buffer.capacity();
    }

    @Override
    public void pipeTo(InflatePipeline pipeline) {
        pipeline.inflateBuffer(buffer);
    }

    @Override
    public void release() {
        BufferCleaner.clean(buffer);
    }
}
