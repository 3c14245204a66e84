/*
 * Runs on the service handler after a provider fails. It first lets the request reject itself if
 * every provider has failed. If the request is still open after that, it logs "任务尚未完成,立刻启动其他策略"
 * (task not finished, start other strategies at once) and restarts the remaining runners.
 */
package com.evrovan.map.loc;

final class FallbackTask
  implements Runnable
{
  private LocationRequest request;

  FallbackTask(LocationRequest paramLocationRequest)
  {
    this.request = paramLocationRequest;
  }

  @Override
  public final void run()
  {
    this.request.checkAllFailed();
    if (!this.request.promise.isDone())
    {
      Logger.log("任务尚未完成,立刻启动其他策略!");
      this.request.restartAll();
    }
  }
}
