/*
 * A PrintStream that drops println(String) calls while its other print methods still reach the
 * wrapped stream.
 */
package com.lanlarex.supporter.beacon.dialogs;

import java.io.OutputStream;
import java.io.PrintStream;

class PStream extends PrintStream {

  public PStream(OutputStream out) {
    super(out);
  }

  @Override
  public void println(String s) {
  }
}
