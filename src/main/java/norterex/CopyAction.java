/*
 * A named command that, when run, passes the display string of the pair's source path to
 * UiThread.copyText.
 */
package norterex;

class CopyAction extends Command {

	final FilePair text;

	CopyAction( DialogHost host, String e, FilePair pair ) {
		super( e );

		text = pair;
	}

	@Override
	protected void execute() {
		UiThread.copyText( NioFiles.toDisplayString( text.getSource() ) );
	}
}
