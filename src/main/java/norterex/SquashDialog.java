/*
 * Dialog for squashing the selected commits. It shows a message panel prefilled from the commits'
 * messages. When any commit has an author, it also shows an authorship selector with one entry per
 * distinct date-and-name stamp, preselected from the squash.authorshipDefault setting. When
 * authors differ, an extra button offers co-authors; collectCoAuthors and mergeCoAuthors build and
 * rewrite Co-authored-by lines. saveResults copies the message and the chosen author into the
 * fields that getMessage and getAuthorship return; until then both are null.
 */
package norterex;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

final class SquashDialog extends TitledDialog {
	private static final com.miratra.q.core.prop.StringProp authorshipDefaultProp = new SquashAuthorshipDefaultProp();

	final CommitMessagePanel messagePanel;
	private final List selectedCommits;
	private final DateFormats dateFormatProvider;
	/**
	 * Set only in createContents, so addExtraActions adds the co-author button only when it runs
	 * after createContents.
	 */
	private boolean hasMultipleAuthors;

	LabelColumnBase authorshipPanel;

	@Nullable
	private String messageText;
	@Nullable
	private PersonIdent authorship;

	public SquashDialog(@NotNull List selectedCommits, @NotNull CommitMessagePanel messagePanel, @NotNull DateFormats dateFormatProvider, @NotNull WindowPlacement pos, @NotNull UiContext context) {
		super(268437616, "sgHistorySquash",  // no I18N
				"Squash multiple commits",  //no I18N
				"The selected commits will be replaced by one squashed commit containing all changes of the individual commits.",  // no I18N
				null,
				context);

		this.messagePanel = messagePanel;
		this.selectedCommits = selectedCommits;
		this.dateFormatProvider = dateFormatProvider;

		setNorteRexTitle("Squash Commits"); // no I18N
		getOkButton().setText("Squash Commits"); // no I18N
		initBounds("git.squashCommits", 630, 400, pos); // no I18N
	}

	@Override
	@NotNull
	protected Control createContents(@NotNull Composite parent) {
		final Composite panel = Layouts.createComposite(parent);
		Control root = messagePanel.createControl(null, false, panel);
		messagePanel.bind(getDialogContext());
		List switchableAuthors = new ArrayList();
		PersonIdent oldestAuthor = null;
		PersonIdent youngestAuthor = null;
		String commonAuthorName = null;
		String commonAuthorMail = null;
		Map authors = new HashMap();
		for (GraphCommitInfo commit : (List<GraphCommitInfo>) selectedCommits) {
			// Commits without an author are skipped entirely: they affect neither the
			// common-author check nor the selector.
			PersonIdent curAuthor = commit.getRefInfo();
			if (curAuthor == null)
				continue;
			if (!hasMultipleAuthors) {
				String authorName = curAuthor.getName();
				String authorMail = curAuthor.getEmail();
				if (authorName != null && authorMail != null) {
					if (commonAuthorName == null) {
						commonAuthorName = authorName;
						commonAuthorMail = authorMail;
					}
					else if (!commonAuthorName.equalsIgnoreCase(authorName) && !commonAuthorMail.equalsIgnoreCase(authorMail)) {
						hasMultipleAuthors = true;
					}
				}
			}
			// Authors are deduplicated by formatted date plus name, with email ignored. The same
			// person at two times gives two entries if the date format tells the times apart.
			String stamp = formatAuthor(curAuthor);
			if (authors.containsKey(stamp))
				continue;
			switchableAuthors.add(curAuthor);
			authors.put(stamp, curAuthor);
			// The comparisons are strict, so on equal dates the first commit in selection order
			// stays oldest or youngest.
			if (oldestAuthor == null || curAuthor.getDate().before(oldestAuthor.getDate()))
				oldestAuthor = curAuthor;
			if (youngestAuthor == null || curAuthor.getDate().after(youngestAuthor.getDate()))
				youngestAuthor = curAuthor;
		}
		PersonIdent execAuthor = null;
		if (oldestAuthor != null) {
			Assertions.assertNotNull(youngestAuthor);
			authorshipPanel = new AuthorshipSelector(this, "Authorship", panel); // no I18N
			// The default entry joins the oldest author's name and email with the youngest date
			// and time zone. Example: Ann at 10:00 and Bob at 12:00 give Ann at 12:00.
			execAuthor = new PersonIdent(oldestAuthor.getName(), oldestAuthor.getEmail(), youngestAuthor.getDate(), youngestAuthor.getTimeZone());
			String stamp = formatAuthor(execAuthor);
			// If an existing entry has the same stamp, it is reused and moved to the front, so the
			// list holds no duplicate.
			PersonIdent choice = (PersonIdent) authors.get(stamp);
			if (choice != null) {
				execAuthor = choice;
				switchableAuthors.remove(choice);
			}
			switchableAuthors.addFirst(execAuthor);
			authors.put(stamp, execAuthor);
			authorshipPanel.setItems(switchableAuthors);
			final PersonIdent chosenAuthor;
			// The default branch covers "oldestAuthorYoungestDate" and any unrecognized setting
			// value.
			switch (authorshipDefaultProp.getValue()) {
			case "youngestAuthorYoungestDate":
				chosenAuthor = youngestAuthor;
				break;
			case "oldestAuthorOldestDate":
				chosenAuthor = oldestAuthor;
				break;
			default:
				chosenAuthor = execAuthor;
				break;
			}
			authorshipPanel.setSelection(chosenAuthor);
		}
		// The message is built from every selected commit, including those skipped above for
		// lacking an author.
		EditorText message = AbstractCommitSquasher.buildMessage(selectedCommits, item -> ((GraphCommitInfo) item).getMessage());
		messagePanel.setMessage(message);
		messagePanel.addChangeListener(changeListener);
		if (authorshipPanel != null)
			authorshipPanel.addChangeListener(changeListener);
		GridBuilder builder = GridBuilder.create(panel);
		builder.addFillRow();
		builder.addGapRow();
		builder.addRow();
		builder.addFillColumn();
		// The message panel fills column 0 across all three rows. The authorship selector, when
		// present, sits in column 2 after a gap column.
		builder.addSpanning(root, 0, 0, 1, 3);
		if (authorshipPanel != null) {
			builder.addGapColumn();
			builder.addColumn();
			builder.add(authorshipPanel.getControl(), 2, 0);
		}
		return panel;
	}

