/*
 * Hands a sink an output stream for one AI log. Without a log directory, the sink gets a no-op
 * output. Otherwise a new temp file is created under the path from logDirectory.e(), with a prefix
 * of "ai-", a yyyyMMddHHmmssSSS timestamp and the session tag, and a ".log" suffix. The stream is
 * closed once the sink returns, and I/O exceptions propagate undeclared.
 */
package norterex;

import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;

import lombok.SneakyThrows;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class AiLogWriter {

	private static final DateTimeFormatter TIMESTAMP_FORMAT = DateTimeFormatter.ofPattern("yyyyMMddHHmmssSSS");

	@Nullable
	private final LicenseInfo logDirectory;
	@NotNull
	private final String sessionTag;

	public AiLogWriter(@Nullable LicenseInfo logDirectory, @NotNull String sessionTag) {
		this.logDirectory = logDirectory;
		this.sessionTag = sessionTag;
	}

	@SneakyThrows
	public void writeLog(TokenSink<OutputStream> sink) {
		if (logDirectory == null) {
			sink.accept(NoOpLogOutput.INSTANCE);
			return;
		}

		Path file = Files.createTempFile(
				logDirectory.e(),
				"ai-" + TIMESTAMP_FORMAT.format(LocalDateTime.now()) + "-" + this.sessionTag + "-",
				".log");
		try (OutputStream stream = Files.newOutputStream(file)) {
			sink.accept(new StreamLogOutput(stream));
		}
	}
}
