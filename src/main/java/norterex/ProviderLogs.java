package norterex;

/**
 * The log of the hosting providers' actions.
 */
final class ProviderLogs {
  static final Logger LOGGER = LoggerFactory.getLogger("norterex.hosting.action");

  private ProviderLogs() {
  }
}
