/*
 * Purchase actions offered by an in-app billing module: buying a product, subscribing, and
 * restoring earlier purchases.
 */
package com.syrorex.webapp.javascript;

public interface InAppModuleInterface {
    void buy(String productId, String type);

    void subscribe(String productId);

    void restorePurchases(String type);
}
