/*
 * Static user-facing texts for the SSH client choice. Only the own-client label varies, taking the
 * product name at each call.
 */
package com.miratra.norterex.transport.ssh;

import norterex.ProductInfo;

public final class SshTexts {

  public static String getDescription() {
    return "If you are using SSH to connect to other Git repositories, select what SSH client to use.";
  }

  public static String getSystemClientLabel() {
    return "Use system SSH client";
  }

  public static String getOwnClientLabel() {
    return "Use " + ProductInfo.getName() + " as SSH client";
  }

  public static String getOwnClientHint() {
    return "easy to set up and use, supports public key and password authentication";
  }

  public static String getSystemClientHint() {
    return "may be harder to configure and use for new users, but is more flexible";
  }
}
