/*
 * Plain holder that pairs a product id with a hint count and an image resource id. The constructor
 * sets all three, but the fields stay public and can be changed.
 */
package com.melvano.guessthepicture;

public class HintPackProduct {
    public String productId;
    public int hintValue;
    public int imgResId;

    public HintPackProduct(String productId, int hintValue, int imgResId) {
        this.productId = productId;
        this.hintValue = hintValue;
        this.imgResId = imgResId;
    }
}
