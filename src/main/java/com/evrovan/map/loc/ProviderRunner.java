package com.evrovan.map.loc;

/**
 * Drives one location strategy inside a LocationRequest. start registers the request's forwarding
 * and fallback listeners on the strategy's result promise and schedules a per-provider timeout.
 * When the timeout fires, ProviderTimeoutTask marks the runner timed out and registers its request
 * id with the strategy. stop and restart then take different paths depending on whether that has
 * happened, so they depend on start having run first.
 */
final class ProviderRunner
{
  Promise promise;
  long requestId;
  LocStrategy strategy;
  boolean timedOut;
  private LocationRequest owner;
  private long timeoutMillis;
  private Runnable timeoutTask;

  private ProviderRunner(LocationRequest paramLocationRequest, LocStrategy paramLocStrategy, long paramLong)
  {
    this.owner = paramLocationRequest;
    this.timedOut = false;
    this.timeoutTask = new ProviderTimeoutTask(this);
    this.strategy = paramLocStrategy;
    this.timeoutMillis = paramLong;
  }

  // package-visible entry point; the byte argument is ignored
  ProviderRunner(LocationRequest paramLocationRequest, LocStrategy paramLocStrategy, long paramLong, byte paramByte)
  {
    this(paramLocationRequest, paramLocStrategy, paramLong);
  }

  public final Promise start()
  {
    // Each start takes a new id from the service-wide counter; this id is what addRequest and
    // removeRequest use.
    this.requestId = this.owner.service.requestCounter.incrementAndGet();
    this.promise = this.strategy.getResult().then(this.owner.resultForwarder, this.owner.fallbackListener);
    this.owner.service.touchHandler.postDelayed(this.timeoutTask, this.timeoutMillis);
    return this.promise;
  }

  /**
   * Before the timeout, the request id is not yet registered with the strategy, so cancelling the
   * pending timeout is enough. After it, the id must be removed from the strategy. A settled
   * promise needs neither step.
   */
  public final void stop()
  {
    if (!this.promise.isDone())
    {
      if (this.timedOut)
        this.strategy.removeRequest(this.requestId);
      else
        this.owner.service.touchHandler.removeCallbacks(this.timeoutTask);
    }
  }

  /**
   * Instead of waiting out the remaining delay, the timeout task is re-posted to run at once,
   * which registers the request with the strategy now. Runners that are settled or have already
   * timed out are left alone.
   */
  public final void restart()
  {
    if ((!this.promise.isDone()) && (!this.timedOut))
    {
      this.owner.service.touchHandler.removeCallbacks(this.timeoutTask);
      this.owner.service.touchHandler.post(this.timeoutTask);
    }
  }
}
