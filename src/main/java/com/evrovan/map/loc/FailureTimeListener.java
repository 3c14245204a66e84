/*
 * Stamps the owning TimedPromiseHolder with the current time when its promise is rejected, so
 * failures age out under the same maximum-age rule as successes.
 */
package com.evrovan.map.loc;

final class FailureTimeListener
  implements LocCallback
{
  private TimedPromiseHolder owner;

  FailureTimeListener(TimedPromiseHolder paramTimedPromiseHolder)
  {
    this.owner = paramTimedPromiseHolder;
  }

  @Override
  public final void onResult(Object paramObject)
  {
    this.owner.resolvedAt = CommonUtil.now();
  }
}
