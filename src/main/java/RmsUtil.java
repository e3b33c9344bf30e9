/*
 * Stores a byte array in a named MIDP record store and reads it back. It also has helpers for
 * random ranges, index wrapping and int/byte conversion. saveRecords recreates the store and
 * writes the data in chunks, one record each, and loadRecords joins the records again in record-id
 * order. intToBytes and bytesToInt use little-endian order, while writeInt and readInt use
 * big-endian order, so the two pairs cannot be mixed.
 */
import java.io.ByteArrayOutputStream;
import java.util.Random;

import javax.microedition.rms.RecordStore;

public final class RmsUtil
{
	private static final Random random = new Random();

	public static final int randomInt(int min, int max)
	{
		return Math.abs(random.nextInt() % (max - min + 1)) + min;
	}

	/**
	 * A negative index is raised by one size before the remainder is taken, so -1 with size 5
	 * gives 4, and 7 with size 5 gives 2.
	 */
	public static final int wrapIndex(int index, int size)
	{
		if (index < 0)
		{
			index += size;
		}
		return index % size;
	}

	public static boolean saveRecords(String fileName, byte[] recordData)
	{
		RecordStore db = null;

		boolean result = true;
		try
		{
			// Deleting first drops the records of an earlier save, and a failure such as no store
			// existing is ignored. With null data the method ends after this step and returns
			// true.
			RecordStore.deleteRecordStore(fileName);
		}
		catch (Exception e)
		{
		}
		if (recordData != null)
		{
			try
			{
				// create or open
				db = RecordStore.openRecordStore(fileName, true);
				// 576=512+64
				int maxArrLen = 512 * 1024 + 64 * 1024;
				// Ceiling division: 1,000,000 bytes gives 2 chunks of 589,824 and 410,176 bytes,
				// and an empty array adds no records.
				int arrCount = (recordData.length + maxArrLen - 1) / maxArrLen;
				int startIdx = 0;
				int len;
				for (int i = 1; i <= arrCount; i++)
				{
					startIdx = (i - 1) * maxArrLen;
					len = recordData.length - startIdx;
					if (len > maxArrLen)
					{
						len = maxArrLen;
					}
					db.addRecord(recordData, startIdx, len);
					startIdx += len;
				}
			}
			catch (Exception e)
			{
				result = false;
			}
			if (db != null)
			{

				try
				{
					db.closeRecordStore();
				}
				catch (Exception e)
				{
				}
			}
		}
		return result;

	}

	public static byte[] loadRecords(String fileName)
	{

		RecordStore db = null;
		byte[] rmsData = null;
		try
		{
			// Passing false does not create the store, so a missing name throws and the method
			// returns null. Records are read from id 1 upward, which matches a store that
			// saveRecords has just recreated.
			db = RecordStore.openRecordStore(fileName, false);
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			int currentCount = db.getNumRecords();

			for (int i = 1; i <= currentCount; i++)
			{
				baos.write(db.getRecord(i));
			}

			db.closeRecordStore();
			db = null;
			rmsData = baos.toByteArray();
		}
		catch (Throwable e)
		{
			rmsData = null;
		}
		finally
		{
			if (db != null)
			{
				try
				{
					db.closeRecordStore();
				}
				catch (Throwable e)
				{
				}
			}
		}
		return rmsData;

	}

	public static void clearAllRecords()
	{
		System.out.println(" 清空 rms ");
		try
		{
			String[] rmsList = RecordStore.listRecordStores();
			if (rmsList != null)
			{

				for (int i = 0; i < rmsList.length; i++)
				{
					System.out.println("rmsList: " + rmsList[i]);
					byte[] data = loadRecords(rmsList[i]);
					if (data == null)
					{
						continue;
					}
					// Stores that fail to load or hold no bytes are kept, and only stores that
					// hold data are deleted.
					if (data.length != 0)
					{
						RecordStore.deleteRecordStore(rmsList[i]);
					}
				}
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	public static byte[] intToBytes(int intValue)
	{
		byte[] result = new byte[4];

		// Example: 0x12345678 becomes {0x78, 0x56, 0x34, 0x12}, lowest byte first.
		result[0] = (byte) ((intValue & 0x000000FF));
		result[1] = (byte) ((intValue & 0x0000FF00) >> 8);
		result[2] = (byte) ((intValue & 0x00FF0000) >> 16);
		result[3] = (byte) ((intValue & 0xFF000000) >> 24);

		return result;
	}

	public static int bytesToInt(byte[] intByte)
	{
		// Masking each shifted byte removes sign extension, so this reverses intToBytes.
		return (intByte[0] & 0xff) | ((intByte[1] << 8) & 0xff00)
				| ((intByte[2] << 16) & 0xff0000)
				| ((intByte[3] << 24) & 0xff000000);
	}

	public static int writeInt(byte[] out, int offset, int v)
	{
		// Writes the highest byte first and returns offset + 4, so that calls can be chained;
		// readInt reads this same layout.
		out[offset++] = (byte) (v >>> 24);
		out[offset++] = (byte) (v >>> 16);
		out[offset++] = (byte) (v >>> 8);
		out[offset++] = (byte) v;
		return offset;
	}

	/**
	 * 读取int值
	 */
	public static final int readInt(byte[] buf, int pos)
	{
		return (buf[pos] & 0xff) << 24 | (buf[pos + 1] & 0xff) << 16
				| (buf[pos + 2] & 0xff) << 8 | buf[pos + 3] & 0xff;
	}
}
