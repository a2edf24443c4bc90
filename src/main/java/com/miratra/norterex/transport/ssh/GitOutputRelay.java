/*
 * Thread that copies everything from the Git-side input stream into the socket's output stream
 * until the input ends. It then shuts down only the socket's sending side, so the other end sees
 * end of data while replies can still be read. A copy failure is logged, not rethrown.
 */
package com.miratra.norterex.transport.ssh;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;

import norterex.Logger;
import norterex.SocketIO;

class GitOutputRelay extends Thread {

  final InputStream input;
  final OutputStream output;
  final Logger log;
  final Socket socket;

  GitOutputRelay(String name, InputStream input, OutputStream output, Logger log, Socket socket) {
    super(name);
    this.input = input;
    this.output = output;
    this.log = log;
    this.socket = socket;
  }

  @Override
  public void run() {
    try {
      SocketIO.copy(input, output);
      log.debug("git shutdown output stream, going to shutdown stream to NorteRex");
      // A half-close here, not close(), keeps the socket's input open for the relay running the
      // other way.
      socket.shutdownOutput();
    }
    catch (IOException e) {
      log.error("error copying from git to NorteRex", e);
    }
  }
}
