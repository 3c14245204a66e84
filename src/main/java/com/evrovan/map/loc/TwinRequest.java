/*
 * Location request that runs two providers at once, the service's passive and active strategies,
 * each with its own timeout in milliseconds. Start, stop and restart go to both runners in that
 * order. The request fails as a whole only when both runner promises have been rejected.
 */
package com.evrovan.map.loc;

final class TwinRequest extends LocationRequest
{
  private ProviderRunner primaryRunner = null;
  private ProviderRunner secondaryRunner = null;

  public TwinRequest(SGLocService paramSGLocService, Promise paramPromise, long paramLong1, long paramLong2)
  {
    super(paramSGLocService, paramPromise, (byte)0);
    Logger.log("TwinRunner: " + paramLong1 + ", " + paramLong2);
    this.primaryRunner = new ProviderRunner(this, paramSGLocService.passiveStrategy, paramLong1, (byte)0);
    this.secondaryRunner = new ProviderRunner(this, paramSGLocService.activeStrategy, paramLong2, (byte)0);
  }

  @Override
  protected final void startAll()
  {
    this.primaryRunner.start();
    this.secondaryRunner.start();
  }

  @Override
  protected final void stopAll()
  {
    this.primaryRunner.stop();
    this.secondaryRunner.stop();
  }

  @Override
  protected final void restartAll()
  {
    this.primaryRunner.restart();
    this.secondaryRunner.restart();
  }

  @Override
  protected final void checkAllFailed()
  {
    // If only one runner has failed, or the request is already settled, nothing happens and
    // FallbackTask goes on to restart the runners.
    if ((!this.promise.isDone()) && (this.primaryRunner.promise.isRejected()) && (this.secondaryRunner.promise.isRejected()))
      this.promise.reject(new LocResult(2, "ALL_FAIL"));
  }
}
