// Stand-in for the analytics SDK's session state: when the last report went out.
package com.lanvafen.v8launcher;

public class SessionState {
  public long lastTimeMs;
}
