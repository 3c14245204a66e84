/*
 * Location strategy that runs one network lookup per start on the service executor and aborts it
 * on stop. Results arrive through the strategy's shared result object, which is handed to each new
 * task.
 */
package com.evrovan.map.loc;

final class NetLocStrategy extends LocStrategy
{
  private NetLocTask currentTask = null;
  private SGLocService service;

  public NetLocStrategy(SGLocService paramSGLocService)
  {
    super(paramSGLocService);
    this.service = paramSGLocService;
  }

  @Override
  protected final void startUpdates()
  {
    Logger.log("开始Net定位");
    this.currentTask = new NetLocTask(this.service, this.result, (byte)0);
    this.service.executor.execute(this.currentTask);
  }

  @Override
  protected final void stopUpdates()
  {
    Logger.log("取消Net定位");
    if (this.currentTask != null)
      this.currentTask.abort();
  }
}
