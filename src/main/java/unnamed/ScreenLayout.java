package unnamed;

/**
 * Top edge of the player's hand row, for each screen the table lays out; a second row sits above
 * it.
 */
public class ScreenLayout {
	public static final int handY = 240;

	public static final int handYLarge = 250;

	public static final int handYPortrait = 250;

	public static final int handYLandscape = 170;
}
