/*
 * Keeps string key/value entries in a file, each written as Base64(key):Base64(value), either in
 * the clear or as one AES-GCM line below an encrypted: header. requestMasterPassword checks a
 * typed password against the header's PBKDF2 check value. readEntries and writeEntries then need
 * that same password to derive the data key. Every public method rereads the header from disk, so
 * protection depends only on the file's current first line. writeEntries keeps a header that is
 * there and never adds one.
 */
package norterex;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The file of the saved passwords: plain text, or protected by a master password. A protected file starts with the line
 * {@code encrypted:<salt>:<check>}, the check being the key derived from the master password (Base64).
 */
public final class PasswordStore {
	private static final Logger LOG = LoggerFactory.getLogger("norterex.passwords");
	/**
	 * The header is split on ':' after this prefix, so salt and check must hold no colon, which
	 * Base64 text never does.
	 */
	private static final String ENCRYPTED = "encrypted:";

	private final Path file;

	public PasswordStore(@NotNull Path file) {
		this.file = file;
	}

	/**
	 * A missing or empty file, or one whose first line lacks the prefix, counts as plain. A
	 * malformed header throws instead.
	 */
	public boolean isPlainTextStore() throws IOException, GeneralSecurityException {
		return readHeader() == null;
	}

	/** Asks for the master password until it fits or the user cancels; the callback gets it, or null. */
	public void requestMasterPassword(@NotNull PasswordRequest request, @NotNull Consumer<char[]> callback) {
		final String[] header;
		try {
			header = readHeader();
		} catch (IOException | GeneralSecurityException e) {
			LOG.error("Failed to read " + file, e);
			callback.accept(null);
			return;
		}
		// A plain or missing file needs no password, so the callback gets null without a prompt.
		if (header == null) {
			callback.accept(null);
			return;
		}

		String message = "Enter the master password to access the saved passwords.";
		while (true) {
			// ask returns null on Cancel, which ends the loop.
			final char[] password = request.ask(message);
			if (password == null) {
				callback.accept(null);
				return;
			}
			try {
				final byte[] salt = Base64.getDecoder().decode(header[0]);
				// A password fits when PBKDF2 of it with the stored salt equals the check bytes.
				// MessageDigest.isEqual compares them in constant time.
				if (MessageDigest.isEqual(deriveKey(password, salt), Base64.getDecoder().decode(header[1]))) {
					callback.accept(password);
					return;
				}
			} catch (GeneralSecurityException e) {
				LOG.error("Failed to check the master password", e);
				callback.accept(null);
				return;
			}
			// The loop repeats with this message until the password fits or the user cancels.
			message = "The master password is wrong. Please try again.";
		}
	}

	/**
	 * The saved entries, one {@code key:value} line each (both Base64). A protected file keeps these lines in one
	 * encrypted line below the header, which the master password decrypts.
	 */
	@NotNull
	public Map<String, String> readEntries(@Nullable char[] masterPassword) throws IOException, GeneralSecurityException {
		// A LinkedHashMap keeps the entries in file order.
		final Map<String, String> entries = new LinkedHashMap<>();
		// A missing file yields an empty map without asking for a password.
		if (!Files.isRegularFile(file)) {
			return entries;
		}
		List<String> lines = Files.readAllLines(file, StandardCharsets.UTF_8);
		final String[] header = readHeader();
		if (header != null) {
			if (masterPassword == null) {
				throw new GeneralSecurityException("The master password is required for " + file);
			}
			// A header without a data line means there are no entries yet.
			if (lines.size() < 2) {
				return entries;
			}
			// The data line holds the 12-byte GCM nonce, then the ciphertext with its tag. A wrong
			// password or altered data fails with an AEADBadTagException.
			final byte[] data = Base64.getDecoder().decode(lines.get(1));
			final Cipher cipher = createCipher(Cipher.DECRYPT_MODE, masterPassword, Base64.getDecoder().decode(header[0]), Arrays.copyOf(data, 12));
			// The decrypted text then goes through the same line parsing as a plain file.
			lines = new String(cipher.doFinal(data, 12, data.length - 12), StandardCharsets.UTF_8).lines().toList();
		}
		final Base64.Decoder decoder = Base64.getDecoder();
		for (String line : lines) {
			final int colon = line.indexOf(':');
			// Lines without a colon, or starting with one, are skipped. For example, "YQ==:Yg=="
			// gives key "a" and value "b".
			if (colon > 0) {
				entries.put(new String(decoder.decode(line.substring(0, colon)), StandardCharsets.UTF_8),
					new String(decoder.decode(line.substring(colon + 1)), StandardCharsets.UTF_8));
			}
		}
		return entries;
	}

