/*
 * Adds an optional reviewers field to the shared pull-request dialog for a Bitbucket Server
 * repository. The option controls lay out the field and a gray hint row, each spanning three
 * columns. storeOptions then turns the field's text into a list of names, and getReviewers hands
 * that list out read-only; until storeOptions runs the list is empty.
 */
package norterex;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.eclipse.swt.widgets.Composite;
import org.jetbrains.annotations.Nullable;

final class BitbucketServerCreatePullRequestDialog
extends AbstractCreatePullRequestDialog {

	private LabeledField reviewersField;
	private List reviewers = new ArrayList();

	public BitbucketServerCreatePullRequestDialog(
			@org.jetbrains.annotations.NotNull final Set repositories,
			@org.jetbrains.annotations.NotNull final Branch branch,
			@org.jetbrains.annotations.NotNull final BitbucketServerRepoId repository,
			@Nullable final String commitId,
			@org.jetbrains.annotations.NotNull final ActionTarget target,
			@org.jetbrains.annotations.NotNull final UiContext uiContext) {
		// The last-but-one argument keys the dialog to the repository, e.g. project key PRJ and
		// slug app give stasha.PRJ.app.
		super("sgStashaPullRequestCreate", "Create a Pull Request", "Send pull request to another repository or branch.", repositories, branch, null, repository, commitId, target, "stasha." + repository.getOwner() + "." + repository.getName(), StashHosting.PROVIDER, "stash.createPullRequest", uiContext);
	}

	@Override
	protected void createOptionControls(
			final Composite composite,
			final GridBuilder gridBuilder,
			final ButtonArgs buttonArgs,
			final PreferencePage preferencePage) {
		reviewersField = new LabeledField("Reviewers (optional)", false, composite);
		reviewersField.apply(buttonArgs);

		gridBuilder.newRow();
		gridBuilder.add(
				FieldRow.ofFields(composite).addField(reviewersField).getControl(),
				gridBuilder.currentRow(),
				0,
				1,
				3);

		gridBuilder.newRow();
		gridBuilder.add(
				LabelFactory.create(
						"Enter a comma-separated list of Bitbucket usernames (=login names).",
						UiThread.getTheme().getGrayText(),
						GcState.getCharWidth(composite) * 400,
						composite),
				gridBuilder.currentRow(),
				0,
				1,
				3);
	}

	@Override
	protected void storeOptions() {
		final String value = reviewersField.getText();

		// Any comma, semicolon or space separates names, so "alice, bob" may yield a blank piece
		// between the two; the loop below drops such pieces.
		reviewers = new ArrayList(StringUtil.split(value, ",; ", false));

		for (Iterator iterator = reviewers.iterator(); iterator.hasNext(); ) {
			if (StringUtil.isBlank((String) iterator.next())) {
				iterator.remove();
			}
		}
	}

	@org.jetbrains.annotations.NotNull
	public List getReviewers() {
		// The view wraps the list as of the last storeOptions; a later storeOptions assigns a new
		// list, which views handed out earlier do not show.
		return Collections.unmodifiableList(reviewers);
	}
}
