/*
 * Callback that LogReaderThread calls with each line of text it reads.
 */
package com.lanvafen.v8launcher;

public interface LineListener {
  public void onLine(String line);
}
