package billing;

/**
 * Stand-in for the SMS billing service, which is not rebuilt here: every purchase is answered
 * unpaid, so every send fails. Nothing in the game sets it to paid; only a test (src/test) may.
 */
public final class SmsBilling {
	/** Billing's answer: false (unpaid) unless a test sets it. */
	public static boolean paid = false;

	private SmsBilling() {
	}

	/**
	 * Sends the purchase SMS for item and waits for billing: true only when billing confirms the
	 * purchase paid.
	 */
	public static boolean purchase(int item) {
		return paid;
	}
}
