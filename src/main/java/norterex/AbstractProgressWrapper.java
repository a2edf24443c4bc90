/*
 * Wraps another Progress and keeps its own cancellation flag in a CancelState. Text updates go
 * straight to the delegate. Progress values are handed to UiThread.execute, with this wrapper as
 * the callback executor.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public abstract class AbstractProgressWrapper
  implements CallbackExecutor, Cancellable, Progress
{
    private final CancelState state;
    private final Progress delegate;

    protected AbstractProgressWrapper( @NotNull Progress delegate )
    {
        this.state = new CancelState( true );
        this.delegate = delegate;
    }

    @Override
    public void setProgress( final long complete, final long total )
    {
        UiThread.execute( () -> this.delegate.setProgress( complete, total ), this );
    }

    @Override
    public void setText( String text )
    {
        this.delegate.setText( text );
    }



    @Override
    public void reset()
    {
        // The flag is cleared first, then the state is reset, and then null is passed as text so
        // the delegate's message is blanked.
        setCancelled( false );
        this.state.reset();
        setText( null );
    }

    @Override
    public boolean isCancelled()
    {
        return this.state.isCancelled();
    }

    @Override
    public void setCancelled( boolean cancelled )
    {
        this.state.setCancelled( cancelled );
    }
}
