/*
 * Receives a GitLab token once one has been generated.
 */
package norterex;

public interface GitLabTokenCallback {
  void onTokenGenerated(String token);
}
