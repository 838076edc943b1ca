// Stand-in for the payment services that PayLauncher drives (Alipay, UnionPay): no payment is ever
// made here. Every payment answers unpaid unless a test itself calls setPaid(true).
package billing;

public final class BillingStandIn {

    private static volatile boolean paid;

    private BillingStandIn() {
    }

    /** For tests only: whether the next payments go through. */
    public static void setPaid(boolean value) {
        paid = value;
    }

    /** The stand-ins in other packages ask here. */
    public static boolean paymentGoesThrough() {
        return paid;
    }
}
