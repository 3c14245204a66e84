package com.evrovan.map.loc;

/**
 * Resolution listener on each provider's promise. It hands the result to the service handler as a
 * ResultDeliverTask, so the request promise is resolved on that thread and not inside the
 * provider's resolve call. The cast assumes providers resolve with LocResult objects.
 */
final class ResultForwarder
  implements LocCallback
{
  final LocationRequest request;

  ResultForwarder(LocationRequest paramLocationRequest)
  {
    this.request = paramLocationRequest;
  }

  @Override
  public final void onResult(Object paramObject)
  {
    LocResult localLocResult = (LocResult)paramObject;
    this.request.service.touchHandler.post(new ResultDeliverTask(this, localLocResult));
  }
}
