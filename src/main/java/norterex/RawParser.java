package norterex;

import java.nio.ByteBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.Charset;
import java.nio.charset.CharsetDecoder;
import java.nio.charset.CodingErrorAction;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Date;

import org.jetbrains.annotations.NotNull;

public class RawParser {
	/**
	 * Indexed directly by byte value, so the size 103 covers up to 'f'. Negative bytes or bytes
	 * past 'f' throw ArrayIndexOutOfBoundsException.
	 */
	private static final byte[] hexValues = new byte[103];

	static {
		Arrays.fill(hexValues, (byte) -1);
		for (char i = '0'; i <= '9'; ++i) {
			hexValues[i] = (byte) (i - '0');
		}
		for (char i = 'a'; i <= 'f'; ++i) {
			hexValues[i] = (byte) (i - 'a' + 10);
		}
		for (char i = 'A'; i <= 'F'; ++i) {
			hexValues[i] = (byte) (i - 'A' + 10);
		}
	}

	/**
	 * Covers up to '9'. Any larger byte value falls outside the table.
	 */
	private static final byte[] decimalValues = new byte[58];

	static {
		Arrays.fill(decimalValues, (byte) -1);
		for (char i = '0'; i <= '9'; ++i) {
			decimalValues[i] = (byte) (i - '0');
		}
	}

	public static String decode(Charset charset, byte[] bytes, int start, int end) {
		try {
				return decodeWith(charset, bytes, start, end);
		}
		catch (CharacterCodingException e) {
			// Latin-1 maps every byte to a char, so this fallback cannot fail to decode.
			return decodeLatin1(bytes, start, end);
		}
	}

	/**
	 * Scan a buffer for the next line feed.
	 *
	 * @param bytes the buffer to scan.
	 * @param ptr position to begin scanning from.
	 * @return one past the next line feed, or the buffer length if there is none.
	 */
	public static int lineEnd(byte[] bytes, int ptr) {
		return findChar(bytes, ptr, '\n');
	}

	/**
	 * Returns one past the first c or LF, or bytes.length if neither is found.
	 */
	public static int findCharOrLf(byte[] bytes, int ptr, char c) {
		final int end = bytes.length;
		while (ptr < end) {
			final byte b = bytes[ptr++];
			if (b == c || b == '\n')
				return ptr;
		}
		return ptr;
	}

	public static int findChar(byte[] bytes, int ptr, char c) {
		final int end = bytes.length;
		while (ptr < end && bytes[ptr++] != c)
			;
		return ptr;
	}

	/**
	 * Checks bytes[ptr] itself first. It returns the index just before the nearest LF at or before
	 * ptr, or -1 if there is none.
	 */
	public static int previousLineEnd(byte[] bytes, int ptr) {
		if (ptr == bytes.length)
			ptr--;
		while (0 <= ptr && bytes[ptr--] != '\n')
			;
		return ptr;
	}

	public static int hexDigit(byte b) {
		b = hexValues[b];
		if (b < 0)
			throw new ArrayIndexOutOfBoundsException();
		return b;
	}

	public static int parseHexInt(byte[] bytes, int p) {
		// An invalid digit (-1) ORed in keeps r negative. Seven valid digits fill only 28 bits, so
		// a negative r after seven means an invalid digit. The eighth is checked on its own,
		// because "ffffffff" is legitimately -1.
		int r = hexValues[bytes[p]];
		r = (r << 4) | hexValues[bytes[p + 1]];
		r = (r << 4) | hexValues[bytes[p + 2]];
		r = (r << 4) | hexValues[bytes[p + 3]];
		r = (r << 4) | hexValues[bytes[p + 4]];
		r = (r << 4) | hexValues[bytes[p + 5]];
		r = (r << 4) | hexValues[bytes[p + 6]];
		byte last = hexValues[bytes[p + 7]];
		if (r < 0 || last < 0)
				throw new ArrayIndexOutOfBoundsException();
		return (r << 4) | last;
	}

	public static long parseHexLong(byte[] bytes, int p) {
		// The same check for 16 digits: fifteen valid digits fill 60 bits, and the last is checked
		// separately.
		long r = hexValues[bytes[p]];
		for (int i = 1; i < 16 - 1; ++i) {
			r = (r << 4) | hexValues[bytes[p + i]];
		}
		final long last = hexValues[bytes[p + 15]];
		if (r < 0 || last < 0)
			throw new ArrayIndexOutOfBoundsException();
		return (r << 4) | last;
	}

