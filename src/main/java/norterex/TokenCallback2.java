package norterex;

public interface TokenCallback2 {
  void onTokenGenerated(String token);
}
