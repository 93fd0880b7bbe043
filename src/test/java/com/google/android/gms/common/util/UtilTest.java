/*
 * Checks several utilities from the Play services common util package under Robolectric: ArraySet
 * membership, HexDumpUtils line layout, IOUtils stream copying, MapUtils JSON output, ScopeUtil
 * conversion and the NoBackupUtils folder. Each test is independent and uses only in-memory data
 * or the application context.
 */
package com.google.android.gms.common.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import com.google.android.gms.common.api.Scope;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class UtilTest {

    @Test
    public void setKeepsOneOfEachElement() {
        ArraySet<String> set = new ArraySet<>();
        assertTrue(set.add("a"));
        assertFalse(set.add("a"));
        ArraySet<String> other = new ArraySet<>();
        other.addAll(Arrays.asList("a", "b"));
        // addAll returns true because "b" is new, then false on the repeat because nothing
        // changes.
        assertTrue(set.addAll(other));
        assertFalse(set.addAll(other));
        assertTrue(set.remove("a"));
        assertEquals(1, set.size());
        assertTrue(set.contains("b"));
    }

    @Test
    public void hexDumpSixteenBytesALine() {
        byte[] bytes = new byte[20];
        for (int i = 0; i < bytes.length; i++) {
            // The bytes count up from 0xF0 and wrap past 0xFF to 0x00 at index 16.
            bytes[i] = (byte) (i + 0xF0);
        }
        // Each line holds sixteen bytes with a dash after the eighth and starts with its hex
        // offset. Twenty bytes therefore give one full line at 0000 and four bytes at 0010.
        assertEquals("0000: F0 F1 F2 F3 F4 F5 F6 F7 - F8 F9 FA FB FC FD FE FF\n0010: 00 01 02 03\n",
                HexDumpUtils.dump(bytes, 0, 20, true));
        // A length that reaches past the array's end gives null instead of throwing.
        assertNull(HexDumpUtils.dump(bytes, 0, 21, true));
    }

    @Test
    public void streamCopyCountsAndCloses() throws IOException {
        byte[] data = new byte[3000];
        Arrays.fill(data, (byte) 7);
        final boolean[] closed = {false};
        // close() is overridden to record the call, because ByteArrayInputStream's own close has
        // no visible effect.
        InputStream in = new ByteArrayInputStream(data) {
            @Override
            public void close() {
                closed[0] = true;
            }
        };
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // With the last argument true, the copy returns the byte count of 3000 and closes the
        // input.
        assertEquals(3000, IOUtils.copyStream(in, out, true));
        assertArrayEquals(data, out.toByteArray());
        assertTrue(closed[0]);
        assertArrayEquals(data, IOUtils.readInputStreamFully(new ByteArrayInputStream(data), false));
    }

    @Test
    public void mapWrittenAsJson() {
        LinkedHashMap<String, String> map = new LinkedHashMap<>();
        map.put("name", "Bar");
        map.put("tab", null);
        StringBuilder json = new StringBuilder();
        MapUtils.writeStringMapToJson(json, map);
        // A null value is written as the JSON literal null. LinkedHashMap keeps insertion order,
        // so the key order in the output is fixed.
        assertEquals("{\"name\":\"Bar\",\"tab\":null}", json.toString());
    }

    @Test
    public void scopeList() {
        LinkedHashSet<Scope> scopes = new LinkedHashSet<>(Arrays.asList(new Scope("profile"), new Scope("email")));
        // The LinkedHashSet keeps insertion order, and the returned array follows it.
        assertArrayEquals(new String[]{"profile", "email"}, ScopeUtil.toScopeString(scopes));
    }

    @Test(expected = NullPointerException.class)
    public void scopeListRefusesNull() {
        ScopeUtil.toScopeString(null);
    }

    @Test
    public void noBackupFolder() {
        Context context = RuntimeEnvironment.getApplication();
        File folder = NoBackupUtils.getNoBackupFilesDir(context);
        assertEquals(context.getNoBackupFilesDir(), folder);
        // Besides matching the platform's folder, the returned folder must already exist as a
        // directory.
        assertTrue(folder.isDirectory());
    }
}