	public static byte[] fromHexString(String str) throws RefException {
		// Odd lengths are rejected. An empty string gives an empty array, and "0aff" gives {0x0a,
		// 0xff}.
		if (str.length() % 2 != 0) {
			throw new RefException("Invalid hex string '" + str + "'");
		}
		final byte[] data = new byte[str.length() / 2];
		for (int i = 0; i < data.length; i++) {
			final int digit1 = hexValue(str.charAt(i * 2));
			final int digit2 = hexValue(str.charAt(i * 2 + 1));
			if (digit1 < 0 || digit2 < 0) {
				throw new RefException("Invalid hex string '" + str + "'");
			}
			data[i] = (byte) ((digit1 << 4) | digit2);
		}
		return data;
	}

	public static PersonIdent parsePersonIdent(byte[] in, int nameB) {
		// emailB is one past the LF that ends this line.
		final int emailB = lineEnd(in, nameB);

		// Syntax is "Name <email> time tz".
		int nameE = findCharOrLf(in, nameB, '<');
		int emailE = findCharOrLf(in, nameE, '>');

		final String email;
		if (emailE < emailB) {
			email = decodeUtf8(in, nameE, emailE - 1);
		}
		else {
			email = "invalid";
		}

		final String name;
		if (nameE < emailB) {
			// nameE - 2 drops both '<' and the space before it.
			name = nameE >= nameB + 2 ? decodeUtf8(in, nameB, nameE - 2) : "";
		}
		else {
			// Without a '<' on this line, the rest of the line is taken as the name.
			name = decodeUtf8(in, nameB, emailB);
		}

		long when = 0;
		int tz = 0;
		// Without a '>' on this line, the email is "invalid" and the time and zone stay 0.
		if (emailE < emailB) {
			final ParseCursor ptr = new ParseCursor(emailE + 1);
			when = parseDecimalLong(in, ptr);
			tz = parseTimezone(in, ptr);
		}

		return new PersonIdent(name, email, new Date(when * 1000L), tz);
	}

	/**
	 * Match a prefix of a string at the given offset.
	 *
	 * @return new buffer pointer or -1
	 */
	public static int matchPrefix(byte[] buffer, int ptr, byte[] str) {
		// An empty str matches and returns ptr unchanged.
		if (ptr + str.length > buffer.length)
			return -1;
		for (final byte aByte : str) {
			if (buffer[ptr] != aByte)
				return -1;
			++ptr;
		}
		return ptr;
	}

	/**
	 * lastC is the byte required right after the type name. On a mismatch the cursor stays past
	 * the bytes already read.
	 */
	public static GitObjectType parseObjectType(byte[] bytes, byte lastC, ParseCursor ptr, ObjectId id) throws CorruptObjectException {
		switch (bytes[ptr.next()]) {
		case 'b':
			if (bytes[ptr.next()] == 'l' && bytes[ptr.next()] == 'o'
					&& bytes[ptr.next()] == 'b' && bytes[ptr.next()] == lastC) {
				return GitObjectType.blob;
			}
			break;
		case 't':
			switch (bytes[ptr.next()]) {
			case 'r':
				if (bytes[ptr.next()] == 'e' && bytes[ptr.next()] == 'e'
						&& bytes[ptr.next()] == lastC) {
					return GitObjectType.tree;
				}
				break;
			case 'a':
				if (bytes[ptr.next()] == 'g' && bytes[ptr.next()] == lastC) {
					return GitObjectType.tag;
				}
				break;
			}
			break;
		case 'c':
			if (bytes[ptr.next()] == 'o' && bytes[ptr.next()] == 'm'
					&& bytes[ptr.next()] == 'm' && bytes[ptr.next()] == 'i'
					&& bytes[ptr.next()] == 't' && bytes[ptr.next()] == lastC) {
				return GitObjectType.commit;
			}
			break;
		}
		throw invalidType(id);
	}

	/**
	 * Parse a commit or tag header field, returning its value.
	 * <p>
	 * Scanning starts from pos until the first LF, but excluding LFs which
	 * have a space immediately following them.
	 *
	 * @param b
	 *            buffer to scan.
	 * @param pos
	 *            position within buffer to start looking for end of header.
	 * @return position of the first LF ending the field, taking multiple lines
	 *         into account. If there is no LF, b.length - 1 is returned.
	 */
	public static int findHeaderEnd(byte[] b, int pos) {
		final int len = b.length;

		while (pos < len) {
			final byte c = b[pos++];
			if (c == '\n') {
				if (pos == len) {
					// Unlikely, but if we end with \n return the position
					// of that byte. Caller can test (ret - 1) to see if
					// the last byte was really an LF.
					//
					return pos - 1;
				}
				if (b[pos] != ' ') {
					// Not a space extension, field has ended.
					return pos - 1;
				}
			}
		}

		// No LF anywhere? We have an unterminated field.
		//
		return pos - 1;
	}

