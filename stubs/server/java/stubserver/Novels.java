// Stand-in for the app's servers: the novel library's answers (tree, lists, books, sources,
// chapters, hot keys, search). See StubServer.
package stubserver;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

@SuppressWarnings("unchecked")
class Novels {
    /** Novel lists come two books a page, so that a few books fill several pages. */
    static final int PAGE_SIZE = 2;

    static List<String> sources(StubServer s) {
        return (List<String>) s.novels.get("sources");
    }

    static List<Map<String, Object>> books(StubServer s) {
        return (List<Map<String, Object>>) s.novels.get("books");
    }

    /** A book as one source lists it; its ID is the book's key and the source's number. */
    static Map<String, Object> bookRow(Map<String, Object> b, int source, List<String> sourceNames) {
        String id = b.get("key") + "_" + (source + 1);
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("ID", id);
        m.put("title", b.get("title"));
        m.put("author", b.get("author"));
        m.put("name", sourceNames.get(source));
        m.put("category", b.get("category"));
        m.put("src", StubServer.picture("cover/" + id, 150, 200, StubServer.str(b, "color")));
        m.put("time", StubServer.str(b, "time"));
        return m;
    }

    /** Every book of every source, as {source index, book}. */
    static List<Object[]> all(StubServer s) {
        List<Object[]> list = new ArrayList<>();
        for (int i = 0; i < sources(s).size(); i++) {
            for (Map<String, Object> b : books(s)) list.add(new Object[]{i, b});
        }
        return list;
    }

    static Object[] find(StubServer s, String id) {
        for (Object[] e : all(s)) {
            if (bookRow((Map<String, Object>) e[1], (Integer) e[0], sources(s)).get("ID").equals(id)) return e;
        }
        return null;
    }

    static Object category(StubServer s, Map<String, Object> req) {
        if (!StubServer.str(req, "chapterID").isEmpty() || !StubServer.str(req, "chapterHref").isEmpty()) {
            return chapter(s, req);
        }
        List<String> categories = (List<String>) s.novels.get("categories");
        List<String> orders = (List<String>) s.novels.get("orders");
        Map<String, Object> reply = new LinkedHashMap<>();
        String server = StubServer.str(req, "server");
        if (server.isEmpty()) {
            Map<String, Object> serverCategory = new LinkedHashMap<>();
            for (String source : sources(s)) {
                Map<String, Object> cats = new LinkedHashMap<>();
                for (String c : categories) cats.put(c, new LinkedHashMap<>());
                Map<String, Object> node = new LinkedHashMap<>();
                node.put("category", cats);
                serverCategory.put(source, node);
            }
            Map<String, Object> orderGroup = new LinkedHashMap<>();
            for (String o : orders) orderGroup.put(o, new LinkedHashMap<>());
            Map<String, Object> filterDic = new LinkedHashMap<>();
            filterDic.put("server_category", serverCategory);
            filterDic.put("order", orderGroup);
            reply.put("filterDic", filterDic);
            reply.put("bookArr", list(s, sources(s).get(0), "", orders.get(0), 1));
            return reply;
        }
        reply.put("bookArr", list(s, server, StubServer.str(req, "category"), StubServer.str(req, "order"), StubServer.page(req)));
        return reply;
    }

