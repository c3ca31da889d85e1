package com.galvavel.seetao.model;

import com.galvavel.seetao.model.loaders.Loader;

/** A Loader.Listener that keeps what reached it, for the model tests. */
public class Recorder<T> implements Loader.Listener<T> {
  public T result;
  public Integer error;
  public int calls;

  @Override public void onResult(T result) {
    this.result = result;
    calls++;
  }

  @Override public void onError(int errId) {
    this.error = errId;
    calls++;
  }

  public boolean done() {
    return calls > 0;
  }
}
