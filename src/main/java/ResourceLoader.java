/*
 * Loads images, raw bytes and little-endian 16-bit arrays. Each name is looked up first as a plain
 * resource and otherwise inside packed .cat catalogue resources. init reads /flen.txt, which lists
 * a name and size per line, and then reads every catalogue it names into per-catalogue tables of
 * name hashes and sizes. Packed data is found by hashing the name, locating its pair, and skipping
 * the catalogue stream past its header and the earlier entries. The class also saves and loads a
 * single record per RMS store. init must run before any other method.
 */
import java.io.InputStream;

import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;

final class ResourceLoader {
    private static MIDlet midlet;
    /**
     * Shared 6-byte scratch for catalogue headers, entries and 16-bit reads.
     */
    private static byte[] buffer;
    /**
     * Contents of /flen.txt. It stays empty if reading fails, so every size lookup then falls back
     * to the catalogues.
     */
    private static String indexText = "";
    private static String[] names;
    /**
     * Per catalogue, pairs of ints: the name hash at each even index and the entry size at the
     * next. The slot stays null when the header is not recognized.
     */
    private static int[][] offsets;

    public static void init(MIDlet app) {
        midlet = app;
        buffer = new byte[6];
        try {
            InputStream stream = midlet.getClass().getResourceAsStream("/flen.txt");
            StringBuffer sb = new StringBuffer(256);
            int count = 0;
            int limit = 256;
            int ch;
            while ((ch = stream.read()) >= 0) {
                // Grows capacity in steps of 64 once past the first 256 characters.
                if (count > limit) {
                    limit += 64;
                    sb.ensureCapacity(limit);
                }
                sb.append((char)ch);
                count++;
            }
            indexText = sb.toString();
            stream.close();
        } catch (Exception e) {
        }
        System.gc();
        loadIndex();
    }

    /**
     * Scans /flen.txt lines of the form "name size" for a case-insensitive match of exactly the
     * same length. For "/logo0.png 1234" ending in CR LF, idx is 10, start is 11 and end is the
     * CR's index, giving 1234. Names not listed fall back to the catalogue size, and -1 means
     * neither source knows the name.
     */
    public static int getSize(String name) {
        int pos = 0;
        int idx;
        do {
            idx = indexText.indexOf(32, pos);
            if (idx > 0 && name.length() == idx - pos && name.regionMatches(true, 0, indexText, pos, idx - pos)) {
                int start = idx + 1;
                // end stops one character before the newline, so lines are expected to end in CR
                // LF. With no newline, end runs to the end of the text.
                int end = indexText.indexOf(10, start) - 1;
                if (end < 0) {
                    end = indexText.length();
                }
                return Integer.parseInt(indexText.substring(start, end));
            }
            // When no newline follows, indexOf returns -1, pos becomes 0 and the loop ends.
            pos = indexText.indexOf(10, pos) + 1;
        } while (pos > 0);

        int hashId = findHash(name);
        if (hashId >= 0) {
            return offsets[hashId >> 16][(hashId & 0xFFFF) + 1];
        }
        return -1;
    }

    public static Image loadImage(String name) {
        Image img = null;
        try {
            // The platform resource loader is tried first; only if it throws is the name sized and
            // decoded from bytes.
            img = Image.createImage(name);
        } catch (Exception e) {
            int size;
            if ((size = getSize(name)) > 0) {
                byte[] data;
                if ((data = readEntry(name, size)) != null) {
                    img = Image.createImage(data, 0, size);
                }
            }
        }
        return img;
    }

    private static byte[] readEntry(String name, int size) {
        byte[] data = null;
        InputStream stream;
        if ((stream = openStream(name)) != null) {
            data = new byte[size];
            readFully(stream, data, 0, size);
            try {
                stream.close();
            } catch (Exception e) {
            }
        }
        return data;
    }

    public static byte[] loadBytes(String name) {
        byte[] data = null;
        int size;
        if ((size = getSize(name)) > 0) {
            data = readEntry(name, size);
        }
        return data;
    }

    /**
     * Each pair of bytes is read little-endian, so 0x34 then 0x12 gives 0x1234. An odd final byte
     * is not read.
     */
    public static short[] loadShorts(String name) {
        short[] result = null;
        InputStream stream;
        int size;
        if ((size = getSize(name)) > 0 && (stream = openStream(name)) != null) {
            result = new short[size >> 1];
            for (int i = 0; i < size >> 1; i++) {
                readFully(stream, buffer, 0, 2);
                result[i] = (short)(buffer[0] & 255 | (buffer[1] & 255) << 8);
            }
            try {
                stream.close();
            } catch (Exception e) {
            }
        }
        return result;
    }

    /**
     * Returns the first record of an existing store, or null if the store is missing, empty or
     * fails to open. The store is closed either way.
     */
    public static byte[] readRecord(String name) {
        RecordStore rs = null;
        byte[] data = null;
        try {
            rs = RecordStore.openRecordStore(name, false);
            System.gc();
            RecordEnumeration re = rs.enumerateRecords(null, null, false);
            data = rs.getRecord(re.nextRecordId());
        } catch (Exception e) {
        }
        if (rs != null) {
            try {
                rs.closeRecordStore();
            } catch (Exception e) {
            }
        }
        return data;
    }

