/*
 * Outcomes isITM returns: in the money, out of the money, no close found, or breakeven at five
 * decimals.
 */
package com.ixmetia.nets;

enum ITMOTMBE {
    ITM,
    OTM,
    NOCLOSE,
    BE;

}
