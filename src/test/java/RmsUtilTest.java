/*
 * Exercises the record-store helpers on an emulator started once for the class. One test saves and
 * reloads a large, a small and a null payload under the same name. The other checks the two
 * integer codecs: intToBytes and bytesToInt for little-endian, writeInt and readInt for big-endian
 * at an offset.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

public class RmsUtilTest {
    @BeforeClass
    public static void startEmulator() {
        Emulator.start(null);
    }

    @Test
    public void recordsAreWrittenAndReadBackThroughTheRecordStore() {
        // The large payload is followed by a 3-byte one, so the later, shorter save must replace
        // the earlier data fully rather than leave its tail.
        byte[] data = new byte[700000];
        for (int i = 0; i < data.length; i++) {
            data[i] = (byte) (i * 31);
        }
        assertTrue(RmsUtil.saveRecords("rmsTest", data));
        assertArrayEquals(data, RmsUtil.loadRecords("rmsTest"));
        assertTrue(RmsUtil.saveRecords("rmsTest", new byte[] {1, 2, 3}));
        assertArrayEquals(new byte[] {1, 2, 3}, RmsUtil.loadRecords("rmsTest"));
        // Saving null is accepted and makes loadRecords return null for that name.
        assertTrue(RmsUtil.saveRecords("rmsTest", null));
        assertNull(RmsUtil.loadRecords("rmsTest"));
    }

    @Test
    public void eachByteOrderIsReadBackByItsOwnReader() {
        // intToBytes is little-endian: 0x12345678 becomes 78 56 34 12, and -2 survives the round
        // trip, so the sign is kept.
        byte[] little = RmsUtil.intToBytes(0x12345678);
        assertArrayEquals(new byte[] {0x78, 0x56, 0x34, 0x12}, little);
        assertEquals(0x12345678, RmsUtil.bytesToInt(little));
        assertEquals(-2, RmsUtil.bytesToInt(RmsUtil.intToBytes(-2)));

        byte[] big = new byte[6];
        // writeInt is big-endian from the given offset and returns the offset after its four
        // bytes: 1 + 4 = 5, and bytes 0 and 5 stay zero.
        assertEquals(5, RmsUtil.writeInt(big, 1, 0x12345678));
        assertArrayEquals(new byte[] {0, 0x12, 0x34, 0x56, 0x78, 0}, big);
        assertEquals(0x12345678, RmsUtil.readInt(big, 1));
        RmsUtil.writeInt(big, 0, -2);
        assertEquals(-2, RmsUtil.readInt(big, 0));
    }
}
