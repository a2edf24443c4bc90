package norterex;

/**
 * How a Git process ended, as far as the environment extensions care.
 */
public enum ExecutionResult {
    success, failure_authentication, failure_other;

    public TransportResult toTransportResult() {
        return switch (this) {
            case success -> TransportResult.success;
            case failure_authentication -> TransportResult.failure_authentication;
            case failure_other -> TransportResult.failure;
        };
    }
}
