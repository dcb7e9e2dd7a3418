package com.dalrador.androidnative.core.models;

/**
 * The payment of an order or bid.
 */
public class Transaction {
    /**
     * Decimal amount as a string, for example "12.50".
     */
    public String amount;

    public Details details;

    public class Details {
        public Card card;

        public class Card {
            /**
             * The card brand, for example "Visa".
             */
            public String type;
        }
    }
}
