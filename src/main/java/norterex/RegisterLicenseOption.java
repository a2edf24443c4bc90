/*
 * Register-existing-license option, used through the single INSTANCE because the constructor is
 * private; its title and label are picked by StringSelector from an English and a Chinese text.
 */
package norterex;

final class RegisterLicenseOption
  implements LicenseOption
{
    public static final RegisterLicenseOption INSTANCE = new RegisterLicenseOption();

    public static String getTitle()
    {
        return StringSelector.select(
                "License",
                "许可" );
    }

    private
    RegisterLicenseOption()
    {
    }

    @Override
    public String getLabel()
    {
        return StringSelector.select(
          "Register existing license",
            "注册现有许可证");
    }
}
