/*
 * Category selector for the add dialog, showing each AskPrompt by its own text.
 */
package norterex;

import org.eclipse.swt.widgets.Composite;
import org.jetbrains.annotations.NotNull;

class CategoryField extends LabelColumnBase<AskPrompt> {

	CategoryField(NoteAddDialog dialog, String label, Composite parent) {
		super(label, parent);
	}

	@Override
	protected @NotNull String getText(@NotNull AskPrompt element) {
		var text =
				element.getText();
		return text;
	}
}