    static List<Map<String, Object>> list(StubServer s, String server, String category, String order, int page) {
        List<Map<String, Object>> chosen = new ArrayList<>();
        int source = sources(s).indexOf(server);
        for (Map<String, Object> b : books(s)) {
            if (source >= 0 && Api.matches(StubServer.str(b, "category"), category)) chosen.add(b);
        }
        final boolean hottest = "最热".equals(order);
        Collections.sort(chosen, new Comparator<Map<String, Object>>() {
            @Override
            public int compare(Map<String, Object> a, Map<String, Object> b) {
                return hottest ? Double.compare((Double) b.get("hot"), (Double) a.get("hot"))
                        : StubServer.str(b, "time").compareTo(StubServer.str(a, "time"));
            }
        });
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Map<String, Object> b : chosen) rows.add(bookRow(b, source, sources(s)));
        return StubServer.pageOf(rows, page, PAGE_SIZE);
    }

    static Object book(StubServer s, Map<String, Object> req) {
        String id = StubServer.str(req, "ID");
        Object[] e = find(s, id);
        if (e == null) return new LinkedHashMap<>();
        Map<String, Object> b = (Map<String, Object>) e[1];
        Map<String, Object> reply = bookRow(b, (Integer) e[0], sources(s));
        reply.put("brief", b.get("brief"));
        List<Map<String, Object>> chapters = new ArrayList<>();
        List<String> titles = (List<String>) b.get("chapters");
        for (int i = 0; i < titles.size(); i++) {
            Map<String, Object> c = new LinkedHashMap<>();
            c.put("chapterID", id + "_c" + (i + 1));
            c.put("chapterTitle", titles.get(i));
            c.put("chapterHref", "http://book.example/" + id + "/" + (i + 1) + ".html");
            chapters.add(c);
        }
        Map<String, Object> part = new LinkedHashMap<>();
        part.put("chapterArr", chapters);
        List<Object> partArr = new ArrayList<>();
        partArr.add(part);
        reply.put("partArr", partArr);
        return reply;
    }

    /** The same book (same title) at the other sources. */
    static Object sources(StubServer s, Map<String, Object> req) {
        String id = StubServer.str(req, "ID");
        Object[] e = find(s, id);
        List<Map<String, Object>> others = new ArrayList<>();
        if (e != null) {
            for (int i = 0; i < sources(s).size(); i++) {
                if (i != (Integer) e[0]) others.add(bookRow((Map<String, Object>) e[1], i, sources(s)));
            }
        }
        Map<String, Object> reply = new LinkedHashMap<>();
        reply.put("sourceArr", others);
        return reply;
    }

    /**
     * A chapter's text: its title, then four paragraphs of three of the book's sentences each,
     * starting at the chapter's number. Paragraphs are split by "\n" and indented by four spaces;
     * the first two characters are blank lines, as the reader drops them.
     */
    static Object chapter(StubServer s, Map<String, Object> req) {
        String chapterID = StubServer.str(req, "chapterID");
        Map<String, Object> reply = new LinkedHashMap<>();
        int cut = chapterID.lastIndexOf("_c");
        Object[] e = cut > 0 ? find(s, chapterID.substring(0, cut)) : null;
        if (e == null) return reply;
        Map<String, Object> b = (Map<String, Object>) e[1];
        List<String> titles = (List<String>) b.get("chapters");
        int n;
        try {
            n = Integer.parseInt(chapterID.substring(cut + 2));
        } catch (NumberFormatException x) {
            return reply;
        }
        if (n < 1 || n > titles.size()) return reply;
        List<String> sentences = (List<String>) b.get("sentences");
        StringBuilder text = new StringBuilder("\n\n    ").append(titles.get(n - 1));
        for (int p = 0; p < 4; p++) {
            text.append("\n    ");
            for (int k = 0; k < 3; k++) text.append(sentences.get((n + p * 3 + k) % sentences.size()));
        }
        reply.put("chapterContent", text.toString());
        return reply;
    }

    static Object hotKeys(StubServer s) {
        List<String> keys = new ArrayList<>();
        for (Map<String, Object> b : books(s)) {
            keys.add(StubServer.str(b, "title"));
            keys.add(StubServer.str(b, "author"));
        }
        Map<String, Object> reply = new LinkedHashMap<>();
        reply.put("hotKeyArr", keys);
        return reply;
    }

    /** Books whose title, author, category or source holds the key, refined by the 来源 and 分类 filters. */
    static Object search(StubServer s, Map<String, Object> req) {
        String key = StubServer.str(req, "key").trim();
        List<Object[]> matches = new ArrayList<>();
        for (Object[] e : all(s)) {
            Map<String, Object> b = (Map<String, Object>) e[1];
            String where = StubServer.str(b, "title") + " " + StubServer.str(b, "author") + " "
                    + StubServer.str(b, "category") + " " + sources(s).get((Integer) e[0]);
            if (!key.isEmpty() && where.contains(key)) {
                matches.add(e);
            }
        }
        List<String> sourceValues = new ArrayList<>();
        List<String> categoryValues = new ArrayList<>();
        for (Object[] e : matches) {
            sourceValues.add(sources(s).get((Integer) e[0]));
            categoryValues.add(StubServer.str((Map<String, Object>) e[1], "category"));
        }
        Map<String, Object> filterDic = new LinkedHashMap<>();
        filterDic.put("来源", Api.filter(sourceValues));
        filterDic.put("分类", Api.filter(categoryValues));
        String wantedSource = StubServer.str(req, "来源");
        String wantedCategory = StubServer.str(req, "分类");
        List<Map<String, Object>> found = new ArrayList<>();
        for (int i = 0; i < matches.size(); i++) {
            if (Api.matches(sourceValues.get(i), wantedSource) && Api.matches(categoryValues.get(i), wantedCategory)) {
                found.add(bookRow((Map<String, Object>) matches.get(i)[1], (Integer) matches.get(i)[0], sources(s)));
            }
        }
        Map<String, Object> reply = new LinkedHashMap<>();
        reply.put("filterDic", filterDic);
        reply.put("bookArr", StubServer.pageOf(found, StubServer.page(req), PAGE_SIZE));
        return reply;
    }
}
