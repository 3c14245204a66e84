/*
 * Promise holder that also reuses a settled result while it is newer than a maximum age. The
 * success and failure time listeners record when each promise settled.
 */
package com.evrovan.map.loc;

final class TimedPromiseHolder extends LocPromiseHolder
{
  private final long maxAgeMillis;
  private LocCallback successListener;
  private LocCallback failureListener;
  long resolvedAt;

  public TimedPromiseHolder(LocCallback paramLocCallback1, LocCallback paramLocCallback2, long paramLong)
  {
    super(paramLocCallback1, paramLocCallback2);
    this.successListener = new SuccessTimeListener(this);
    this.failureListener = new FailureTimeListener(this);
    this.maxAgeMillis = paramLong;
  }

  /**
   * A pending promise is always reused, and a settled one only while now minus resolvedAt is at
   * most maxAgeMillis. For example, with a maximum age of 60000 and settling at time T, a call at
   * T+30000 reuses the result ("使用已有结果", using existing result), while a call at T+90000 creates a
   * fresh promise.
   */
  @Override
  public final synchronized Promise getOrCreatePromise()
  {
    Promise localPromise;
    if ((this.promise != null) && ((!this.promise.isDone()) || (CommonUtil.now() - this.resolvedAt <= this.maxAgeMillis)))
    {
      if (this.promise.isDone())
        Logger.log("使用已有结果");
      localPromise = this.promise;
    }
    else
    {
      localPromise = createPromise().then(this.successListener, this.failureListener);
      this.promise = localPromise;
    }
    return localPromise;
  }
}
