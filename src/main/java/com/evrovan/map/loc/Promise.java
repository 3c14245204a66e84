/*
 * Single-shot result holder that settles once, either resolved with a value or rejected with an
 * error. Listeners added before settling are queued and run on settling. Listeners added
 * afterwards run at once if the matching outcome occurred, and are dropped if the other one did.
 * All methods share the object lock, so listeners run while it is held.
 */
package com.evrovan.map.loc;

import java.util.LinkedList;
import java.util.List;

final class Promise
{
  private PromiseState state = PromiseState.pending;
  private List resolveListeners = new LinkedList();
  private List rejectListeners = new LinkedList();
  private Object result = null;
  private Object error = null;

  /**
   * A listener for resolution that is added after a rejection is never called and never stored.
   */
  public final synchronized Promise onResolved(LocCallback paramLocCallback)
  {
    if (isResolved())
      paramLocCallback.onResult(this.result);
    else if (!isRejected())
      this.resolveListeners.add(paramLocCallback);
    return this;
  }

  /**
   * Registers both listeners and returns this same promise, not a new chained one; the callbacks'
   * return values are not used.
   */
  public final synchronized Promise then(LocCallback paramLocCallback1, LocCallback paramLocCallback2)
  {
    onResolved(paramLocCallback1);
    onRejected(paramLocCallback2);
    return this;
  }

  /**
   * Only the first resolve or reject takes effect; later calls return without changing state or
   * notifying anyone. Queued listeners are cleared after they run, so none runs twice.
   */
  public final synchronized Promise resolve(Object paramObject)
  {
    if (!isDone())
    {
      this.result = paramObject;
      this.state = PromiseState.resolved;
      for (LocCallback localLocCallback : (List<LocCallback>)this.resolveListeners)
        localLocCallback.onResult(paramObject);
      this.resolveListeners.clear();
    }
    return this;
  }

  public final synchronized Object getError()
  {
    return this.error;
  }

  public final synchronized Promise onRejected(LocCallback paramLocCallback)
  {
    if (isRejected())
      paramLocCallback.onResult(this.error);
    else if (!isResolved())
      this.rejectListeners.add(paramLocCallback);
    return this;
  }

  /**
   * Mirror of resolve. The error is kept for getError and for reject listeners added later.
   */
  public final synchronized Promise reject(Object paramObject)
  {
    if (!isDone())
    {
      this.error = paramObject;
      this.state = PromiseState.rejected;
      for (LocCallback localLocCallback : (List<LocCallback>)this.rejectListeners)
        localLocCallback.onResult(paramObject);
      this.rejectListeners.clear();
    }
    return this;
  }

  public final synchronized boolean isResolved()
  {
    return this.state == PromiseState.resolved;
  }

  public final synchronized boolean isRejected()
  {
    return this.state == PromiseState.rejected;
  }

  public final synchronized boolean isDone()
  {
    return (this.state == PromiseState.rejected) || (this.state == PromiseState.resolved);
  }
}
