/*
 * Supplies the fixed title and description text shown by the Git executable wizard step.
 */
package norterex;

final class GitExecutableTexts
{
    public static String getTitle()
    {
        return "Git Executable";
    }

    public static String getDescription()
    {
        return ProductInfo.getName() + " requires compatible Git installations on your system. "
          + "Please specify the paths to your 'git' executable.";
    }
}
