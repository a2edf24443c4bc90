/*
 * Editable table column for a rebase row's message. getText reads the row's message. setValue
 * copies that message into the given cell text, using the character set derived from the owning
 * page's repository encoding. The owner reference is used only to reach that repository.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class MessageColumn extends ValueColumn {
	private final MessageConverter converter = new MessageConverter();
	final RebaseInteractivePage owner;

	MessageColumn(RebaseInteractivePage owner, String name) {
		super(name);
		this.owner = owner;
	}

	@Nullable
	protected String messageOf(@NotNull RebaseRow element) {
		if (element == null) {
			MessageColumn.nullArgument(0);
		}
		return element.getMessage();
	}

	protected void setMessage(@NotNull RebaseRow commit, @NotNull CellText data) {
		if (commit == null) {
			MessageColumn.nullArgument(1);
		}
		if (data == null) {
			MessageColumn.nullArgument(2);
		}
		// The charset is looked up on every call, so a change to the repository encoding applies
		// to the next write.
		TextEncoding charset = this.converter.getCharset(this.owner.repository.getEncoding());
		MessageConverter.write(commit.getMessage(), charset, data);
	}

	@Override
	protected void setValue(@NotNull Object element, @NotNull CellText data) {
		this.setMessage((RebaseRow) element, data);
	}

	@Override
	@Nullable
	protected String getText(@NotNull Object element) {
		return this.messageOf((RebaseRow) element);
	}

	/**
	 * Throws IllegalArgumentException. An n of 2 puts "1" in the message; any other n puts "0".
	 */
	private static void nullArgument(int n) {
		Object[] arrobject = new Object[1];
		switch (n) {
			case 2: {
				arrobject[0] = "1";
				break;
			}
			default: {
				arrobject[0] = "0";
			}
		}
		String string = String.format("Argument %s for @NotNull parameter must not be null", arrobject);
		throw new IllegalArgumentException(string);
	}
}
