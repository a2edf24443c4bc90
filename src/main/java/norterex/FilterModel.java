package norterex;

/**
 * The state of a filter field besides its text: whether it filters and whether the text is a regular expression.
 */
public final class FilterModel {
    private boolean enabled = true;
    private boolean regex;

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isRegex() {
        return regex;
    }

    public void setRegex(boolean regex) {
        this.regex = regex;
    }
}
