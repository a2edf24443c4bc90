/*
 * String setting log.splitOffFiles.prefix, default "split-off! ", which
 * AbstractCommitSquasher.stripCommandPrefixes removes from the start of messages.
 */
package norterex;

import com.miratra.q.core.prop.QPropDescS;
import com.miratra.q.core.prop.StringProperty;

class SplitOffPrefixProp extends @QPropDescS(needsRestart = false, desc = "Configures the prefix the Log's " +
  "/Split Off Files/ command will use for the message of the split off commit.",
  def = "split-off! ", key = "log.splitOffFiles.prefix") StringProperty {
}
