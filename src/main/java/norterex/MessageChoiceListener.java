/*
 * Answers the failed-run dialog: either button leads to rewriteMessage, using the owner's pending
 * text as read at click time or the captured current message.
 */
package norterex;

class MessageChoiceListener extends ChoiceCallback {
  final GraphCommitInfo commit;
  final String message;
  final EditMessageBase owner;

  MessageChoiceListener(EditMessageBase editMessageBase, GraphCommitInfo commit, String message) {
    this.owner = editMessageBase;
    this.commit = commit;
    this.message = message;
  }

  @Override
  protected void onUseFailedMessage() {
    this.owner.rewriteMessage(this.commit, this.owner.pendingMessage);
  }

  @Override
  protected void onUseCommitMessage() {
    this.owner.rewriteMessage(this.commit, this.message);
  }
}
