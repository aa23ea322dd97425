package unnamed;

/**
 * Seat positions on the table, one entry a seat in the order bottom (own seat), right, left, top;
 * each packs x in the low 16 bits and y in the high 16 bits.
 */
public class Layout {
	/** Centre of the turn glow beside each seat. */
	public static final int[] glowPosPortrait = { 24 | (296 << 16), 216 | (120 << 16), 24 | (120 << 16), 120 | (28 << 16) };

	public static final int[] glowPosLandscape = { 24 | (216 << 16), 296 | (90 << 16), 24 | (90 << 16), 160 | (28 << 16) };

	/** Where each seat's played cards are laid. */
	public static final int[] markerPosPortrait = { 72 | (190 << 16), 200 | (112 << 16), 40 | (112 << 16), 88 | (64 << 16) };

	public static final int[] markerPosLandscape = { 112 | (140 << 16), 280 | (84 << 16), 40 | (84 << 16), 128 | (48 << 16) };
}
