/*
 * A named command that, when run, passes the location's asString value to UiThread.copyText.
 */
package norterex;

class CopyValueAction extends Command {

	final Location value;

	CopyValueAction( String s, Location location ) {
		super( s );

		value = location;
	}

	@Override
	protected void execute() {
		UiThread.copyText( value.asString() );
	}
}
