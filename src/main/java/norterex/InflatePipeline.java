/*
 * Pairs one InflaterReader and one InflateSource with two reusable output sinks; each call starts
 * the reader on the sink matching the output type, then points that sink at the caller's array or
 * buffer.
 */
package norterex;

import java.nio.ByteBuffer;

class InflatePipeline {

    final InflaterReader pump;

    final InflateSource inflateSource;

    private final ByteArrayInflateBuffer byteSink;

    private final ByteBufferInflateBuffer bufferSink;

    public InflatePipeline(ByteSource source) {
        pump = new InflaterReader();
        inflateSource = new InflateSource(source);
        byteSink = new ByteArrayInflateBuffer();
        bufferSink = new ByteBufferInflateBuffer();
    }

    /**
     * The whole array, from 0 to its length, becomes the output target.
     */
    public void inflateBytes(byte[] output) {
        pump.begin(inflateSource, byteSink);
        byteSink.wrap(output, 0, output.length);
    }

    public void inflateBuffer(ByteBuffer output) {
        pump.begin(inflateSource, bufferSink);
        bufferSink.setBuffer(output);
    }
}
