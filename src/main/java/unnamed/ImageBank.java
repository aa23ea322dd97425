/*
 * Reads images from one resource laid out as a key byte, a record count, a 4-byte offset per
 * record and then the record data, with the count, offsets and data all adjusted by the key byte.
 * Records below preloadIndex are read into memory at construction and turned into images on demand
 * by getImage, using one slot per record or a small least-recently-used cache. Later records are
 * streamed in order with loadNextImage or reached with seekStream. Streamed reads follow the
 * cursor, so records must be taken in order.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Image;

public class ImageBank {
	
	private int recordCount = 0;
	private int preloadIndex = 0;
	private byte[] rawData;
	private int[] offsets;
	public Image currentImage;
	
	/**
	 * Index of the record the stream is positioned at; streaming reads use it to find their
	 * length.
	 */
	private int cursor;
	
	private String resourceName;
	private DataInputStream stream;       
	private int keyByte = 0; 

	/**
	 * When equal to preloadIndex, the cache holds one image per preloaded record, indexed
	 * directly; otherwise it is an LRU of cacheSize slots keyed by record index.
	 */
	private short cacheSize = 0;
    private Image[] imageCache;
    private short[] cacheKeys;
    /**
     * Ages form a permutation of 0..cacheSize-1, with 0 the least recently used.
     */
    private short[] cacheAge;


	public ImageBank(String name, int preloadIndex, int cachesize) {
		resourceName = name;
		this.preloadIndex = preloadIndex;
		cacheSize = (short) cachesize;
		
		stream =  new DataInputStream("".getClass().getResourceAsStream("/"+name) );
		readHeader();
		
		Logger.log("Open","Bin Files "+name+" OK");
	}
	
	/**
	 * Offsets are relative to the end of the header; offset i is stored with key*i added, and the
	 * count with key added. rawData receives every byte before record preloadIndex, so only
	 * records below it can be built from memory; with preloadIndex 0 or less no cache arrays are
	 * built.
	 */
	private void readHeader()
	{
			try {
				cursor = 0;
				keyByte = stream.readUnsignedByte();
				recordCount = stream.readUnsignedShort() - keyByte;
				offsets = new int[recordCount];
				for(int i = 0; i < recordCount; i++){
					offsets[i] = stream.readInt() - (keyByte*i);	
				}
				if (preloadIndex<=0) return;								
				rawData = new byte[offsets[preloadIndex]];		
				stream.readFully(rawData);				
				for(int i = 0; i < rawData.length; i++){
					rawData[i] -= keyByte;	
				}				
				
				if (cacheSize>0) {
					imageCache= new Image[cacheSize];
					if (preloadIndex != cacheSize) {
						cacheKeys= new short[cacheSize];
						cacheAge= new short[cacheSize];
					}
					clearCache();
				}
				
				cursor = preloadIndex;		        
			} catch (Throwable t) {
				throw sneakyThrow(t);
			}
			
	}
	/**
	 * Reopens the resource because the stream cannot rewind, then skips 3 header bytes, 4 per
	 * offset and the record's offset; e.g. 10 records and offset 200 skip 243 bytes.
	 */
	public DataInputStream seekStream(int index) throws IOException {
		
		closeStream();
		
		stream =  new DataInputStream("".getClass().getResourceAsStream("/"+resourceName) );
		stream.skipBytes(3+(recordCount<<2)+offsets[index]);
		cursor = index;
		return stream;
	}
	
	public void closeStream(){
		try{ stream.close(); }catch(Exception e){}
		stream = null;
	}
	
	/**
	 * Hands out the stream at the current record and advances cursor without reading; the caller
	 * must consume exactly that record to keep later reads aligned.
	 */
	public DataInputStream nextStream(){
		Logger.log("getStream",cursor);
		cursor++;
		return stream;
	}
	
	/**
	 * Length is the next offset minus this one, so the record needs a following offset; a
	 * zero-length record yields null but still advances cursor, and any failure is rethrown
	 * unchecked.
	 */
	public Image loadNextImage(){		
		try {
			Logger.log("loadImageFromRawData",cursor);
			Image result = null;
			int rawDataSize = offsets[cursor +1] - offsets[cursor];
			if(rawDataSize > 0){
				byte[] rawData = new byte[rawDataSize];		
				stream.readFully(rawData);					
				for(int i = 0; i < rawData.length; i++){
					rawData[i] -= keyByte;	
				}			
				result = Image.createImage(rawData,0,rawData.length);
				rawData = null;
			}
			cursor++;
			return result;
		} catch (Throwable t) {
			throw sneakyThrow(t);
		}
	}
	

	
	/**
	 * A hit returns its slot; a miss evicts the slot with age 0, the least recently used, falling
	 * back to slot 0, and builds the image there.
	 */
	private short findCacheSlot( int index, byte imgCode )
	{
		short i;
		
		for(i=0; i<cacheSize; i++)
		{
			if (cacheKeys[i] == index) return i;
		}
		
		short slot = 0;
		for(i=0; i<cacheSize; i++)
		{
			if (cacheAge[i] == 0)
			{
				slot= i;
				break;
			}
		}
		
		imageCache[slot] = createRawImage(index, imgCode);
		cacheKeys[slot]= (short)index;
		
		
		return slot;
	}

	/**
	 * Direct mode drops only images; LRU mode also sets keys to -1, matching no record, and resets
	 * ages to 0..n-1 so slot 0 is evicted first.
	 */
	public void clearCache()
	{
		currentImage = null;
		if (cacheSize == preloadIndex)
		{
			for(short i=0; i < cacheSize; i++)
	        {
				imageCache[i]= null;
	        }		
		}
		else
		{
			for(short i=0; i < cacheSize; i++)
			{
				cacheKeys[i]= -1;        			
				cacheAge[i]= i;
				imageCache[i]= null;
			}
		}
	}
	
	/**
	 * Direct mode builds each image on first request and keeps it; otherwise the LRU path runs,
	 * and with no cache a new image is made on every call.
	 */
	public Image getImage( int index)
	{
		if (preloadIndex == cacheSize)
		{
			if (imageCache[index]==null) imageCache[index]= createRawImage(index, (byte)-1);
			currentImage = imageCache[index];
			return currentImage;
		}
		return loadCachedImage( index, (byte)-1);
		
	}
	
	private Image loadCachedImage( int index, byte imgCode)
	{
		
		short i;
		short slot;
		short age;
		
		currentImage = null;
		if (cacheSize <= 0) currentImage = createRawImage(index, imgCode);
		else
		{
			slot= findCacheSlot(index, imgCode);
			age= cacheAge[slot];
			// e.g. ages [0,1,2] and a use of slot 0: it becomes 3, then every age above 0 drops by
			// one, giving [2,0,1], so the next miss takes slot 1.
			cacheAge[slot]= cacheSize;
			for(i=0; i<cacheSize; i++)
			{
				if (cacheAge[i]>age) cacheAge[i]--;
			}
			
			currentImage= imageCache[slot];					
		}
		
		return currentImage;
	}
	/**
	 * Builds from the preloaded bytes at the record's offset; an empty record gives null, and a
	 * failure is logged and also gives null.
	 */
	private Image createRawImage( int index, byte imgCode)
	{
		Image rImg= null;
		try
		{
			int sPos = offsets[index];
			int sLen = offsets[index +1]- offsets[index];
			if (sLen== 0) return null;
			rImg = Image.createImage(rawData, sPos, sLen);
		}
		catch (Exception e)
		{
			Logger.log("ERR "+resourceName,"createRawTemp @ "+index);
		}
		return rImg;
	}

	// Rethrows any exception unchanged without declaring it
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		throw (T) thrown;
	}
	
}
