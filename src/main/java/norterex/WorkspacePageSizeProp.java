/*
 * Declares the bitbucketCloud.workspacePageSize setting: at most 1000, defaulting to 0, where 0
 * means the server picks the page size.
 */
package norterex;

import com.miratra.q.core.prop.QPropDescI;
import com.miratra.q.core.prop.SettingsProvider;

class WorkspacePageSizeProp extends @QPropDescI(key="bitbucketCloud.workspacePageSize", max=1000, def=0, needsRestart=false, desc="The number of workspaces per page retrieved from Bitbucket (0 denotes the server's default).") SettingsProvider {}
