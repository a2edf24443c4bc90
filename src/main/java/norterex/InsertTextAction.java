/*
 * Command that inserts a fixed snippet into the panel's prompt field at the selection and then
 * selects the inserted snippet.
 */
package norterex;

import org.eclipse.swt.widgets.Text;

class InsertTextAction extends Command {
    final String text;
    final AskAiCommitAction diffPanel;

    InsertTextAction(AskAiCommitAction diffPanel, String name, String text) {
        super(name);
        this.diffPanel = diffPanel;
        this.text = text;
    }

    @Override
    protected void insertText() {
        Text textWidget = this.diffPanel.promptField.getTextWidget();
        // The start is read before inserting because insert replaces the selection. For example,
        // with start 4 and text "abc", the new selection runs from 4 to 7.
        int start = textWidget.getSelection().x;
        textWidget.insert(this.text);
        textWidget.setSelection(start, start + this.text.length());
    }
}
