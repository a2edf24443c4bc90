package norterex;

/**
 * Counts the files and directories that a working tree walk visits.
 */
final class ScanCounter {
	int files;
	int directories;

	@Override
	public String toString() {
		return files + " files in " + directories + " directories";
	}
}
