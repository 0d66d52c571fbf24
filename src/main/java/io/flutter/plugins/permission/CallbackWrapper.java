/*
 * Keeps its receiver only through a weak reference, so holding the wrapper does not stop the
 * receiver from being collected; fetchReceiver returns null once it is gone.
 */
package io.flutter.plugins.permission;

import java.lang.ref.WeakReference;

public class CallbackWrapper<T> {

  private WeakReference<T> mReceiver;

  public CallbackWrapper(T receiver) {
    mReceiver = new WeakReference<>(receiver);
  }

  protected T fetchReceiver() {
    return mReceiver != null && mReceiver.get() != null ? mReceiver.get() : null;
  }
}
