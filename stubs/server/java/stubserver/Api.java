// Stand-in for the app's servers: the keys, wallpaper, template, help, topic and advice answers.
// See StubServer.
package stubserver;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

@SuppressWarnings("unchecked")
class Api {

    /** The app's keys: every label goes to the API host; no ad or crash-report IDs. */
    static Object mobKey() {
        Map<String, Object> m = new LinkedHashMap<>();
        Map<String, String> ip = new LinkedHashMap<>();
        ip.put(".*", StubServer.API_HOST);
        m.put("IP", ip);
        m.put("server_bk", StubServer.API_HOST);
        m.put("fadInterval", "60");
        m.put("nadReShow", "0");
        return m;
    }

    // ------------------------------------------------------------ wallpapers

    static Map<String, Object> wallpaper(List<String> row, Map<String, Object> colors) {
        String id = row.get(0);
        String color = StubServer.str(colors, row.get(3));
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("ID", id);
        m.put("title", row.get(4));
        m.put("src0", StubServer.picture("w/" + id + "_s", 240, 400, color));
        m.put("src", StubServer.picture("w/" + id, 720, 1280, color));
        m.put("originSrc", id);
        m.put("href", "http://page.example/wallpaper/" + id + ".html");
        return m;
    }

    static List<List<String>> rows(StubServer s) {
        return (List<List<String>>) (List<?>) s.wallpapers.get("items");
    }

    /** "全部" or an empty value sets no filter; any other value matches only itself. */
    static boolean matches(String value, String wanted) {
        return wanted.isEmpty() || "全部".equals(wanted) || value.equals(wanted);
    }

    static Object wallpaperCategory(StubServer s, Map<String, Object> req) {
        Map<String, List<String>> servers = (Map<String, List<String>>) s.wallpapers.get("servers");
        Map<String, Object> colors = (Map<String, Object>) s.wallpapers.get("colors");
        Map<String, Object> reply = new LinkedHashMap<>();
        String server = StubServer.str(req, "server");
        if (server.isEmpty()) {
            Map<String, Object> serverCategory = new LinkedHashMap<>();
            for (Map.Entry<String, List<String>> e : servers.entrySet()) {
                Map<String, Object> cats = new LinkedHashMap<>();
                for (String c : e.getValue()) cats.put(c, new LinkedHashMap<>());
                Map<String, Object> node = new LinkedHashMap<>();
                node.put("category", cats);
                serverCategory.put(e.getKey(), node);
            }
            Map<String, Object> colorGroup = new LinkedHashMap<>();
            for (String c : colors.keySet()) colorGroup.put(c, new LinkedHashMap<>());
            Map<String, Object> filterDic = new LinkedHashMap<>();
            filterDic.put("server_category", serverCategory);
            filterDic.put("color", colorGroup);
            reply.put("categoryArr", new ArrayList<>(servers.keySet()));
            reply.put("filterDic", filterDic);
            return reply;
        }
        String category = StubServer.str(req, "category");
        String color = StubServer.str(req, "color");
        List<Map<String, Object>> found = new ArrayList<>();
        for (List<String> row : rows(s)) {
            if (row.get(1).equals(server) && matches(row.get(2), category) && matches(row.get(3), color)) {
                found.add(wallpaper(row, colors));
            }
        }
        int page = StubServer.page(req);
        reply.put("bookArr", StubServer.pageOf(found, page));
        reply.put("page", String.valueOf(page));
        return reply;
    }

    static Object wallpaperHotKeys(StubServer s) {
        List<String> keys = new ArrayList<>();
        for (List<String> row : rows(s)) {
            for (String tag : row.get(5).split(" ")) {
                if (!keys.contains(tag)) keys.add(tag);
            }
        }
        Map<String, Object> reply = new LinkedHashMap<>();
        reply.put("hotKeyArr", keys.subList(0, Math.min(12, keys.size())));
        return reply;
    }

    /** Options of one filter with their counts among the matches, "全部" (all of them) first. */
    static Map<String, Object> filter(List<String> values) {
        Map<String, Object> options = new LinkedHashMap<>();
        options.put("全部", heat(values.size()));
        for (String v : values) {
            int n = Collections.frequency(values, v);
            options.put(v, heat(n));
        }
        return options;
    }

