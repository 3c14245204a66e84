/*
 * Called when a provider runner's promise is rejected. It queues the request's FallbackTask on the
 * service handler instead of running it inside the reject call.
 */
package com.evrovan.map.loc;

final class FallbackListener
  implements LocCallback
{
  private LocationRequest request;

  FallbackListener(LocationRequest paramLocationRequest)
  {
    this.request = paramLocationRequest;
  }

  @Override
  public final void onResult(Object paramObject)
  {
    this.request.service.touchHandler.post(this.request.fallbackTask);
  }
}
