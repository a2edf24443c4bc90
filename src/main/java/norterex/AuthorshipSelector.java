package norterex;

import java.text.DateFormat;

import org.eclipse.swt.widgets.Composite;
import org.jetbrains.annotations.NotNull;

/**
 * Chooses the author and date of a squashed commit among those of the squashed commits.
 */
final class AuthorshipSelector extends LabelColumnBase<PersonIdent> {
	AuthorshipSelector(@NotNull SquashDialog owner, @NotNull String labelText, @NotNull Composite parent) {
		super(labelText, parent);
	}

	@NotNull
	@Override
	protected String getText(@NotNull PersonIdent item) {
		return item.getName() + " <" + item.getEmail() + ">, " + DateFormat.getDateTimeInstance().format(item.getDate());
	}
}
