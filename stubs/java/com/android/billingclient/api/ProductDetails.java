package com.android.billingclient.api;

import java.text.NumberFormat;
import java.util.Currency;

/** Stand-in for a Play Billing product: an in-app product of the catalog with its one price. */
public class ProductDetails {
    private final String productId;
    private final String name;
    private final OneTimePurchaseOfferDetails offer;

    ProductDetails(String productId, String name, long priceAmountMicros, String priceCurrencyCode) {
        this.productId = productId;
        this.name = name;
        this.offer = new OneTimePurchaseOfferDetails(priceAmountMicros, priceCurrencyCode);
    }

    public String getProductId() {
        return productId;
    }

    public String getName() {
        return name;
    }

    public OneTimePurchaseOfferDetails getOneTimePurchaseOfferDetails() {
        return offer;
    }

    public static class OneTimePurchaseOfferDetails {
        private final long priceAmountMicros;
        private final String priceCurrencyCode;

        OneTimePurchaseOfferDetails(long priceAmountMicros, String priceCurrencyCode) {
            this.priceAmountMicros = priceAmountMicros;
            this.priceCurrencyCode = priceCurrencyCode;
        }

        public long getPriceAmountMicros() {
            return priceAmountMicros;
        }

        public String getPriceCurrencyCode() {
            return priceCurrencyCode;
        }

        /** The price in the device's format for its currency, e.g. "IDR15,000.00". */
        public String getFormattedPrice() {
            NumberFormat format = NumberFormat.getCurrencyInstance();
            format.setCurrency(Currency.getInstance(priceCurrencyCode));
            // Formatted on the device from the micros and currency code, whereas Play Billing
            // returns the store's own formatted price text.
            return format.format(priceAmountMicros / 1_000_000.0);
        }
    }
}
