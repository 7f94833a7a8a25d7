/*
 * Holds the in-memory row shape for billing tokens read from tbl_billing.
 */
package com.elveria.lib.misc;

public final class BillingTables {
    public static class BillingToken {
        public int rowId;
        String subId;
        String productId;
        String productToken;
        boolean sent = false;
    }
}
