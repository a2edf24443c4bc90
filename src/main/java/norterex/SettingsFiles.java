package norterex;

import java.io.IOException;
import java.nio.file.Path;
import java.util.LinkedHashMap;

import org.jetbrains.annotations.NotNull;

/**
 * Reads and writes {@link SettingsDocument}s.
 */
public final class SettingsFiles {
    private static final Logger LOG = LoggerFactory.getLogger("norterex.settings");

    private SettingsFiles() {
    }

    /**
     * Reads the file; a file that can't be read yields an empty document and sets {@code replaced}, as the file
     * will be overwritten.
     */
    @NotNull
    public static SettingsDocument load(@NotNull Path file, @NotNull SettingsBackendFactory backendFactory, @NotNull BooleanFlag replaced) {
        SettingsDocument document;
        try {
            document = new SettingsDocument(backendFactory.read(file));
        } catch (IOException e) {
            LOG.error("Failed to read " + file + ", starting anew", e);
            document = new SettingsDocument(new LinkedHashMap<>());
            replaced.set(true);
        }
        document.setBackendFactory(backendFactory);
        return document;
    }

    /** Writes the document if it has changed or {@code force} is set. */
    public static void save(@NotNull SettingsDocument document, @NotNull Path file, boolean force) {
        if (!force && !document.isModified()) {
            return;
        }
        try {
            synchronized (document.values) {
                document.setModified(false);
                document.getBackendFactory().write(file, document.values);
            }
        } catch (IOException e) {
            document.setModified(true);
            LOG.error("Failed to write " + file, e);
        }
    }
}
