/*
 * Checks the encoding helpers in ABC, and the F.toJsonObj results that every server call relies
 * on, without starting the app. The @Config swaps in a plain Application, so none of the app's own
 * start-up code runs.
 */
package com.example.guard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.ByteArrayOutputStream;
import java.util.List;
import java.util.Map;
import java.util.zip.DeflaterOutputStream;

/** The request and reply encoding that every server call rests on. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class EncodingTest {

    @Test
    public void base64RoundTripKeepsPaddingCount() {
        // lengths 3, 4 and 5 give 0, 2 and 1 padding characters
        for (String s : new String[]{"abc", "abcd", "{\"k\":\"壁纸\"}"}) {
            String en = ABC.base64_en(s);
            // The encoded string is the failure message. The output must carry no '=', '/' or '+',
            // and it must still decode back to the input.
            assertTrue(en, !en.contains("=") && !en.contains("/") && !en.contains("+"));
            assertEquals(s, ABC.base64_de(en));
        }
        // "abcd" is YWJjZA== : the two '=' become a trailing digit, then letters and digits are mirrored
        assertEquals("BDQqAZ7", ABC.base64_en("abcd"));
        assertEquals("", ABC.base64_en(""));
    }

    @Test
    public void decompressInflatesZlibAndPassesOtherBytes() throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DeflaterOutputStream out = new DeflaterOutputStream(bytes);
        out.write("{\"a\":\"1\"}".getBytes("UTF-8"));
        out.close();
        assertEquals("{\"a\":\"1\"}", ABC.decompress(bytes.toByteArray()));
        // Bytes that are not zlib data come back as the same text, and an empty array gives an
        // empty string.
        assertEquals("[1,2]", ABC.decompress("[1,2]".getBytes()));
        assertEquals("", ABC.decompress(new byte[0]));
    }

    @Test
    public void toJsonObjDecidesByFirstCharacter() {
        Map map = (Map) F.toJsonObj("{\"bookArr\":[{\"ID\":\"7\"}]}");
        assertEquals("7", F.getStr(F.get(F.getList(map, "bookArr"), 0), "ID"));
        assertEquals(2, ((List) F.toJsonObj("[1,2]")).size());
        // With a leading space the input is not parsed and comes back unchanged, while "{broken"
        // starts like an object, fails to parse and gives null.
        assertEquals(" {x", F.toJsonObj(" {x"));
        assertEquals(null, F.toJsonObj("{broken"));
    }
}
