package norterex;

/**
 * A response of a hosting provider's API that could not be used, e.g. one that lacks expected data.
 */
public class ApiResponseException extends RuntimeException {
}
