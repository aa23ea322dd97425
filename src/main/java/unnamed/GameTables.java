/*
 * Holds constant lookup tables as public static int arrays: three eight-entry tables of small
 * numbers, four four-entry tables of 24-bit hex values and an eight-entry offset table.
 */
package unnamed;

public class GameTables
{
	public static final int[] priceTable = {
		 80,
		 50,
		 10,
		 50,
		 30,
		 25,
		 40,
		  5
	};
	
	public static final int[] levelTable = {
		20,
		40,
		70,
		60,
		10,
		20,
		20,
		80
	};
	
	public static final int[] damageTable = {
		30,
		40,
		30,
		20,
		60,
		70,
		50,
		10
	};
		
	public static final int[] colorTable1 = {
		0xB400A0,
		0x820041,
		0x8200FF,
		0x7100A0
	};
	
	public static final int[] colorTable2 = {
		0xFF0078,
		0xA00026,
		0xA000CA,
		0x410078
	};
	
	public static final int[] colorTable3 = {
		0x9600A0,
		0x780028,
		0x780102,
		0x5A00A0
	};
	
	/**
	 * The third entry is computed when this class initializes, from the first element of
	 * GameCanvas.getTable(3), so loading this class makes that call.
	 */
	public static final int[] colorTable4 = {
		0xE10078,
		0xA00005,
		0xEB - GameCanvas.getTable(3)[0] + 0xA00000,
		0xA0078
	};
	
	public static final int[] offsetTable = 
	{
		  0,
		 25,
		 60,
		 95,
		120,
		160,
		135,
		150
	};
}
