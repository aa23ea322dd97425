/*
 * Reads a packed resource of numbered entries, each read as an image or as raw bytes. The header
 * is a key byte, an entry count and a table of start offsets, each stored with an amount added
 * that depends on the key byte. The constructor opens the resource and parses the header. After
 * that, loadImage() or getStream() walks entries in order from the live stream. With a positive
 * preloadIndex, the leading entries are instead decoded into memory, and getImage() builds images
 * from them through an optional cache. seek() reopens the resource to jump to any entry, and
 * position tracks the entry the stream will read next.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Image;

public class BinFile 
{
    private String name;
    /**
     * Entry i spans offsets[i] to offsets[i+1], so the last usable entry index is offsetCount - 2.
     */
    private int offsetCount;
    /**
     * Count of leading entries decoded into rawData; zero or less keeps the file in streaming
     * mode.
     */
    private int preloadIndex;
    private byte[] rawData;
    private int[] offsets;
    public Image currentImage;
    private DataInputStream stream;
    private int position;
    /**
     * Subtracted from every payload byte, and multiplied by the index to undo each stored offset.
     */
    private int keyByte;
    private short cacheSize;
    private Image[] imageCache;
    /**
     * Entry index held by each slot, with -1 for an empty slot. cacheAge ranks the slots from 0
     * (least recently used) to cacheSize - 1 (newest).
     */
    private short[] cacheKeys;
    private short[] cacheAge;

    public BinFile(String name, int preloadIndex, int count) 
    {
        offsetCount = 0;
        this.preloadIndex = 0;
        keyByte = 0;
        cacheSize = 0;
        this.name = name;
        this.preloadIndex = preloadIndex;
        cacheSize = (short) count;
        stream = new DataInputStream("".getClass().getResourceAsStream(new StringBuffer().append("/").append(name).toString()));
        readHeader();
        GameLog.log("Open", new StringBuffer().append("Bin Files ").append(name).append(" OK").toString());
    }

    private void readHeader() 
    {
        try 
        {
            position = 0;
            keyByte = stream.readUnsignedByte();
            // The stored count includes the key byte: with key 5, a stored value of 13 gives 8
            // offsets.
            offsetCount = stream.readUnsignedShort() - keyByte;
            offsets = new int[offsetCount];
            for (int j = 0; j < offsetCount; j++) 
            {
                // With key 5, a stored 115 at index 3 decodes to 100. Offsets count from the first
                // payload byte, which sits right after the 3 + 4 * offsetCount header bytes.
                offsets[j] = stream.readInt() - keyByte * j;
            }
            // With preloadIndex <= 0 the stream is left at the payload for sequential loadImage().
            // Otherwise the first offsets[preloadIndex] payload bytes are decoded into rawData for
            // createImage().
            if (preloadIndex <= 0) 
            {
                return;
            }
            // offsets[preloadIndex] is where that entry begins, so this reads exactly entries 0 to
            // preloadIndex - 1. For example, offsets {0, 40, 90} with preloadIndex 2 read 90
            // bytes.
            rawData = new byte[offsets[preloadIndex]];
            stream.readFully(rawData);
            for (int k = 0; k < rawData.length; k++) 
            {
                // The subtraction wraps within a byte, so a stored 3 with key 5 becomes -2 (254
                // unsigned).
                rawData[k] = (byte)(rawData[k] - keyByte);
            }
            if (cacheSize > 0) 
            {
                imageCache = new Image[cacheSize];
                // When preloadIndex equals cacheSize the cache is indexed directly by image number;
                // otherwise it is an LRU of cacheSize slots.
                if (preloadIndex != cacheSize) 
                {
                    cacheKeys = new short[cacheSize];
                    cacheAge = new short[cacheSize];
                }
                clearCache();
            }
            // The stream now sits at the start of entry preloadIndex, so later streaming reads
            // continue from there.
            position = preloadIndex;
        } 
        catch(Throwable throwable) 
        {
        	// Any read failure leaves the constructor as an unchecked throw.
        	throw rethrow(throwable);
        }
    }

    public DataInputStream seek(int i) throws IOException 
    {
        close();
        stream = new DataInputStream("".getClass().getResourceAsStream(new StringBuffer().append("/").append(name).toString()));
        // The header is 1 key byte, 2 count bytes and 4 bytes per offset. Reopening starts again
        // at byte 0, so this skip count is absolute.
        stream.skipBytes((offsetCount << 2) + 3 + offsets[i]);
        position = i;
        return stream;
    }

    public void close() 
    {
        try 
        {
            stream.close();
        } 
        catch(Exception exception) {
        }
        // The stream is nulled even if closing failed, so stream reads need a seek() first.
        stream = null;
    }

    public DataInputStream getStream() 
    {
        GameLog.log("getStream", position);
        // Counts the entry the caller is about to read, so the caller must consume exactly that
        // entry's bytes for a later loadImage() to stay aligned.
        position++;
        return stream;
    }

    public Image loadImage() {
        try 
        {
            GameLog.log("loadImageFromRawData", position);
            Image image = null;
            int i = offsets[position + 1] - offsets[position];
            // A zero-length entry reads nothing and returns null, yet still advances position, so
            // the stream stays in step with the next entry.
            if (i > 0) 
            {
                byte data[] = new byte[i];
                stream.readFully(data);
                for (int j = 0; j < data.length; j++) {
                    data[j] = (byte)(data[j] - keyByte);
                }
                image = Image.createImage(data, 0, data.length);
                data = null;
            }
            position++;
            return image;
        }
        catch(Throwable throwable) 
        {
        	throw rethrow(throwable);
        }
    }

    /**
     * A hit returns the slot already holding entry i. On a miss, the slot with age 0 (the least
     * recently used) is refilled. Because the ages stay a permutation of 0 to cacheSize - 1, such
     * a slot exists.
     */
    private short findCacheSlot(int i, byte mode) 
    {
        for (short j = 0; j < cacheSize; j++) 
        {
            if (cacheKeys[j] == i) 
            {
                return j;
            }
        }
        short slot = 0;
        for (short k = 0; k < cacheSize; k++) 
        {
            if (cacheAge[k] == 0) 
            {
                slot = k;
                break;
            }
        }
        imageCache[slot] = createImage(i, mode);
        cacheKeys[slot] = (short) i;
        return slot;
    }

    public void clearCache() 
    {
        currentImage = null;
        // Direct mode only drops images. LRU mode also empties every key and resets the ages to
        // slot order, so slot 0 is replaced first.
        if(cacheSize == preloadIndex) 
        {
            for (short s = 0; s < cacheSize; s++) {
                imageCache[s] = null;
            }
        } 
        else 
        {
            for (short s = 0; s < cacheSize; s++) 
            {
                cacheKeys[s] = -1;
                cacheAge[s] = s;
                imageCache[s] = null;
            }
        }
    }

    public Image getImage(int i) 
    {
        // In direct mode, i must be below cacheSize, and each image is built only once.
        if (preloadIndex == cacheSize) 
        {
            if (imageCache[i] == null) 
            {
                imageCache[i] = createImage(i, (byte) -1);
            }
            currentImage = imageCache[i];
            return currentImage;
        } 
        else 
        {
            return getCachedImage(i, (byte) -1);
        }
    }

    private Image getCachedImage(int index, byte mode) 
    {
        currentImage = null;
        if (cacheSize > 0) 
        {
            short slot = findCacheSlot(index, mode);
            short age = cacheAge[slot];
            // Moves the slot to the newest rank: its age becomes cacheSize, then every age above
            // its old value drops by one, including its own. With ages [0,1,2] and slot 0 hit,
            // this gives [3,1,2] and then [2,0,1].
            cacheAge[slot] = cacheSize;
            for (short k = 0; k < cacheSize; k++) 
            {
                if (cacheAge[k] > age) 
                {
                    cacheAge[k]--;
                }
            }
            currentImage = imageCache[slot];
        } 
        else 
        {
            // With no cache slots, every call builds a new image.
            currentImage = createImage(index, mode);
        }
        return currentImage;
    }

    private Image createImage(int i, byte mode) 
    {
        Image image = null;
        try 
        {
            // Only entries inside rawData can be built, so i must be below preloadIndex. A failure
            // is logged and gives null.
            int offset = offsets[i];
            int length = offsets[i + 1] - offsets[i];
            if (length == 0)
            {
                return null;
            }
            image = Image.createImage(rawData, offset, length);
        } 
        catch(Exception exception) 
        {
            GameLog.log(new StringBuffer().append("ERR ").append(name).toString(), new StringBuffer().append("createRawTemp @ ").append(i).toString());
        }
        return image;
    }
    
    // rethrows a checked exception without declaring it
	private static final <T extends Throwable> RuntimeException rethrow(Throwable throwable) throws T {
        // The cast is unchecked and erased, so the original throwable goes out unchanged. The
        // return type exists only so callers can write throw rethrow(t).
        throw (T)throwable;
    }
}
