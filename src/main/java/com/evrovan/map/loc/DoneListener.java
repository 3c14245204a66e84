/*
 * Final listener on a location request's promise, registered for both resolution and rejection. It
 * logs whether the request succeeded ("定位请求成功" or "定位请求失败", location request succeeded or failed),
 * stops every runner and cancels the 30-second overall timeout so it cannot fire afterwards.
 */
package com.evrovan.map.loc;

final class DoneListener
  implements LocCallback
{
  private LocationRequest request;

  DoneListener(LocationRequest paramLocationRequest)
  {
    this.request = paramLocationRequest;
  }

  @Override
  public final void onResult(Object paramObject)
  {
    Logger.log(new StringBuilder("定位请求").append(this.request.promise.isResolved() ? "成功" : "失败").toString());
    this.request.stopAll();
    this.request.service.touchHandler.removeCallbacks(this.request.timeoutTask);
  }
}
