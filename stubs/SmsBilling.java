/**
 * Stand-in for the operator's SMS billing service, which cannot be reached here. It sends no
 * message and charges nothing: every charge answers unpaid. Only a test's own call to
 * setPaidForTest makes it answer paid; no start, setting or key does.
 */
final class SmsBilling {
    private static boolean paid;

    /**
     * Asks the operator to charge amount yuan for the product with the given codes; returns
     * whether it was paid.
     */
    static boolean charge(String versionCode, String channel, String cityCode, String operatorCode, int amount) {
        return paid;
    }

    static void setPaidForTest(boolean answer) {
        paid = answer;
    }
}
