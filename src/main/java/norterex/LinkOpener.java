package norterex;

public interface LinkOpener
{
	void open(String url);
}
