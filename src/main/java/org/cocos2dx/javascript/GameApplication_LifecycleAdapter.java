/*
 * Dispatches lifecycle events to GameApplication. It skips the any-event pass and forwards only
 * ON_START, to onMoveToForeground. When a MethodCallsLogger is given, its approveCall gate is
 * consulted before each call.
 */
package org.cocos2dx.javascript;

import androidx.lifecycle.GeneratedAdapter;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.MethodCallsLogger;

public class GameApplication_LifecycleAdapter implements GeneratedAdapter{

  final GameApplication mReceiver;

  GameApplication_LifecycleAdapter(GameApplication receiver) {
    this.mReceiver = receiver;
  }

  @Override
  public void callMethods(LifecycleOwner owner, Lifecycle.Event event, boolean onAny, MethodCallsLogger logger) {
    boolean hasLogger = logger != null;
    if (onAny) {
      return;
    }
    if (event == Lifecycle.Event.ON_START) {
      // With no logger, the call is always made; with one, it is made only if approveCall returns
      // true.
      if (!hasLogger || logger.approveCall("onMoveToForeground", 1)) {
        mReceiver.onMoveToForeground();
      }
      return;
    }
  }
}
