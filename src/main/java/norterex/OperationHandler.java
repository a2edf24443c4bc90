/*
 * Interface to run an operation over an offset and length range with options, and to show
 * messages.
 */
package norterex;

import java.util.Map;

public interface OperationHandler {
  void runOperation(GraphScope context, Request request, int offset, int length, Map options) throws RequestCancelledException, GitException;

  void showMessage(String message);
}
