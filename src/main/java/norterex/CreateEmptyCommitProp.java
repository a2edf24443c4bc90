/*
 * Boolean setting, default false and needing no restart, that makes repository init also create an
 * empty commit.
 */
package norterex;

import com.miratra.q.core.prop.BooleanProperty;
import com.miratra.q.core.prop.QPropDescB;

class CreateEmptyCommitProp
        extends @QPropDescB(key = "init.createEmptyCommit", def = false, needsRestart = false, desc = "If set to `true`, initializing a repository will create an empty commit, too." ) BooleanProperty {}
