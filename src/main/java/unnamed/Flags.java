package unnamed;

/**
 * Mutable static switches shared by the whole program; muted starts off and enabled on.
 */
public class Flags{
	public static boolean	muted			= false;
	
	public static boolean	enabled		= true;
}
