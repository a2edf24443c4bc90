/*
 * Adapts ref-record callbacks to a RefEntryListener. Names are decoded as UTF-8, raw ids become
 * ObjectIds through the given factory, and every forwarded entry is tagged with the path given at
 * construction. init must run before any visit, because it sets the base reader's prefix and the
 * listener, which stays null until then. Calling init again lets one instance be reused.
 */
package norterex;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;

import org.jetbrains.annotations.NotNull;

// Forwards the ref records whose names match the prefix to the listener

class RecordForwarder extends BaseRefReader implements RefRecordVisitor
{
	/**
	 * Reported as the source path of every entry this instance forwards.
	 */
	private final Path begin;
	private final @NotNull ObjectIdFactory format;
	private RefEntryListener listener;

	public RecordForwarder(final @NotNull Path begin, final @NotNull ObjectIdFactory format) {
		super();
		this.begin = begin;
		this.format = format;
	}
	
	@Override
	public void begin(@NotNull RefHeader refHeader) {
	}

	@Override
	public void end() {
	}

	@Override
	public void visitSymRef(@NotNull byte[] refName, int refNameLength, @NotNull byte[] target, int targetOffset, int targetLength) throws IOException {
		if (matchesPrefix(refName, refNameLength))
			listener.putSymRef(new String(refName, 0, refNameLength, StandardCharsets.UTF_8), new String(target, StandardCharsets.UTF_8), begin);
	}

	@Override
	public void visitRef(@NotNull byte[] refName, final int refNameLength, @NotNull byte[] value, byte[] peeledValue, int idOffset, int blockSize) throws IOException {
		if (matchesPrefix(refName, refNameLength)) {
			final String name_ = new String(refName, 0, refNameLength, StandardCharsets.UTF_8);
			final ObjectId oid = format.fromRawNonNull(value);
			// A record without a peeled value is forwarded with a null peeled id.
			final ObjectId oid2 = peeledValue != null ? format.fromRawNonNull(peeledValue) : null;
			listener.putRef(name_, oid, oid2, begin);
		}
	}

	@Override
	public void skipBlock(@NotNull byte[] header, int offset, int blockSize, int len) {
		if (matchesPrefix(header, offset)) return;
	}

	/**
	 * Must precede visiting; pos is passed through to the base reader's setPrefix together with
	 * the prefix.
	 */
	public void init(final @NotNull byte[] prefix, @NotNull RefEntryListener listener, int pos) {
		setPrefix(prefix, pos);
		this.listener = listener;
	}
}