    /**
     * Deletes any old store first so the store holds just this one record; a failed delete of a
     * missing store is ignored. Returns false if adding or closing fails.
     */
    public static boolean writeRecord(String name, byte[] data, int len) {
        RecordStore rs = null;
        boolean ok = true;
        try {
            RecordStore.deleteRecordStore(name);
        } catch (Exception e) {
        }
        try {
            rs = RecordStore.openRecordStore(name, true);
            rs.addRecord(data, 0, len);
        } catch (Exception e) {
            ok = false;
        }
        if (rs != null) {
            try {
                rs.closeRecordStore();
            } catch (Exception e) {
                ok = false;
            }
        }
        return ok;
    }

    /**
     * Reads until len bytes arrive or the stream ends. A short stream leaves the rest of buf
     * unchanged, and errors are swallowed.
     */
    private static void readFully(InputStream stream, byte[] buf, int offset, int len) {
        try {
            int n;
            while (len > 0 && (n = stream.read(buf, offset, len)) >= 0) {
                offset += n;
                len -= n;
            }
        } catch (Exception e) {
        }
    }

    private static InputStream openStream(String name) {
        InputStream stream = null;
        try {
            stream = midlet.getClass().getResourceAsStream(name);
        } catch (Exception e) {
        }
        if (stream == null) {
            stream = openOffsetStream(name);
        }
        return stream;
    }

    /**
     * Makes two passes over the index lines. The first counts names ending in .cat, checked
     * case-insensitively just before the space, to size names and offsets; the second fills them
     * in. Each catalogue starts with a 4-byte header whose last two bytes give a little-endian
     * entry count. Each entry that follows is 6 bytes: a 4-byte little-endian hash and a 2-byte
     * little-endian size.
     */
    private static void loadIndex() {
        final String ext = ".cat";
        for (int pass = 0; pass < 2; pass++) {
            int size = 0;
            int pos = 0;
            int idx;
            do {
                idx = indexText.indexOf(32, pos);
                if (idx > 0 && ext.regionMatches(true, 0, indexText, idx - 4, 4)) {
                    if (pass == 1) {
                        names[size] = indexText.substring(pos, idx);
                        try {
                            InputStream stream = midlet.getClass().getResourceAsStream(names[size]);
                            readFully(stream, buffer, 0, 4);
                            // catalogue header: 'D', '!' and a 16-bit entry count
                            if (buffer[0] == 68 && buffer[1] == 33) {
                                // Two ints per entry, so 3 entries give 6 slots.
                                int count = (buffer[2] & 255 | (buffer[3] & 255) << 8) << 1;
                                offsets[size] = new int[count];
                                for (int i = 0; i < offsets[size].length >> 1; i++) {
                                    readFully(stream, buffer, 0, 6);
                                    offsets[size][i << 1] = buffer[0] & 255 | (buffer[1] & 255) << 8 | (buffer[2] & 255) << 16 | (buffer[3] & 255) << 24;
                                    offsets[size][(i << 1) + 1] = buffer[4] & 255 | (buffer[5] & 255) << 8;
                                }
                            }
                            stream.close();
                        } catch (Exception e) {
                        }
                    }
                    size++;
                }
                pos = indexText.indexOf(10, pos) + 1;
            } while (pos > 0);
            if (pass == 0) {
                names = new String[size];
                offsets = new int[size][];
            }
        }
    }

    /**
     * Opens the catalogue and skips the 4-byte header and 6 bytes per entry (length * 3, since
     * length is twice the entry count). It then skips the sizes of all earlier entries. For
     * example, with 3 entries and the name at pair index 4, skip is 4 + 18 plus the sizes at
     * indexes 1 and 3. The stream is returned at the start of that entry's data.
     */
    private static InputStream openOffsetStream(String name) {
        InputStream stream = null;
        int id = findHash(name);
        if (id >= 0) {
            int fileIdx = id & 0xFFFF;
            int catalogue = id >> 16;
            try {
                stream = midlet.getClass().getResourceAsStream(names[catalogue]);
                int skip = 4 + offsets[catalogue].length * 3;
                for (int i = 0; i < fileIdx; i += 2) {
                    skip += offsets[catalogue][i + 1];
                }
                int skipped;
                // skip can move fewer bytes than asked, so it is repeated until the count is used
                // up.
                while (skip > 0 && (skipped = (int)stream.skip(skip)) >= 0) {
                    skip -= skipped;
                }
            } catch (Exception e) {
            }
        }
        return stream;
    }

    private static int findHash(String name) {
        // the hash skips the first character of the name
        int hash = 5381;
        for (int i = 1; i < name.length(); i++) {
            hash = hash * 33 + name.charAt(i);
        }
        for (int i = 0; i < offsets.length; i++) {
            for (int j = 0; offsets[i] != null && j < offsets[i].length; j += 2) {
                if (offsets[i][j] == hash) {
                    return (i << 16) | j;
                }
            }
        }
        return -1;
    }
}