	/**
	 * Parse a base-10 numeric from the field.
	 * <p>
	 * Positions the cursor immediately at the following byte. Leading spaces
	 * and a sign are accepted; values outside the int range yield 0.
	 *
	 * @param bytes
	 *            buffer to scan.
	 * @param ptr
	 *            position within the buffer to begin scanning from.
	 * @return the parsed value.
	 */
	public static int parseDecimalInt(byte[] bytes, ParseCursor ptr) {
		long s = parseDecimalLong(bytes, ptr);
		if (s < Integer.MIN_VALUE || s > Integer.MAX_VALUE)
			return 0;
		return (int) s;
	}

	public static String decodeUtf8(byte[] buffer, int start, int end) {
		return decode(StandardCharsets.UTF_8, buffer, start, end);
	}

	/**
	 * Skips leading spaces, then accepts one sign. The cursor ends on the first non-digit byte,
	 * and with no digits the result is 0.
	 */
	static long parseDecimalLong(byte[] bytes, ParseCursor ptr) {
		long r = 0;
		int sign = 0;
		try {
			final int end = bytes.length;
			while (ptr.position < end && bytes[ptr.position] == ' ') {
				ptr.position++;
			}
			if (ptr.position >= end) {
				return 0;
			}
			switch (bytes[ptr.position]) {
			case '-':
				sign = -1;
				ptr.position++;
				break;
			case '+':
				ptr.position++;
				break;
			}

			while (ptr.position < end) {
				final byte v = decimalValues[bytes[ptr.position]];
				if (v < 0) {
					break;
				}
				r = r * 10 + v;
				ptr.position++;
			}
		}
		catch (ArrayIndexOutOfBoundsException e) {
			// a byte outside the digit table ends the number
		}
		return sign < 0 ? -r : r;
	}

	private static int hexValue(char c) {
		if (c >= '0' && c <= '9') {
			return c - '0';
		}
		if (c >= 'a' && c <= 'f') {
			return c - 'a' + 10;
		}
		if (c >= 'A' && c <= 'F') {
			return c - 'A' + 10;
		}
		return -1;
	}

	private static String decodeLatin1(byte[] bytes, int start, int end) {
		final StringBuilder buf = new StringBuilder(end - start);
		int current = start;
		while (current < end) {
			buf.append((char) (bytes[current] & 0xFF));
			current++;
		}
		return buf.toString();
	}

	private static int parseTimezone(byte[] bytes, ParseCursor ptr) {
		final int tzMagnitude = parseDecimalInt(bytes, ptr);
		// Truncating division keeps the sign on both parts, so -0130 gives -1 * 60 + -30 = -90.
		final int minutes = tzMagnitude % 100;
		final int hours = tzMagnitude / 100;
		return hours * 60 + minutes;
	}

	private static String decodeWith(Charset charset, byte[] buffer, int start, int end) throws CharacterCodingException {
		final ByteBuffer b;
		try {
			// Throws when start or end falls outside the buffer, or when end < start.
			b = ByteBuffer.wrap(buffer, start, end - start);
		}
		catch (IndexOutOfBoundsException e) {
			throw new ClosedException("charset=" + charset.name(),
					"charset=" + charset.name() + "\n" +
					"start=" + start + "\n" +
					"end=" + end + "\n" +
					"buffer=" + StringUtil.bytesToString(buffer, false, true),e);
		}
		b.mark();
		try {
			// UTF-8 is tried first, whatever charset was asked for.
			return decodeStrict(b, StandardCharsets.UTF_8);
		}
		catch (CharacterCodingException e) {
			// A failed decode moves the buffer position, so reset() restores the mark before the
			// next attempt.
			b.reset();
		}
		if (!charset.equals(StandardCharsets.UTF_8)) {
			try {
				return decodeStrict(b, charset);
			}
			catch (CharacterCodingException e) {
				b.reset();
			}
		}

		// The last attempt uses the platform default, skipped when it is the same as one already
		// tried.
		final Charset defcs = Charset.defaultCharset();
		if (!defcs.equals(charset) && !defcs.equals(StandardCharsets.UTF_8)) {
			try {
				return decodeStrict(b, defcs);
			}
			catch (CharacterCodingException e) {
				b.reset();
			}
		}

		throw new CharacterCodingException();
	}

	private static String decodeStrict(ByteBuffer b, Charset charset) throws CharacterCodingException {
		final CharsetDecoder d = charset.newDecoder();
		// REPORT makes bad input throw instead of producing replacement characters. This is what
		// lets the fallback chain above work.
		d.onMalformedInput(CodingErrorAction.REPORT);
		d.onUnmappableCharacter(CodingErrorAction.REPORT);
		return d.decode(b).toString();
	}

	@NotNull
	private static CorruptObjectException invalidType(ObjectId id) {
		return new CorruptObjectException(id, "Invalid object type");
	}
}
