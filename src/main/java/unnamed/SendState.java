package unnamed;

/**
 * Status and progress of the SMS that SmsDialog waits for: 0 while it is being sent, 1 once
 * billing confirmed it, -1 when the send failed.
 */
public class SendState {
	public static int status = 0;
	public static int progress = 0;
}