	/** Writes the entries, encrypted by the master password if the file is protected. */
	public void writeEntries(@NotNull Map<String, String> entries, @Nullable char[] masterPassword) throws IOException, GeneralSecurityException {
		final Base64.Encoder encoder = Base64.getEncoder();
		final StringBuilder text = new StringBuilder();
		for (Map.Entry<String, String> entry : entries.entrySet()) {
			// Because both sides are Base64, keys and values may contain colons or line breaks.
			text.append(encoder.encodeToString(entry.getKey().getBytes(StandardCharsets.UTF_8))).append(':')
				.append(encoder.encodeToString(entry.getValue().getBytes(StandardCharsets.UTF_8))).append('\n');
		}
		final String[] header = readHeader();
		final List<String> lines = new ArrayList<>();
		if (header == null) {
			// The whole plain text becomes one list element. It already ends with a newline when
			// there are entries.
			lines.add(text.toString());
		} else {
			if (masterPassword == null) {
				throw new GeneralSecurityException("The master password is required for " + file);
			}
			// A fresh random nonce is drawn on every write, because GCM must not reuse a nonce
			// under the same key.
			final byte[] iv = new byte[12];
			new SecureRandom().nextBytes(iv);
			final Cipher cipher = createCipher(Cipher.ENCRYPT_MODE, masterPassword, Base64.getDecoder().decode(header[0]), iv);
			final byte[] encrypted = cipher.doFinal(text.toString().getBytes(StandardCharsets.UTF_8));
			// The nonce goes first, followed by the ciphertext, matching the split at offset 12 in
			// readEntries.
			final byte[] data = Arrays.copyOf(iv, iv.length + encrypted.length);
			System.arraycopy(encrypted, 0, data, iv.length, encrypted.length);
			// The header is kept unchanged, so the same password still fits.
			lines.add(ENCRYPTED + header[0] + ":" + header[1]);
			lines.add(encoder.encodeToString(data));
		}
		// toAbsolutePath makes getParent non-null for a bare file name.
		Files.createDirectories(file.toAbsolutePath().getParent());
		Files.writeString(file, String.join("\n", lines), StandardCharsets.UTF_8);
	}

	// the data key differs from the check in the header, which is derived from the plain salt
	@NotNull
	private static Cipher createCipher(int mode, @NotNull char[] password, @NotNull byte[] salt, @NotNull byte[] iv) throws GeneralSecurityException {
		// A salt of n bytes becomes n+1 bytes ending in 1, so PBKDF2 yields a key that differs
		// from the check.
		final byte[] dataSalt = Arrays.copyOf(salt, salt.length + 1);
		dataSalt[salt.length] = 1;
		final Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
		cipher.init(mode, new SecretKeySpec(deriveKey(password, dataSalt), "AES"), new GCMParameterSpec(128, iv));
		return cipher;
	}

	// salt and check of a protected file, null for a plain one
	@Nullable
	private String[] readHeader() throws IOException, GeneralSecurityException {
		if (!Files.isRegularFile(file)) {
			return null;
		}
		final List<String> lines = Files.readAllLines(file, StandardCharsets.UTF_8);
		if (lines.isEmpty() || !lines.getFirst().startsWith(ENCRYPTED)) {
			return null;
		}
		// split drops trailing empty strings, so "encrypted:abc:" gives one part and is rejected.
		final String[] parts = lines.getFirst().substring(ENCRYPTED.length()).split(":");
		if (parts.length != 2) {
			throw new GeneralSecurityException("Invalid header of " + file);
		}
		return parts;
	}

	@NotNull
	private static byte[] deriveKey(@NotNull char[] password, @NotNull byte[] salt) throws GeneralSecurityException {
		// 65536 rounds of PBKDF2-HMAC-SHA256 give a 256-bit result, used as both the AES-256 key
		// and the check.
		final PBEKeySpec spec = new PBEKeySpec(password, salt, 65536, 256);
		return SecretKeyFactory.getInstance("PBKDF2WithHmacSHA256").generateSecret(spec).getEncoded();
	}
}
