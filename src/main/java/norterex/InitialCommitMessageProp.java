/*
 * String setting, "initial commit" by default and applied without a restart, that
 * createInitialCommit uses as the message of the root commit.
 */
package norterex;

import com.miratra.q.core.prop.QPropDescS;

class InitialCommitMessageProp extends com.miratra.q.core.prop.@QPropDescS(
   key = "commit.initialCommit.message",
   def = "initial commit",
   needsRestart = false,
   desc = "This message (if not empty) is used to create an initial commit in a previously empty repository."
) StringProp {
}
