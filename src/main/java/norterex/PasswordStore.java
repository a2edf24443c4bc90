package norterex;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.List;
import java.util.function.Consumer;

import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The file of the saved passwords: plain text, or protected by a master password. A protected file starts with the line
 * {@code encrypted:<salt>:<check>}, the check being the key derived from the master password (Base64).
 */
public final class PasswordStore {
	private static final Logger LOG = LoggerFactory.getLogger("norterex.passwords");
	private static final String ENCRYPTED = "encrypted:";

	private final Path file;

	public PasswordStore(@NotNull Path file) {
		this.file = file;
	}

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
		if (header == null) {
			callback.accept(null);
			return;
		}

		String message = "Enter the master password to access the saved passwords.";
		while (true) {
			final char[] password = request.ask(message);
			if (password == null) {
				callback.accept(null);
				return;
			}
			try {
				final byte[] salt = Base64.getDecoder().decode(header[0]);
				if (MessageDigest.isEqual(deriveKey(password, salt), Base64.getDecoder().decode(header[1]))) {
					callback.accept(password);
					return;
				}
			} catch (GeneralSecurityException e) {
				LOG.error("Failed to check the master password", e);
				callback.accept(null);
				return;
			}
			message = "The master password is wrong. Please try again.";
		}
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
		final String[] parts = lines.getFirst().substring(ENCRYPTED.length()).split(":");
		if (parts.length != 2) {
			throw new GeneralSecurityException("Invalid header of " + file);
		}
		return parts;
	}

	@NotNull
	private static byte[] deriveKey(@NotNull char[] password, @NotNull byte[] salt) throws GeneralSecurityException {
		final PBEKeySpec spec = new PBEKeySpec(password, salt, 65536, 256);
		return SecretKeyFactory.getInstance("PBKDF2WithHmacSHA256").generateSecret(spec).getEncoded();
	}
}
