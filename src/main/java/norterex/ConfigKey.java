package norterex;

public class ConfigKey
{
    private final String value;

    public ConfigKey(final String value)
    {
        this.value = value;
    }

    public String getValue()
    {
        return value;
    }
}
