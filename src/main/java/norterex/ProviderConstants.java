package norterex;

/**
 * The names the Bitbucket Server provider uses for its pull requests.
 */
interface ProviderConstants {
    Provider PROVIDER = StashHosting.PROVIDER;
}
