/*
 * Background thread that drains an input stream line by line until it ends. Each line is written
 * to the debug log with the tag in brackets, added to the optional caller-supplied list and passed
 * to the optional listener. The reader is closed when the stream ends or a read fails.
 */
package com.lanvafen.v8launcher;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.List;

public class LogReaderThread extends Thread {
  private String tag = null;
  private BufferedReader reader = null;
  /**
   * The list comes from the creator and is filled from this thread, so the creator should read it
   * only after the thread has finished.
   */
  private List lines = null;
  private LineListener listener = null;

  public LogReaderThread(String tag, InputStream in, List lines) {
    this.tag = tag;
    // Bytes are decoded with the platform default charset.
    this.reader = new BufferedReader(new InputStreamReader(in));
    this.lines = lines;
  }

  @Override
  @SuppressWarnings("unchecked")
  public void run() {
    // Read the stream line by line until it ends, logging and collecting each line
    try {
      for (String s = reader.readLine(); s != null; s = reader.readLine()) {
        DebugLog.log(String.format("[%s] %s", tag, s));
        if (lines != null) {
          lines.add(s);
        }
        if (listener != null) {
          listener.onLine(s);
        }
      }
    } catch (IOException e) {
    }
    // A read error ends the loop without a report, and the reader is still closed here; closing it
    // also closes the wrapped input stream.
    try {
      reader.close();
    } catch (IOException e) {
    }
  }
}
