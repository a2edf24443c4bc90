package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Web addresses the application refers the user to.
 */
public final class Links {
  private Links() {
  }

  @NotNull
  public static String getIssueUrl() {
    return "https://www.vendor.example/contact/support/";
  }
}
