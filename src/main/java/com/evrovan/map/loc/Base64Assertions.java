/*
 * Declares an empty package-private class with no fields or methods.
 */
package com.evrovan.map.loc;

class Base64Assertions {
}
