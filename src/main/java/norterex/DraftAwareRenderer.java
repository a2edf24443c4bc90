/*
 * Renders a pull request item's description, marking drafts with a "(draft) " prefix before the
 * summary that OperationDescriptor writes.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

class DraftAwareRenderer extends AbstractOperationNode {
	private final PullRequestItem source;

	public DraftAwareRenderer(PullRequestItem source, ThreadResolver style) {
		super(source, style, Format.DEFAULT);
		this.source = source;
	}

	@Override
	public void writeDescription(@NotNull TextBuilder builder, @NotNull DateFormats dateFormats) {
		if (builder == null) {
			reportNull(0);
		}

		if (dateFormats == null) {
			reportNull(1);
		}

		GitHubPullRequest pullRequest = this.source.getPullRequest();
		// The prefix is appended first, so it comes before the summary on the same builder.
		if (pullRequest.isDraft()) {
			builder.append("(draft) ");
		}

		OperationDescriptor.writeSummary(this.source, builder);
	}

	// Throws the exception for a violated @NotNull parameter.
	private static void reportNull(int index) {
		// Index 1 is dateFormats and gives "1"; any other index, including 0 for builder, gives
		// "0".
		Object[] args = new Object[1];
		switch (index) {
		case 1:
			args[0] = "1";
			break;
		default:
			args[0] = "0";
			break;
		}

		String message = String.format("Argument %s for @NotNull parameter must not be null", args);
		throw new IllegalArgumentException(message);
	}
}
