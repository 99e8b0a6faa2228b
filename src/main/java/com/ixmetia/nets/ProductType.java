/*
 * Lists the two product kinds; ProductConfig sets PLAYSTORE as the build's default.
 */
package com.ixmetia.nets;

public enum ProductType {
    PLAYSTORE,
    AFFILIATE
}
