/*
 * Keeps at most one live Promise and wires the given result and error handlers onto each new one.
 */
package com.evrovan.map.loc;

class LocPromiseHolder
{
  protected Promise promise;
  private LocCallback resultHandler;
  private LocCallback errorHandler;

  public LocPromiseHolder(LocCallback paramLocCallback1, LocCallback paramLocCallback2)
  {
    this.resultHandler = paramLocCallback1;
    this.errorHandler = paramLocCallback2;
  }

  /**
   * Handlers are attached at creation, so every promise this holder hands out reports to the same
   * two callbacks; a null handler is skipped.
   */
  protected final Promise createPromise()
  {
    Promise localPromise = new Promise();
    if (this.resultHandler != null)
      localPromise.onResolved(this.resultHandler);
    if (this.errorHandler != null)
      localPromise.onRejected(this.errorHandler);
    return localPromise;
  }

  /**
   * A pending promise is shared by all callers. Once it is resolved or rejected, the next call
   * replaces it with a fresh one, so each attempt after completion starts anew.
   */
  public synchronized Promise getOrCreatePromise()
  {
    Promise localPromise;
    if ((this.promise != null) && (!this.promise.isDone()))
    {
      localPromise = this.promise;
    }
    else
    {
      localPromise = createPromise();
      this.promise = localPromise;
    }
    return localPromise;
  }
}
