package com.evrovan.map.loc;

/**
 * Per-provider timeout. It marks the runner timed out even when the promise is settled, but
 * registers the request id with the strategy only if it is still pending.
 */
final class ProviderTimeoutTask
  implements Runnable
{
  private ProviderRunner runner;

  ProviderTimeoutTask(ProviderRunner paramProviderRunner)
  {
    this.runner = paramProviderRunner;
  }

  @Override
  public final void run()
  {
    this.runner.timedOut = true;
    if (!this.runner.promise.isDone())
      this.runner.strategy.addRequest(this.runner.requestId);
  }
}
