/*
 * Outcome of a location attempt: either a location with error code 0, or a non-zero code with a
 * message.
 */
package com.evrovan.map.loc;

final class LocResult
{
  private int errorCode;
  private String errorMessage;
  private SGLocation location;

  /**
   * The error constructor never sets a location, so getLocation returns null for errors. Codes
   * seen in this package are 1, 2 and 3.
   */
  public LocResult(int paramInt, String paramString)
  {
    this.errorCode = paramInt;
    this.errorMessage = paramString;
  }

  public LocResult(SGLocation paramSGLocation)
  {
    this.errorCode = 0;
    this.location = paramSGLocation;
  }

  public final int getErrorCode()
  {
    return this.errorCode;
  }

  public final SGLocation getLocation()
  {
    return this.location;
  }

  public final String getErrorMessage()
  {
    return this.errorMessage;
  }

  /**
   * Success is decided only by the code, so a result built with code 0 through the error
   * constructor counts as a success.
   */
  public final boolean isError()
  {
    return this.errorCode != 0;
  }

  @Override
  public final String toString()
  {
    return isError() ? "[SGLocResult: " + this.errorCode + "]" + this.errorMessage : "" + this.location;
  }
}
