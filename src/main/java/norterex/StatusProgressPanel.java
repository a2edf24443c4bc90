/*
 * Status-bar progress that shows a slider and can mirror the same range as a percentage in the OS
 * taskbar. The slider is hidden until the first setRange call. After that, later calls update the
 * range in place. hide returns the bar to a 0..1 range and resets any taskbar progress.
 */
package norterex;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;

public final class StatusProgressPanel
  implements SliderControl
{
    /**
     * Read once when the class loads, so changing the option later does not affect panels in this
     * run.
     */
    private static final boolean supportsTaskbar = new TaskbarProgressOption().getValue();

    private final SliderControl progressBar;

    private final TaskbarProgress taskbarProgress;

    public
    StatusProgressPanel( @NotNull Composite parent )
    {
        this.progressBar = FormBuilder.createSlider( parent );
        // Left null when the taskbar option is off; every taskbar update checks for null first.
        this.taskbarProgress = supportsTaskbar ? TaskbarProgress.create( parent.getShell() ) : null;
        hide();
    }



    @Override
    public void setRange( long minimum, long maximum )
    {
        // Must be called on the UI thread, with 0 <= minimum <= maximum.
        UiThread.assertUiThread();
        Assertions.check( minimum >= 0 );
        Assertions.check( maximum >= 0 );
        Assertions.check( minimum <= maximum );

        // After the control is disposed, calls are ignored, and that includes the taskbar update.
        if ( this.progressBar.getControl().isDisposed() )
        {
            return;
        }

        // A hidden bar gets new bounds and is made visible; a visible one only has its range
        // updated.
        if ( this.progressBar.getControl().getVisible() )
        {
            this.progressBar.setRange( minimum, maximum );
        }
        else
        {
            this.progressBar.setBounds( minimum, maximum );
            this.progressBar.getControl().setVisible( true );
        }

        // The minimum is passed as the taskbar's progress value.
        updateTaskbarProgress( minimum, maximum );
    }

    @Override
    public void setBounds( long minimum, long maximum )
    {
        setRange( minimum, maximum );
    }

    @Override
    public Control getControl()
    {
        return this.progressBar.getControl();
    }

    public void hide()
    {
        UiThread.assertUiThread();

        this.progressBar.getControl().setVisible( false );
        this.progressBar.setBounds( 0, 1 );

        if ( this.taskbarProgress != null )
        {
            this.taskbarProgress.reset();
        }
    }

    public boolean isDisposed()
    {
        return this.progressBar.getControl().isDisposed();
    }

    private void updateTaskbarProgress( long progress, long maximum )
    {
        if ( this.taskbarProgress == null )
        {
            return;
        }

        // A maximum of 0 gives no percentage, so the taskbar shows indeterminate progress instead.
        if ( maximum == 0 )
        {
            this.taskbarProgress.setIndeterminate();
        }
        else
        {
            // Example: minimum 30 and maximum 120 give round(25.0) = 25 percent, bounded between 0
            // and 100.
            final int intProgress = Selection.clamp(
              0,
              (int)Math.round( 100.0 * progress / maximum ),
              100 );
            this.taskbarProgress.setPercent( intProgress );
        }
    }
}