	@Override
	protected void addExtraActions(@NotNull ButtonBar buttonBar) {
		if (hasMultipleAuthors && authorshipPanel != null)
			buttonBar.addButton(new AddCoAuthorsAction(this, "Add co-authors"), ButtonType.OTHER); // no I18N
		super.addExtraActions(buttonBar);
	}

	@Override
	protected void validateInput() {
		super.validateInput();
		// The button can be null if validation runs before the buttons exist. A blank message
		// disables it.
		if (getOkButton() != null)
			getOkButton().setEnabled(!messagePanel.getText().isBlank());
	}

	@Override
	protected void saveResults() {
		messageText = messagePanel.getText();
		// Null when no commit had an author, since no selector was created in that case.
		authorship = authorshipPanel != null ? (PersonIdent) authorshipPanel.getSelection() : null;
		super.saveResults();
	}

	@Nullable
	public String getMessage() {
		return messageText;
	}

	@Nullable
	public PersonIdent getAuthorship() {
		return authorship;
	}

	// collects "name <mail>" entries of all authors that differ from the chosen one
	@NotNull
	List collectCoAuthors(@NotNull PersonIdent chosen, @NotNull List messageAuthors) {
		String chosenName = chosen.getDisplayName();
		String chosenMail = chosen.getEmail();
		List candidates = new ArrayList();
		for (PersonIdent otherAuthor : (List<PersonIdent>) messageAuthors) {
			String otherName = otherAuthor.getDisplayName();
			String otherMail = otherAuthor.getEmail();
			if (otherName != null && otherMail != null && !Objects.equals(otherName, chosenName) && !Objects.equals(otherMail, chosenMail)) {
				String candidate = otherName + " <" + otherMail + ">"; // no I18N
				if (!candidates.contains(candidate))
					candidates.add(candidate);
			}
		}
		return candidates;
	}

	@NotNull
	String mergeCoAuthors(@NotNull String message, @NotNull List coAuthors) {
		StringBuilder newMessage = new StringBuilder();
		for (String line : TextUtils.splitLines(message, false)) {
			if (line.startsWith("Co-authored-by: ")) // no I18N
				continue;
			newMessage.append(line);
			newMessage.append('\n');
		}
		while (!TextUtils.endsWith(newMessage, "\n\n")) // no I18N
			newMessage.append('\n');
		for (String coAuthor : (List<String>) coAuthors) {
			newMessage.append("Co-authored-by: "); // no I18N
			newMessage.append(coAuthor);
			newMessage.append('\n');
		}
		return TextUtils.trim(newMessage.toString(), "\n", false, true); // no I18N
	} 

	@NotNull
	private String formatAuthor(@NotNull PersonIdent author) {
		// The stamp uses the current date-time format, so that format's precision decides which
		// authors count as duplicates.
		return dateFormatProvider.getCurrent().getDateTimeFormat().format(author.getDate()) + " - " + author.getName(); // no I18N
	}
}
