/*
 * Runs on the service handler and resolves the owning request's promise with a provider result; if
 * that promise is already settled, the call has no effect.
 */
package com.evrovan.map.loc;

final class ResultDeliverTask
  implements Runnable
{
  private final LocResult result;
  private ResultForwarder forwarder;

  ResultDeliverTask(ResultForwarder paramResultForwarder, LocResult paramLocResult)
  {
    this.forwarder = paramResultForwarder;
    this.result = paramLocResult;
  }

  @Override
  public final void run()
  {
    this.forwarder.request.promise.resolve(this.result);
  }
}
