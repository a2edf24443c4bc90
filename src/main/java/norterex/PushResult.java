package norterex;

import java.util.List;
import java.util.Set;

/**
 * What Git reported about the refs of a push.
 */
public interface PushResult {
    Set getSuccessRefs();

    Set getRejectedRefs();

    List getMessages();

    String getFullMessage();

    String getStatusText();
}
