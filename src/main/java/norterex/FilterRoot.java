package norterex;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Text;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The search field above a list or table: it creates the field, moves the focus to the filtered control on
 * arrow-down and keeps the filters that work on its text.
 */
public final class FilterRoot {
    private final List<Object> filters = new ArrayList<>();
    @Nullable
    private FilterField field;
    @Nullable
    private Control target;

    private FilterRoot() {
    }

    @NotNull
    public static FilterRoot create() {
        return new FilterRoot();
    }

    /** The key that stands for the unfiltered selection of this filter. */
    @NotNull
    public Object getDefaultKey() {
        return this;
    }

    @NotNull
    public static FilterRoot instance() {
        return new FilterRoot();
    }

    @NotNull
    public ApiPair<Control, FilterField> createFilterField(@NotNull String hint, int width, @NotNull Composite parent) {
        final FilterField filterField = createField(hint, parent);
        final GridData data = new GridData(SWT.FILL, SWT.CENTER, true, false);
        data.widthHint = width;
        filterField.getControl().setLayoutData(data);
        return new ApiPair<>(filterField.getControl(), filterField);
    }

    @NotNull
    public ApiPair<Control, FilterField> createFilter(@NotNull String hint, @NotNull Composite parent) {
        final FilterField filterField = createField(hint, parent);
        return new ApiPair<>(filterField.getControl(), filterField);
    }

    /**
     * @param search whether the field looks like a search field, with a cancel icon
     */
    @NotNull
    public ApiPair<Control, FilterField> createFilter(@NotNull String hint, boolean search, @NotNull Composite parent) {
        final FilterField filterField = createField(hint, search, parent);
        return new ApiPair<>(filterField.getControl(), filterField);
    }

    @NotNull
    public Control addField(@NotNull String hint, @NotNull Composite parent) {
        return createField(hint, parent).getControl();
    }

    public void addFilter(@NotNull Object filter) {
        filters.add(filter);
    }

    /** The control that gets the focus when the user presses arrow-down in the field. */
    public void setTarget(@NotNull Control target) {
        this.target = target;
    }

    @NotNull
    public Control getControl() {
        return getField().getControl();
    }

    /** The control that gets the focus when the user presses arrow-down in the field, null while there is none. */
    @Nullable
    public Control getTarget() {
        return target;
    }

    @Nullable
    public String getText() {
        return getField().getText();
    }

    public void setText(@Nullable String text) {
        getField().setText(text);
    }

    public void clear() {
        setText(null);
    }

    public void reset() {
        clear();
    }

    @NotNull
    private FilterField getField() {
        if (field == null) {
            throw new IllegalStateException("The filter field has not been created yet.");
        }
        return field;
    }

    @NotNull
    private FilterField createField(@NotNull String hint, @NotNull Composite parent) {
        return createField(hint, true, parent);
    }

    @NotNull
    private FilterField createField(@NotNull String hint, boolean search, @NotNull Composite parent) {
        final Text text = new Text(parent, SWT.SINGLE | SWT.BORDER | (search ? SWT.SEARCH | SWT.ICON_CANCEL : SWT.NONE));
        text.setMessage(hint);
        text.addListener(SWT.KeyDown, event -> {
            if (event.keyCode == SWT.ARROW_DOWN && target != null && !target.isDisposed()) {
                target.setFocus();
                event.doit = false;
            }
        });
        field = new FilterField(text);
        return field;
    }
}
