package norterex;

import org.jetbrains.annotations.Nullable;

/**
 * A window that shows the history of a file or directory (DeepGit).
 */
public interface BlameFileFrame extends ContentFrame {
	/** The file or directory shown, null while none is loaded. */
	@Nullable
	NodeInfo getNodeInfo();

	void setVisible(boolean visible);

	/** Brings the window to the front. */
	void activate();
}
