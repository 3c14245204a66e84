/*
 * Overall request timeout. It rejects the request promise with code 3 "time out", which does
 * nothing if a result already arrived.
 */
package com.evrovan.map.loc;

final class TimeoutTask
  implements Runnable
{
  private LocationRequest request;

  TimeoutTask(LocationRequest paramLocationRequest)
  {
    this.request = paramLocationRequest;
  }

  @Override
  public final void run()
  {
    this.request.promise.reject(new LocResult(3, "time out"));
  }
}
