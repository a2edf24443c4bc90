/*
 * Holds the working tree and Index mode for the log, persisting whether it is on demand in
 * preferences and notifying listeners when the mode changes. setMode persists; endTemporaryMode
 * turns temporary back into ondemand in memory only.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class WtIndexController implements SubtreeSettings
{
  /**
   * Read once when the class loads.
   */
  public static final boolean SUPPORTED = new WorkingTreeSetting().getValue();

  private final Preferences prefs;
  private final boolean enabled;
  private final ChoiceState listeners;

  private WtIndexMode mode;

  public static void saveOnDemand( boolean onDemand, Preferences prefs )
  {
    prefs.putBoolean( "log.wtIndex.onDemand", onDemand );
  }

  public WtIndexController( Preferences prefs, boolean valid )
  {
    this.prefs = prefs;
    enabled = valid && SUPPORTED;
    listeners = new ChoiceState();
    // A missing preference means on demand.
    mode = prefs.getBoolean( "log.wtIndex.onDemand", true ) ? WtIndexMode.ondemand : WtIndexMode.permanent;
  }

  public boolean isEnabled()
  {
    return enabled;
  }

  @Nullable
  public WtIndexMode getMode()
  {
    // Null whenever disabled, though setMode still stores and persists the mode.
    if( !enabled )
    {
      return null;
    }
    else
    {
      return mode;
    }
  }

  public void setMode( @NotNull WtIndexMode mode )
  {
    if( mode != this.mode )
    {
      this.mode = mode;
      // Temporary is stored as on demand, so after a reload it comes back as ondemand.
      prefs.putBoolean( "log.wtIndex.onDemand", mode != WtIndexMode.permanent );
      listeners.fire( this );
    }
  }

  public boolean endTemporaryMode()
  {
    if( mode != WtIndexMode.temporary )
    {
      return false;
    }
    else
    {
      mode = WtIndexMode.ondemand;
      listeners.fire( this );
      return true;
    }
  }

  public void addListener( @NotNull SourceChangeListener listener )
  {
    listeners.add( listener );
  }

}
