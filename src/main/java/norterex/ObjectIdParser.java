/*
 * Reads one object ID per line using the strict factory parse. A later line replaces an earlier ID
 * and logs a warning. Unparseable lines are logged and ignored. getObjectId throws GitException
 * when no valid ID arrived.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public class ObjectIdParser extends LineParser {

  private static final Logger log = LoggerFactory.getLogger("norterex.operation");

  @NotNull
  private final ObjectIdFactory factory;

  private ObjectId objectId;

  public ObjectIdParser(OutputMode mode, @NotNull ObjectIdFactory factory) {
    super(mode);
    this.factory = factory;
  }

  @Override
  public void parseLine(@NotNull String line) {
    if (objectId != null) log.warn("Multiple object IDs received");
    try {
      objectId = factory.fromStringStrict(line);
    }
    catch (InvalidObjectIdException e) {
      log.error(e.getMessage());
    }
  }

  @NotNull
  public ObjectId getObjectId() throws GitException {
    if (objectId == null) throw new GitException("No object ID received");
    return objectId;
  }
}
