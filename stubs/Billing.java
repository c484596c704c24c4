/**
 * Stand-in for the operator's SMS billing service, which cannot be had here. It sends nothing and
 * every purchase answers unpaid, so no paid feature is ever switched on by it; only a test's own
 * call to recordPurchase may set the purchase record.
 */
public final class Billing {
    private static boolean[] purchased = new boolean[128];

    /**
     * True only for a feature whose purchase was recorded.
     */
    public static boolean isPaid(int feature) {
        return feature >= 0 && feature < purchased.length && purchased[feature];
    }

    /**
     * Asks for a purchase; the stand-in always answers unpaid.
     */
    public static boolean purchase(int offer) {
        return false;
    }

    static void recordPurchase(int feature) {
        purchased[feature] = true;
    }
}
