/*
 * Builds the fixed action labels, optionally followed by the provider's title.
 */
package norterex;

public class ActionLabels {

  public static String mergeLabelFor(Provider objectType) {
    // Example: a provider titled "Pull Request" gives "Merge Pull Request".
    return "Merge " + objectType.getTitle();
  }

  public static String mergeLabel() {
    return "Merge";
  }

  public static String createLabelFor(Provider objectType) {
    return "Create " + objectType.getTitle();
  }

  public static String createLabel() {
    return "Create";
  }

  public static String browseLabel() {
    return "Browse";
  }

}
