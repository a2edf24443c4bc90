/*
 * Notice inviting users to follow the application on six external platforms, shown as bulleted
 * links each followed by a short purpose, then a dismiss button. Each link carries a command key,
 * and the switch in handleAction maps each key to a fixed page opened in the browser. Keys not
 * listed in the switch fall through to the base handler. When no result is chosen,
 * setDefaultResult reports 7 through onResult.
 */
package com.miratra.norterex;

import org.jetbrains.annotations.NotNull;

import norterex.ActionGroup;
import norterex.ActionItem;
import norterex.Browser;
import norterex.NoticeActions;
import norterex.NoticeCallback;
import norterex.NoticeKind;
import norterex.TextBuilder;

class SocialMediaNotice extends ActionItem {
  SocialMediaNotice(String id, String key, String boundKey, String boundValue, NoticeKind kind, ActionGroup group,
      boolean dismissible, NoticeCallback callback) {
    super(id, key, boundKey, boundValue, kind, group, dismissible, callback);
  }

  @Override
  public void render(@NotNull TextBuilder builder, @NotNull NoticeActions actions) {
    builder.append(
        "Follow us on your favorite social media platforms to receive news, learn about features or influence " +
            "future versions of NorteRex with your requests and feedback!");

    builder.appendLines(2);
    builder.appendLines(2);

    builder.appendBullet(Boolean.FALSE);
    // The second argument is the command key. A switch on String is case-sensitive, so this
    // uppercase "X" must match its case label exactly, while the other keys are lowercase.
    builder.append("X", "X");
    builder.append(": news");

    builder.appendLines(1);

    builder.appendBullet(Boolean.FALSE);
    builder.append("Bluesky", "bluesky");
    builder.append(": news");

    builder.appendLines(1);

    builder.appendBullet(Boolean.FALSE);
    builder.append("LinkedIn", "linkedin");
    builder.append(": news");

    // Double breaks here and after the Reddit line split the list into groups, while single breaks
    // keep the items within a group together.
    builder.appendLines(2);

    builder.appendBullet(Boolean.FALSE);
    builder.append("Reddit", "reddit");
    builder.append(": discussions");

    builder.appendLines(2);

    builder.appendBullet(Boolean.FALSE);
    builder.append("YouTube", "youtube");
    builder.append(": tutorial and expert videos");

    builder.appendLines(1);

    builder.appendBullet(Boolean.FALSE);
    builder.append("UserEcho", "userecho");
    builder.append(": feature requests, voting");

    actions.addGap();
    actions.addSpacer();
    actions.addDismiss();
  }

  @Override
  public void handleAction(@NotNull String command) {
    switch (command) {
      case "X":
        Browser.open("https://x.com/smartgithg");
        break;
      case "bluesky":
        Browser.open("https://bsky.app/profile/norterex.bsky.social");
        break;
      case "linkedin":
        Browser.open("https://www.linkedin.com/showcase/norterex");
        break;
      case "reddit":
        Browser.open("https://www.reddit.com/r/NorteRex/");
        break;
      case "youtube":
        Browser.open("https://www.youtube.com/norterex");
        break;
      case "userecho":
        Browser.open("https://norterex.userecho.com/");
        break;
      default:
        super.handleAction(command);
    }
  }

  @Override
  protected void setDefaultResult() {
    onResult(7);
  }
}
