package norterex;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A composite that shows its child controls one below the other, each as a section under a bold title.
 * The children are created with this panel as parent and then added as a section.
 */
public class SectionPanel extends Composite {
    public SectionPanel(@NotNull Composite parent) {
        super(parent, SWT.NONE);
        final GridLayout layout = new GridLayout(2, false);
        layout.marginWidth = 0;
        layout.marginHeight = 0;
        setLayout(layout);
    }

    /**
     * Puts the content under a title; the description, if any, goes between both, the header control, if any,
     * right of the title.
     */
    public void add(@NotNull String title, @NotNull Control content, @Nullable String description, @Nullable Control headerControl) {
        final Label titleLabel = new Label(this, SWT.NONE);
        titleLabel.setText(Translations.translate(title));
        titleLabel.setFont(UiThread.getFonts().getHeadingFont());
        titleLabel.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, headerControl != null ? 1 : 2, 1));
        if (headerControl != null) {
            headerControl.moveBelow(titleLabel);
            headerControl.setLayoutData(new GridData(SWT.END, SWT.CENTER, false, false));
        }
        Control last = headerControl != null ? headerControl : titleLabel;
        if (description != null) {
            final Label descriptionLabel = new Label(this, SWT.WRAP);
            descriptionLabel.setText(description);
            descriptionLabel.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));
            descriptionLabel.moveBelow(last);
            last = descriptionLabel;
        }
        content.moveBelow(last);
        content.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 2, 1));
        layout(true, true);
    }
}
