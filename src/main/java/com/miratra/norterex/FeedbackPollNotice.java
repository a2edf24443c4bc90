/*
 * Notice inviting the user to opt into polls, with a subscribe action and a dismiss button.
 * Choosing subscribe runs a subscription command for the polls topic against the update-check
 * store and then dismisses the notice; any other command goes to the base handler. A negative
 * result passed to onResult also sets the subscription state to 1.
 */
package com.miratra.norterex;

import org.jetbrains.annotations.NotNull;

import norterex.ActionGroup;
import norterex.ActionItem;
import norterex.NoticeActions;
import norterex.NoticeCallback;
import norterex.NoticeKind;
import norterex.SubscriptionCommand;
import norterex.SubscriptionTopics;
import norterex.TextBuilder;
import norterex.UpdateCheck;

class FeedbackPollNotice extends ActionItem {
  final UpdateCheck subscriptions;

  FeedbackPollNotice(NorteRexMain norteRex,
      String id,
      String key,
      String boundKey,
      String boundValue,
      NoticeKind kind,
      ActionGroup group,
      boolean dismissible,
      NoticeCallback callback,
      UpdateCheck subscriptions) {
    super(id, key, boundKey, boundValue, kind, group, dismissible, callback);

    this.subscriptions = subscriptions;
  }

  @Override
  public void render(@NotNull TextBuilder builder, @NotNull NoticeActions actions) {
    builder.append("Occasionally, you'll be invited to quick polls here in the notification area. Your feedback helps " +
                       "shape NorteRex's future. You can turn this off anytime in the Preferences.");

    actions.addAction("Turn on", "subscribe");
    actions.addSpacer();
    actions.addGap();
    actions.addSpacer();
    actions.addDismiss();
  }

  /**
   * The "subscribe" string must match the command key registered in render, or the button falls
   * through to the base handler.
   */
  @Override
  public void handleAction(@NotNull String command) {
    if ("subscribe".equals(command)) {
      subscriptions.execute(SubscriptionCommand.create(subscriptions.getStore(), SubscriptionTopics.POLLS));
      setDismissed(true);
    } else {
      super.handleAction(command);
    }
  }

  @Override
  public void onResult(int result) {
    super.onResult(result);
    // Inherited result handling runs first, so the state change happens only after it.
    if (result < 0) {
      subscriptions.setState(1);
    }
  }
}
