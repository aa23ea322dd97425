package unnamed;

/**
 * Mutable static switches shared by the whole program; testMode starts off and enabled on.
 */
public class Flags{
	public static boolean	testMode		= false;
	
	public static boolean	enabled		= true;
}
