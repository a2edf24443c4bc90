/*
 * Boolean property "git.ssh.useSshScript", declared through the annotation on its supertype and
 * applied without a restart.
 */
package com.miratra.norterex.transport.ssh;

import com.miratra.q.core.prop.QBooleanProperty;
import com.miratra.q.core.prop.QPropDescB;

class UseSshScriptProperty extends @QPropDescB(key = "git.ssh.useSshScript",
            def = false,
        needsRestart = false,
        desc = "If set to `true`, the ssh-script of NorteRex is used as SSH client.") QBooleanProperty {
}
