/*
 * Thread that reads a framed stream from a socket and writes the payloads to two output streams,
 * stopping at an exit frame. Each frame starts with one type byte. Types other than EXIT are
 * followed by a four-byte big-endian length and that many bytes, while EXIT is followed by the
 * code, which is left in the shared rcRef array for the caller.
 */
package com.miratra.norterex.transport.ssh;

import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.OutputStream;
import java.net.Socket;

import norterex.Logger;

/**
 * Relays what NorteRex sends for the SSH connection to Git: blocks of output ({@link #STDOUT}, {@link #STDERR}: length, bytes)
 * and at the end the exit code ({@link #EXIT}).
 */
class NorteRexToGitRelay extends Thread {

  static final int STDOUT = 1;
  static final int STDERR = 2;
  static final int EXIT = 3;

  final Socket socket;
  final OutputStream out;
  final OutputStream err;
  final Logger log;
  /**
   * One-element array the exit code is written into; left untouched when the stream ends without
   * an EXIT frame.
   */
  final Integer[] rcRef;

  NorteRexToGitRelay(String name, Socket socket, OutputStream out, OutputStream err, Logger log, Integer[] rcRef) {
    super(name);
    this.socket = socket;
    this.out = out;
    this.err = err;
    this.log = log;
    this.rcRef = rcRef;
  }

  @Override
  public void run() {
    try {
      final DataInputStream in = new DataInputStream(socket.getInputStream());
      while (true) {
        final int type = in.read();
        if (type < 0) {
          log.info("NorteRex closed the connection without exit code");
          return;
        }
        if (type == EXIT) {
          rcRef[0] = in.readInt();
          log.debug("got exit code " + rcRef[0]);
          return;
        }
        final byte[] data = new byte[in.readInt()];
        in.readFully(data);
        // Any type other than STDERR, not only STDOUT, goes to out.
        final OutputStream target = type == STDERR ? err : out;
        target.write(data);
        target.flush();
      }
    }
    catch (EOFException e) {
      log.error("connection to NorteRex ended unexpectedly", e);
    }
    catch (IOException e) {
      log.error("error copying from NorteRex to git", e);
    }
  }
}
