package norterex;

/**
 * Credentials obtained from a hosting provider account.
 */
interface AuthCredentials extends Credentials {
}