    static Map<String, Object> heat(int n) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("r", String.valueOf(n));
        return m;
    }

    static Object wallpaperSearch(StubServer s, Map<String, Object> req) {
        Map<String, Object> colors = (Map<String, Object>) s.wallpapers.get("colors");
        String key = StubServer.str(req, "key").trim();
        List<List<String>> matches = new ArrayList<>();
        for (List<String> row : rows(s)) {
            if (!key.isEmpty() && String.join(" ", row.subList(1, 6)).contains(key)) matches.add(row);
        }
        String[] titles = {"来源", "分类", "颜色"};
        Map<String, Object> filterDic = new LinkedHashMap<>();
        List<List<String>> refined = new ArrayList<>(matches);
        for (int f = 0; f < titles.length; f++) {
            List<String> values = new ArrayList<>();
            for (List<String> row : matches) values.add(row.get(f + 1));
            filterDic.put(titles[f], filter(values));
            String wanted = StubServer.str(req, titles[f]);
            List<List<String>> next = new ArrayList<>();
            for (List<String> row : refined) {
                if (matches(row.get(f + 1), wanted)) next.add(row);
            }
            refined = next;
        }
        List<Map<String, Object>> found = new ArrayList<>();
        for (List<String> row : refined) found.add(wallpaper(row, colors));
        Map<String, Object> reply = new LinkedHashMap<>();
        reply.put("filterDic", filterDic);
        reply.put("bookArr", StubServer.pageOf(found, StubServer.page(req)));
        return reply;
    }

    // ------------------------------------------------------------ templates

    static List<Map<String, Object>> templates(StubServer s) {
        return (List<Map<String, Object>>) s.diy.get("templates");
    }

    static Object diyCategory(StubServer s, Map<String, Object> req) {
        Map<String, Object> reply = new LinkedHashMap<>();
        String category = StubServer.str(req, "category");
        if (category.isEmpty()) {
            reply.put("categoryArr", s.diy.get("categories"));
            return reply;
        }
        List<Map<String, Object>> found = new ArrayList<>();
        for (Map<String, Object> t : templates(s)) {
            if (category.equals(t.get("category"))) {
                String id = StubServer.str(t, "ID");
                String bg = StubServer.str(t, "bg").isEmpty() ? "f4f4f4" : StubServer.str(t, "bg");
                Map<String, Object> item = new LinkedHashMap<>();
                item.put("ID", id);
                item.put("title", t.get("title"));
                item.put("src0", StubServer.picture("diy/" + id + "_s", 240, 427, bg));
                item.put("src", StubServer.picture("diy/" + id, 750, 1334, bg));
                found.add(item);
            }
        }
        // two templates a page
        int page = StubServer.page(req);
        reply.put("bookArr", new ArrayList<>(found.subList(Math.min(found.size(), 2 * page - 2), Math.min(found.size(), 2 * page))));
        return reply;
    }

    /** The template's background and elements; pictures become URLs of their colour and size. */
    static Object diyBook(StubServer s, Map<String, Object> req) {
        String id = StubServer.str(req, "ID");
        for (Map<String, Object> t : templates(s)) {
            if (!id.equals(t.get("ID"))) continue;
            Map<String, Object> reply = new LinkedHashMap<>();
            String bg = StubServer.str(t, "bg");
            reply.put("Background_Image", bg.isEmpty() ? "" : StubServer.picture("diy/" + id + "_bg", 750, 1334, bg));
            List<Map<String, Object>> elements = new ArrayList<>();
            List<Map<String, Object>> source = (List<Map<String, Object>>) t.get("Elements");
            for (int i = 0; i < source.size(); i++) {
                Map<String, Object> e = new LinkedHashMap<>(source.get(i));
                Map<String, Object> detail = new LinkedHashMap<>((Map<String, Object>) e.get("Detail"));
                if (detail.containsKey("Default_Image")) {
                    String[] size = StubServer.str(e, "Size").split(",");
                    int w = (int) (Double.parseDouble(size[0]) * 750 / 320);
                    int h = (int) (Double.parseDouble(size[1]) * 1334 / 568);
                    detail.put("Default_Image", StubServer.picture("diy/" + id + "_" + i, w, h, StubServer.str(detail, "Default_Image")));
                }
                e.put("Detail", detail);
                elements.add(e);
            }
            reply.put("Elements", elements);
            reply.put("featured", "0");
            reply.put("share_utc", "0");
            reply.put("hide", "0");
            return reply;
        }
        return new LinkedHashMap<>();
    }

    // ------------------------------------------------------------ help, topic, advice

    static Object help(Map<String, Object> req) {
        Map<String, Object> reply = new LinkedHashMap<>();
        String title = StubServer.str(req, "title");
        reply.put("url", "http://help.example/help.html?title=" + StubServer.enc(title));
        return reply;
    }

    static Object topic() {
        Map<String, Object> info = new LinkedHashMap<>();
        info.put("formatUrl", "http://page.example/related.html?src=%@");
        Map<String, Object> shitu = new LinkedHashMap<>();
        shitu.put("formatUrl", "http://page.example/shitu.html");
        info.put("shitu", shitu);
        List<Map<String, Object>> fonts = new ArrayList<>();
        for (int i = 0; i < StubServer.FONTS.length; i += 2) {
            String name = StubServer.FONTS[i];
            Map<String, Object> f = new LinkedHashMap<>();
            f.put("fontName", name);
            f.put("fontUrl", "http://font.example/font/" + name + ".ttf");
            f.put("nameZH", StubServer.FONTS[i + 1]);
            f.put("fontImg", StubServer.picture("font/" + name, 300, 60, i == 0 ? "8fb3d9" : "d9b38f"));
            fonts.add(f);
        }
        Map<String, Object> reply = new LinkedHashMap<>();
        reply.put("infoParamDic", info);
        reply.put("fontArr", fonts);
        return reply;
    }

    static Object advise(StubServer s, Map<String, Object> req) {
        String user = StubServer.str(req, "openID");
        Map<String, String> m = new LinkedHashMap<>();
        synchronized (s.advice) {
            List<Map<String, String>> list = s.advice.get(user);
            if (list == null) {
                list = new ArrayList<>();
                s.advice.put(user, list);
            }
            m.put("ID", user.substring(0, Math.min(8, user.length())) + "_" + (list.size() + 1));
            m.put("content", StubServer.str(req, "content"));
            m.put("imgBase64Str", StubServer.str(req, "imgBase64Str"));
            m.put("isReply", "0");
            m.put("time", String.valueOf(System.currentTimeMillis() / 1000));
            list.add(m);
        }
        Map<String, Object> reply = new LinkedHashMap<>();
        reply.put("ID", m.get("ID"));
        reply.put("time", m.get("time"));
        return reply;
    }

    static Object adviseList(StubServer s, Map<String, Object> req) {
        List<Map<String, String>> list = s.advice.get(StubServer.str(req, "openID"));
        return list == null ? new ArrayList<>() : new ArrayList<>(list);
    }
}
