/*
 * Keeps a tag grouping and, once createControl has built the two pattern fields on a preference
 * page, mirrors it in their text. Before the fields exist, loadFrom and getTagGrouping work on the
 * stored grouping alone, and createControl then shows whatever was loaded. After that,
 * getTagGrouping parses the grouping back from the field text.
 */
package norterex;

import java.io.IOException;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Edits the tag grouping of a repository: the patterns of the refs that are grouped and of those shown singly.
 */
final class TagGroupingPanel {
    @Nullable
    private LabeledField groupsField;
    @Nullable
    private LabeledField singlesField;
    @NotNull
    private TagGrouping grouping = TagGrouping.EMPTY;

    @NotNull
    Control createControl(@NotNull Composite parent, @NotNull PreferencePage page) {
        final Composite composite = new Composite(parent, SWT.NONE);
        final GridLayout layout = new GridLayout(1, false);
        layout.marginWidth = 0;
        layout.marginHeight = 0;
        composite.setLayout(layout);
        groupsField = LabeledField.create("Group patterns", composite);
        singlesField = LabeledField.create("Single patterns", composite);
        // Shared by both fields: text that RefPattern.parse rejects with an IOException fails
        // validation with that exception's message.
        final EditorValidator validator = editor -> {
            final String text = ((LabeledField) editor).getValue();
            try {
                RefPattern.parse(text);
            } catch (IOException e) {
                throw new ValidationException(e.getMessage());
            }
        };
        page.registerCheckingEditor(groupsField, validator);
        page.registerCheckingEditor(singlesField, validator);
        // Shows a grouping that was loaded before the control existed.
        show(grouping);
        return composite;
    }

    void loadFrom(@NotNull TagGrouping grouping) {
        this.grouping = grouping;
        show(grouping);
    }

    @NotNull
    TagGrouping getTagGrouping() {
        // Before createControl has run, the stored grouping is returned unchanged.
        if (groupsField == null || singlesField == null) {
            return grouping;
        }
        return TagGrouping.of(TagGrouping.parsePatterns(groupsField.getValue()), TagGrouping.parsePatterns(singlesField.getValue()));
    }

    void clear() {
        grouping = TagGrouping.EMPTY;
        show(grouping);
        // Must come after show, which enables both fields; without it the cleared fields would
        // stay editable.
        if (groupsField != null && singlesField != null) {
            groupsField.setEnabled(false);
            singlesField.setEnabled(false);
        }
    }

    private void show(@NotNull TagGrouping grouping) {
        if (groupsField != null && singlesField != null) {
            groupsField.setText(RefPattern.toConfigString(grouping.getGroupPatterns()));
            singlesField.setText(RefPattern.toConfigString(grouping.getSinglePatterns()));
            groupsField.setEnabled(true);
            singlesField.setEnabled(true);
        }
    }
}
