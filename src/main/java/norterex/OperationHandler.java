package norterex;

import java.util.Map;

public interface OperationHandler {
  void runOperation(Context2 context, Request request, int offset, int length, Map options) throws AiException2, GitException;

  void showMessage(String message);
}
