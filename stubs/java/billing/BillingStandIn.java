// Stand-in for a billing service (not rebuilt): every purchase answers unpaid, unless a test's own call sets it to paid.
package billing;

public class BillingStandIn {
    private static boolean paid = false;

    /** Asks for the purchase of a member package; true when it is paid. */
    public static boolean pay(String goodsName) {
        return paid;
    }

    /** For tests only: how the next purchases answer. */
    public static void setPaidForTest(boolean paidForTest) {
        paid = paidForTest;
    }
}
