/*
 * Builds the theme colors in layers in one Properties map: a base file, then the user's patch file
 * for the light or dark theme, whose keys override the base; finally each entry is parsed and
 * registered with UiTheme.putColor as an SWT Color on the given display. Missing or unreadable
 * files are skipped with a warning, and so are values that do not parse.
 */
package norterex;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Properties;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.Display;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Loads the colors of a theme file (key = #rrggbb or r,g,b) into the colors the views take by their keys; the user's
 * patch file of the light or dark theme in the settings directory overrides single colors.
 */
public final class ThemeManager {
    private final UiSettings uiSettings;
    private final Path settingsDir;

    public ThemeManager(@NotNull UiSettings uiSettings, @NotNull Path settingsDir) {
        this.uiSettings = uiSettings;
        this.settingsDir = settingsDir;
    }

    /**
     * Applies the bundled theme file; without one, the user's own theme file of the chosen theme, or the bundled one.
     */
    public void apply(@NotNull Display display, @Nullable String themeFile) {
        // A given file is judged dark by its name, e.g. "norterex-dark-theme.properties" counts as
        // dark; otherwise the theme setting must equal "dark".
        final boolean dark = themeFile != null ? themeFile.contains("dark") : "dark".equals(uiSettings.getTheme());
        final Properties colors = new Properties();
        final Path ownTheme = settingsDir.resolve(dark ? "own-dark.theme" : "own-light.theme");
        // The user's own theme replaces the bundled base only when no file was given.
        if (themeFile == null && Files.isRegularFile(ownTheme)) {
            load(ownTheme, colors);
        } else {
            final String resource = themeFile != null ? themeFile : dark ? "norterex-dark-theme.properties" : "norterex-light-theme.properties";
            try (InputStream in = ThemeManager.class.getResourceAsStream("/norterex/" + resource)) {
                // A missing resource leaves the map empty, so only the patch colors apply.
                if (in != null) {
                    colors.load(in);
                }
            } catch (IOException e) {
                LoggerFactory.getLogger("norterex.theme").warn("could not read theme " + resource, e);
            }
        }
        // Loaded last so its keys replace those of the base.
        load(settingsDir.resolve(dark ? "dark-patch.theme" : "light-patch.theme"), colors);

        for (String key : colors.stringPropertyNames()) {
            final RGB rgb = parse(colors.getProperty(key).trim());
            if (rgb != null) {
                UiTheme.putColor(key, new Color(display, rgb));
            } else {
                LoggerFactory.getLogger("norterex.theme").warn("invalid color for " + key + ": " + colors.getProperty(key));
            }
        }
    }

    private static void load(@NotNull Path file, @NotNull Properties colors) {
        if (!Files.isRegularFile(file)) {
            return;
        }
        try (InputStream in = Files.newInputStream(file)) {
            colors.load(in);
        } catch (IOException | IllegalArgumentException e) {
            LoggerFactory.getLogger("norterex.theme").warn("could not read theme file " + file, e);
        }
    }

    @Nullable
    private static RGB parse(@NotNull String value) {
        try {
            // Hex form, e.g. #1e90ff parses to 0x1e90ff, which splits into 30, 144, 255.
            if (value.startsWith("#") && value.length() == 7) {
                final int rgb = Integer.parseInt(value.substring(1), 16);
                return new RGB(rgb >> 16 & 0xff, rgb >> 8 & 0xff, rgb & 0xff);
            }
            // Decimal form, e.g. "30, 144, 255"; a value outside 0 to 255 makes RGB throw
            // IllegalArgumentException, which the catch turns into null just like a bad number.
            final String[] parts = value.split("\\s*,\\s*");
            if (parts.length == 3) {
                return new RGB(Integer.parseInt(parts[0]), Integer.parseInt(parts[1]), Integer.parseInt(parts[2]));
            }
        } catch (IllegalArgumentException e) {
            return null;
        }
        return null;
    }
}
