import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.InputStream;
import java.util.Hashtable;

public final class Resources {
	
	private static DataInputStream stream;
		
	private static int[] resourceIds;
	
	private static int[] resourceOffsets;
	
	private static int currentId = -1;
	
	private static Hashtable cache;

	/**
	 * Loads a resource by id and caches the result
	 * @param resourceId the lower word is the file index, the higher word the resource type
	 * @return the bytes of the resource, or null if it could not be read
	 */
	public static byte[] load(final int resourceId) {
		if(resourceId == -1) return null;
		if(cache == null) {
			cache = new Hashtable();
		}
		byte[] b;
		if((b = (byte[]) cache.get(new Integer(resourceId))) != null) return b;
		final int index = resourceId & 0x0000ffff;
		final int type = (resourceId >> 16) & 0x0000ffff;
		b = null;
		try {
			switch(type) {
				case 0:
					b = readResourceBytes(index + ".res", true);
				break;
			}
			cache.put(new Integer(resourceId), b);
		} catch (Exception e) {}
		return b;
	}				
	
	public static byte[] loadResourceFile(String file) {
		return readResourceBytes(file, false);
	}
		
	private static byte[] readResourceBytes(String file, boolean skipHeader) {
		try {
			ByteArrayOutputStream b = new ByteArrayOutputStream();
			InputStream is = GameCanvas.midlet.getClass().getResourceAsStream("/" + file);
			if(skipHeader) is.skip(4);
			int y = 0;
			while ((y = is.read()) != -1) {
				b.write(y);
			}
			is.close();
			return b.toByteArray();
		} catch (Exception e) {}
		return null;
	}
		
	/**
	 * Clears the resource tables and closes the open stream
	 */
	public static void reset() {
		currentId = -1;
		resourceIds = null;
		resourceOffsets = null;
		try {
			if(stream != null) {
				stream.close();
				stream = null;
			}
		} catch (Exception e) {}
	}
}
