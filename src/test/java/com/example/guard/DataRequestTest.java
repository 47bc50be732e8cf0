/*
 * Drives DataRequest calls against the host that TestSupport.host() prepares, and checks the maps
 * they hand back. request() builds a fresh DataRequest whose delegate stores the reply in the
 * one-slot reply array. Each test fires a call, waits until that slot is filled, then reads the
 * map. The key test instead presets ABC.shared().server and waits for getMobKey to change it.
 */
package com.example.guard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.telvivia.bizhi1.TestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** The app's own server calls, through the stand-in server set as the HTTP proxy. */
@RunWith(RobolectricTestRunner.class)
public class DataRequestTest {
    /**
     * An array of one element, so the anonymous delegate can write the reply; null means no reply
     * has come yet.
     */
    private final Map[] reply = new Map[1];

    @Before
    public void setUp() throws Exception {
        TestSupport.host();
    }

    private DataRequest request() {
        // Cleared before each call, so the wait after a second request can't pass on the first
        // request's reply.
        reply[0] = null;
        DataRequest r = new DataRequest();
        r.delegate = new DataRequest.DataRequestDelegate() {
            @Override
            public void finishedBlock(Map json) {
                reply[0] = json;
            }
        };
        return r;
    }

    @Test
    public void mobKeySetsTheServerFromTheIpMap() throws Exception {
        ABC.shared().server = "stale.example";
        ABC.shared().getMobKey();
        // The preset value makes this wait meaningful, since it passes only once getMobKey has put
        // the new host in place. The next line checks that the same host was also stored in the
        // keys file, under the ".*" entry of IP.
        TestSupport.idleUntil(() -> "api-host.example".equals(ABC.shared().server));
        assertEquals("api-host.example", F.getStr(F.getMap(F.read(D.FILE_keysDic), "IP"), ".*"));
    }

    @Test
    public void categoryPageAndSearchComeBackAsBookArr() throws Exception {
        Map params = new HashMap();
        params.put("server", "风景图库");
        params.put("category", "海洋");
        params.put("page", 1);
        request().getCategory(params);
        TestSupport.idleUntil(() -> reply[0] != null);
        List bookArr = F.getList(reply[0], "bookArr");
        assertEquals(5, bookArr.size());
        assertEquals("w104", F.getStr(F.get(bookArr, 0), "ID"));
        // the request's own keys come back merged under the reply
        assertEquals("海洋", F.getStr(reply[0], "category"));

        params = new HashMap();
        params.put("key", "大海");
        // The page goes as the string "1" here and as the int 1 for the category call, so both
        // forms are exercised.
        params.put("page", "1");
        request().search(params);
        TestSupport.idleUntil(() -> reply[0] != null);
        assertEquals(6, F.getList(reply[0], "bookArr").size());
        assertEquals("6", F.getStr(F.getMap(F.getMap(F.getMap(reply[0], "filterDic"), "来源"), "全部"), "r"));
        assertTrue(F.getMap(F.getMap(reply[0], "filterDic"), "颜色").containsKey("蓝色"));
    }
}
