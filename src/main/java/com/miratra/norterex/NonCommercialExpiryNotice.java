/*
 * Notice warning that this build stops working for the Non-Commercial License on an expiration
 * date, with a download button. render assembles the text from fragments: a bold license name, an
 * emphasized date and a linked article. It registers the download URL itself as the action
 * command, so handleAction opens whatever command it receives directly as a URL in the browser.
 */
package com.miratra.norterex;

import java.text.SimpleDateFormat;
import java.util.Locale;

import org.jetbrains.annotations.NotNull;

import norterex.ActionGroup;
import norterex.ActionItem;
import norterex.Browser;
import norterex.BuildInfo2;
import norterex.NoticeActions;
import norterex.NoticeCallback;
import norterex.NoticeKind;
import norterex.ProductInfo;
import norterex.TextBuilder;
import norterex.UpgradeOffer;

class NonCommercialExpiryNotice extends ActionItem {
  final BuildInfo2 buildInfo;

  final UpgradeOffer expiryDate;

  NonCommercialExpiryNotice(NorteRexMain norteRex, String id, String key, String boundKey, String boundValue, NoticeKind kind,
                            ActionGroup group, boolean dismissible, NoticeCallback callback, BuildInfo2 buildInfo,
                            UpgradeOffer expiryDate) {
    super(id, key, boundKey, boundValue, kind, group, dismissible, callback);

    this.buildInfo = buildInfo;
    this.expiryDate = expiryDate;
  }

  @Override
  public void render(@NotNull TextBuilder builder, @NotNull NoticeActions actions) {
    builder.append("This ");
    builder.append(ProductInfo.getName());
    builder.append(" version will stop working for the ");
    builder.appendBold("Non-Commercial License");
    builder.append(" on ");
    // The date is formatted as the full month name and day in US English, regardless of the system
    // locale. For example, the fifth of March prints as "March 5", with no year.
    builder.appendEmphasis(new SimpleDateFormat("MMMM d", Locale.US).format(buildInfo.getExpirationDate(expiryDate)));
    builder.append(" (reasons are explained in ");
    builder.append("this blog article", "https://www.vendor.example/blog/?p=4148");
    builder.append(").");

    actions.addAction("Download New Version", buildInfo.getDownloadUrl());
  }

  @Override
  public void handleAction(@NotNull String command) {
    Browser.open(command);
  }
}
