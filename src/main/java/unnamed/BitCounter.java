/*
 * Static helpers that count set bits in a long, in the low byte of an int, in the elements of an
 * int array and over bit ranges.
 */
package unnamed;

public abstract class BitCounter
{
	public static int countBits(long value)
	{
		int rcount=0;
		// Scans only the low 14 nibbles, bits 0 to 55, and skips each zero nibble whole.
		int vlen= 0xE;
		
		for(int i=0; i<vlen; i++)
		{
			if(((value>>(i<<2))& 0xF) != 0)
			{
				for(int j=0; j<4; j++)
					if(((value>>((i*4)+j))& 0x1) > 0) rcount++;
			}
		}
		
		return rcount;
	}
	
	public static int countBits(int value)
	{
		int rcount=0;
		// Only bits 0 to 7 are counted, so 0x1FF gives 8.
		int vlen= 8;
		
		for(int i=0; i<vlen; i++)
		{
			if (((value>>i)&1)>0) rcount++;
		}
		
		return rcount;
	}
	
	public static int countBitsArray(int[] value)
	{
		int rcount=0;
		// Reads elements 0 to 13, so the array needs at least 14 entries, and counts only the low
		// 8 bits of each.
		int vlen= 0xE;
		
		for(int i=0; i<vlen; i++)
		{
			if(value[i] != 0)
			{
				for(int j=0; j<8; j++)
					if(((value[i]>>j)& 0x1) > 0) rcount++;
			}
		}
		
		return rcount;
	}

	public static int countBitsInRange(long value, int startPos, int endPos)
	{
		int result= 0;
		
		// Counts bits startPos through endPos-1; e.g. 0b1011 over 0..2 gives 2.
		for(int i=startPos; i<endPos; i++)
		{
			if(((value >> i) & 0x1) > 0) result++;
		}
		
		return result;
	}	

	public static int countBitsInArrayRange(int[] value, int startPos, int endPos)
	{
		int result= 0;
		
		for(int i=startPos; i<endPos; i++)
		{
			result+= countBits((long)value[i]);
		}
		
		return result;
	}
}
