/*
 * Boolean setting, default false and applied without restart, that decides whether window titles
 * append the repository path after its name.
 */
package norterex;

import com.miratra.q.core.prop.BooleanProperty;
import com.miratra.q.core.prop.QPropDescB;

class ShowRepositoryPathProp extends
                             @QPropDescB(key = "window.title.showRepositoryPath", def = false, needsRestart = false, desc = "This option configures whether for the main window title the repository path should be shown in addition to the repository name.") BooleanProperty
{
}
