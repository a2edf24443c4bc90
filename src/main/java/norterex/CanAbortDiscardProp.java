/*
 * Boolean setting, off by default, that lets Discard also abort an in-progress rebase, merge or
 * similar operation.
 */
package norterex;

import com.miratra.q.core.prop.QPropB;
import com.miratra.q.core.prop.QPropDescB;

class CanAbortDiscardProp extends @QPropDescB(key = "discard.canAbort", def = false, desc = "Determines whether the 'Discard' command can also abort rebasing, merging, cherrypicking, reverting or bisecting state.") QPropB {
}
