/*
 * Wizard step where the user picks a window style. createControl builds the chooser panel. proceed
 * passes the chosen style to the wizard and asks for confirmation only for the standard window.
 * apply saves the chooser's selection.
 */
package norterex;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;

final class WindowStyleStep
  extends WizardStep
{
    /**
     * Assigned only in createControl, so proceed and apply depend on the control having been
     * created first.
     */
    private WindowStylePanel styleChooser;

    public
    WindowStyleStep( @NotNull SetupWizard wizard )
    {
        super( "Style", wizard );
    }

    @Override
    public String getDescription()
    {
        return StringSelector.select(
          "Welcome to " + ProductInfo.getName() + "!",
          "欢迎使用 " + ProductInfo.getName() + "！" )
          + "\nChoose the window style you prefer. You can change this option later in the preferences.";
    }

    @Override
    @NotNull
    public Control createControl( @NotNull Composite parent )
    {
        this.styleChooser = new WindowStylePanel( WindowType.standard, null );

        final Control result = this.styleChooser.createPanel(
          true,
          true,
          parent );

        final ButtonArgs args = ButtonArgs.create();
        this.styleChooser.setFilter( args );
        args.apply();

        return result;
    }

    @Override
    protected void proceed( @NotNull Runnable callback )
    {
        // The wizard receives the style before any prompt, so a non-standard choice continues
        // straight away.
        final WindowType style = this.styleChooser.getStyle();

        ((SetupWizard)getHost()).setWindowStyle( style );

        /* only prompt for WindowType.standard */
        if ( style != WindowType.standard )
        {
            callback.run();
            return;
        }

        final ConfirmDialog dialog = new ConfirmDialog(
          "sgSetupStdWnd",
          ((SetupWizard)getHost()).getTitle(),
          "Do you want to use the Standard Window?",
            "We recommend the Standard window for *new NorteRex users*.\n\n"
          + "If you have used older NorteRex versions, you might be surprised that the Standard window "
          + "*looks different* than you are used to. In case you want to get the previous experience, "
          + "consider to select the *Log Graph* or *Working Tree* window instead.",
          "Use Standard Window",
          false,
            ((SetupWizard)getHost()).getUiContext() );

        // Dialog options are set before opening.
        dialog.setOptions(
          new DialogOptions( false, true, false ),
          DialogAction.DEFAULT );

        // The continuation is handed to the dialog wrapped as a background task.
        dialog.open( new RunnableCallback( callback ) );
    }

    public void apply()
    {
        this.styleChooser.save();
    }
}
