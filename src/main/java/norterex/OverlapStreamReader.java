/*
 * Parses a process's output stream into a DiffOutcome, which combines a diff-stat summary with the
 * unified patches that follow it. The stream is read through a size-limited line buffer. The
 * result and any failure are passed back through three AtomicReference holders from the caller, so
 * the caller can read them after handle returns or throws.
 */
package norterex;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

class OverlapStreamReader implements OutputStreamHandler {
	final AtomicReference<DiffOutcome> result;
	final AtomicReference<PatchParseException> error;
	final AtomicReference<IOException> ioError;

	OverlapStreamReader(
			OverlapManager owner,
			AtomicReference<DiffOutcome> result,
			AtomicReference<PatchParseException> error,
			AtomicReference<IOException> ioError
	) {
		this.result = result;
		this.error = error;
		this.ioError = ioError;
	}

	@Override
	public void start() {
	}

	@Override
	public void handle(InputStream inputStream) throws IOException {
		try {
			UnifiedPatchParser patchParser = new UnifiedPatchParser(true);
			// Reading stops at the configured maximum diff size.
			LimitedInputStream limitedStream = new LimitedInputStream(inputStream, OverlapManager.maxDiffSizeProp.getValue());
			LineSource buffered = new LineSource(InputBuffers.wrap(limitedStream), false, 131072, false);
			// The summary and the patches are read in turn from the same buffered line source.
			DiffStatSummary summary = RawDiffStatParser.parse(buffered);
			CountingLineReader count = new CountingLineReader(buffered);
			LineReader reader = new LineReader(count);
			List<FilePatchInfo> parsedPatches = patchParser.parseAll(reader);
			this.result.set(DiffOutcome.of(summary, parsedPatches));
		} catch (PatchParseException patchErr) {
			this.error.set(patchErr);
			// Each failure is stored and then rethrown, so the caller gets both the exception and
			// the stored value.
			throw patchErr;
		} catch (IOException ioErr) {
			this.ioError.set(ioErr);
			throw ioErr;
		} finally {
			// The input stream is closed whether parsing succeeds or fails.
			Streams.closeQuietly((Closeable) inputStream);
		}

	}
}
