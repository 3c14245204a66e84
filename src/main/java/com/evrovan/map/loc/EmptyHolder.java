/*
 * Empty class with no members or behaviour of its own.
 */
package com.evrovan.map.loc;

class EmptyHolder {

}
