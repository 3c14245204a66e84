package com.evrovan.map.loc;

/**
 * Pending until the first resolve or reject, which then fixes the state for good.
 */
enum PromiseState
{
  pending,
  resolved,
  rejected;
}
