package norterex;

public interface ProcessingListener {
  /**
   * Ignores every report, for callers that need no progress updates.
   */
  ProcessingListener NOOP= (ObjectId id, long chain) -> {};

  /**
   * Report processing of the given commit.
   *
   * @param sha1            the commit sha1
   * @param parsedGraphSize number of commits parsed so far
   */
  void processing(ObjectId sha1, long parsedGraphSize);
}
