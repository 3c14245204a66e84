/*
 * Base for a location request that runs providers until its promise settles or 30 seconds pass.
 * Subclasses supply the start, stop, restart and all-failed steps, which the shared tasks and
 * listeners call. Runner results reach the promise through resultForwarder, and runner failures go
 * through fallbackListener. Settling the promise in either direction triggers DoneListener, which
 * stops the providers and cancels the timeout.
 */
package com.evrovan.map.loc;

abstract class LocationRequest
{
  protected Promise promise;
  Runnable timeoutTask;
  Runnable fallbackTask;
  private LocCallback doneListener;
  LocCallback resultForwarder;
  LocCallback fallbackListener;
  final SGLocService service;

  private LocationRequest(SGLocService paramSGLocService, Promise paramPromise)
  {
    this.service = paramSGLocService;
    this.promise = null;
    this.timeoutTask = new TimeoutTask(this);
    this.fallbackTask = new FallbackTask(this);
    this.doneListener = new DoneListener(this);
    this.resultForwarder = new ResultForwarder(this);
    this.fallbackListener = new FallbackListener(this);
    // The listeners are added to the caller's promise, and then returns that same promise, so
    // this.promise is the caller's object.
    this.promise = paramPromise.then(this.doneListener, this.doneListener);
  }

  // package-visible entry point; the byte argument is ignored
  LocationRequest(SGLocService paramSGLocService, Promise paramPromise, byte paramByte)
  {
    this(paramSGLocService, paramPromise);
  }

  protected abstract void startAll();

  protected abstract void stopAll();

  protected abstract void restartAll();

  protected abstract void checkAllFailed();

  /**
   * Subclass providers are started before the timeout is scheduled; if the timeout fires first,
   * TimeoutTask rejects with code 3.
   */
  public final void start()
  {
    startAll();
    this.service.touchHandler.postDelayed(this.timeoutTask, 30000L);
  }
}
