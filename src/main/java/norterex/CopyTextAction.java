/*
 * A named command that, when run, passes the location's toString form to UiThread.copyToClipboard.
 */
package norterex;

class CopyTextAction extends Command {

	final Location value;

	CopyTextAction( String s, Location location ) {
		super( s );

		value = location;
	}

	@Override
	protected void execute() {
		UiThread.copyToClipboard( value.toString() );
	}
}
