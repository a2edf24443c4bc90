/*
 * Builds the tag-grouping display strings from one base name, passing it through
 * Translations.encode for the encoded and view labels.
 */
package norterex;

public class TagGroupingLabels {

    public static String getGroupingName() {
        return "Tag-Grouping";
    }

    public static String getEncodedName() {
        return Translations.encode(getGroupingName());
    }


    public static String getViewLabel() {
        return "View|" + Translations.encode(getGroupingName());
    }

    public static String getConfigureTitle() {
        return "Configure " + getGroupingName();
    }

}
