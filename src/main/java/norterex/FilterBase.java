package norterex;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.function.Predicate;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A filter that works on the text of a filter field: it matches items by their label and tells its owner
 * when the filter changed.
 */
public abstract class FilterBase<T> {
    @Nullable
    private final FilterPopulator populator;
    @Nullable
    private FilterField field;
    @Nullable
    private FilterModel model;
    @Nullable
    private String filterText;
    private boolean regex;

    protected FilterBase(boolean regex) {
        this.populator = null;
        this.regex = regex;
    }

    protected FilterBase(@NotNull FilterRoot root, @Nullable FilterPopulator populator) {
        this.populator = populator;
    }

    /** The predicate for the pattern: a case-insensitive regular expression or sub-string. */
    @NotNull
    public Predicate createFilter(@NotNull String pattern) {
        if (regex) {
            try {
                final Pattern compiled = Pattern.compile(pattern, Pattern.CASE_INSENSITIVE);
                return text -> text != null && compiled.matcher(text.toString()).find();
            } catch (PatternSyntaxException e) {
                return text -> false;
            }
        }
        final String lower = pattern.toLowerCase(Locale.ROOT);
        return text -> text != null && text.toString().toLowerCase(Locale.ROOT).contains(lower);
    }

    protected String getLabel(@NotNull T item) {
        return String.valueOf(item);
    }

    public boolean matches(@NotNull T item) {
        return filterText == null || createFilter(filterText).test(getLabel(item));
    }

    /** Called when the filter changed; the owner shows the items again. */
    public void refreshOwner(boolean isFiltering) {
    }

    public boolean isDisposed() {
        return field != null && field.getControl().isDisposed();
    }

    @Nullable
    public String getFilterText() {
        return filterText;
    }

    public boolean isFiltering() {
        return filterText != null && (model == null || model.isEnabled());
    }

    /**
     * @param isRegexp null to keep whether the text is a regular expression
     * @param notify   whether the owner is told about the change
     */
    public void setFilter(@Nullable String text, @Nullable Boolean isRegexp, boolean notify) {
        filterText = text == null || text.isEmpty() ? null : text;
        if (isRegexp != null) {
            regex = isRegexp;
            if (model != null) {
                model.setRegex(isRegexp);
            }
        }
        if (field != null && !field.getControl().isDisposed() && !String.valueOf(filterText).equals(String.valueOf(field.getText()))) {
            field.setText(filterText);
        }
        if (notify && !isDisposed()) {
            refreshOwner(isFiltering());
        }
    }

    public void setField(@NotNull FilterField field) {
        this.field = field;
        field.addListener(text -> setFilter(text, null, true));
    }

    @Nullable
    public FilterModel getModel() {
        return model;
    }

    public void setModel(@NotNull FilterModel model) {
        this.model = model;
        regex = model.isRegex();
    }

    /** The first of the populated commands that the filter matches. */
    @Nullable
    public Command getSelectedCommand() {
        if (populator == null) {
            return null;
        }
        final List<Command> items = new ArrayList<>();
        populator.populate(items);
        final Predicate predicate = filterText != null ? createFilter(filterText) : null;
        for (Command command : items) {
            if (predicate == null || predicate.test(command.getLabel())) {
                return command;
            }
        }
        return null;
    }
}
