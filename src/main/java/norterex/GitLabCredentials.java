package norterex;

/**
 * The signed-in GitLab account a project client works with: its server, tokens and the scheme of its clone URLs.
 */
public interface GitLabCredentials extends GitLabConnection, GitLabAccount {
}
