// Stand-in for the Walle channel reader bundled in the maker's base library com.yc.basis (not
// served here): reads the channel that Walle writes into the APK Signing Block.
package com.yc.basis.utils.channel;

import android.content.Context;

import org.json.JSONObject;

import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class WalleChannelReader {
    /** Walle's id-value pair id inside the APK Signing Block; the value is JSON with "channel". */
    private static final int CHANNEL_ID = 0x71777777;

    /**
     * The channel of the installed APK, or null when the APK carries none or can't be read.
     */
    public static String getChannel(Context context) {
        if (context == null) return null;
        try (RandomAccessFile apk = new RandomAccessFile(context.getApplicationInfo().sourceDir, "r")) {
            String json = readPair(apk);
            return json == null ? null : new JSONObject(json).optString("channel", null);
        } catch (Exception e) {
            return null;
        }
    }

    private static String readPair(RandomAccessFile apk) throws Exception {
        long length = apk.length();
        // End of central directory: at least 22 bytes, with a comment of up to 65535 bytes.
        int tail = (int) Math.min(length, 22 + 0xFFFF);
        ByteBuffer end = read(apk, length - tail, tail);
        int eocd = -1;
        for (int i = tail - 22; i >= 0; i--) {
            if (end.getInt(i) == 0x06054b50) { eocd = i; break; }
        }
        if (eocd < 0) return null;
        long centralDir = end.getInt(eocd + 16) & 0xFFFFFFFFL;
        if (centralDir < 32) return null;
        // The signing block ends with its size (8 bytes) and the magic "APK Sig Block 42".
        ByteBuffer footer = read(apk, centralDir - 24, 24);
        if (footer.getLong(8) != 0x20676953204b5041L || footer.getLong(16) != 0x3234206b636f6c42L) return null;
        long size = footer.getLong(0);
        long start = centralDir - size - 8;
        if (size < 24 || start < 0 || size > Integer.MAX_VALUE) return null;
        ByteBuffer pairs = read(apk, start + 8, (int) (size - 24));
        while (pairs.remaining() >= 12) {
            long pairLen = pairs.getLong();
            int id = pairs.getInt();
            int valueLen = (int) (pairLen - 4);
            if (valueLen < 0 || valueLen > pairs.remaining()) return null;
            if (id == CHANNEL_ID) {
                byte[] value = new byte[valueLen];
                pairs.get(value);
                return new String(value, "UTF-8");
            }
            pairs.position(pairs.position() + valueLen);
        }
        return null;
    }

    private static ByteBuffer read(RandomAccessFile apk, long offset, int count) throws Exception {
        byte[] bytes = new byte[count];
        apk.seek(offset);
        apk.readFully(bytes);
        return ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN);
    }
}
