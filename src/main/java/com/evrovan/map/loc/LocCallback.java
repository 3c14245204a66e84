/*
 * Single-method callback used as both a resolve and a reject listener; the argument is the result
 * or the error object.
 */
package com.evrovan.map.loc;

interface LocCallback
{
  public abstract void onResult(Object paramObject);
}
