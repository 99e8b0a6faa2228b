package com.ixmetia.nets;

/**
 * Build-time product settings.
 */
public final class ProductConfig {
    /**
     * The product type compiled into this build.
     */
    public static final ProductType DEFAULT_PRODUCT_TYPE = ProductType.PLAYSTORE;
}
