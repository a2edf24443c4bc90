package norterex;

/**
 * What the operating system's theme looks like.
 */
public final class ThemeInfo {
    private final boolean dark;

    public ThemeInfo(final boolean dark) {
        this.dark = dark;
    }

    public boolean isDark() {
        return dark;
    }
}
