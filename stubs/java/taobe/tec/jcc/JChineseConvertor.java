// Stand-in for JChineseConvertor (taobe.tec.jcc), which no registry serves: the calls this app
// makes, handed on to ICU4J's Simplified-Traditional transliterators.
package taobe.tec.jcc;

import com.ibm.icu.text.Transliterator;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/** Converts between simplified and traditional Chinese characters. */
public class JChineseConvertor {
    private static JChineseConvertor instance;
    private final Transliterator toTraditional = Transliterator.getInstance("Simplified-Traditional");
    private final Transliterator toSimplified = Transliterator.getInstance("Traditional-Simplified");
    private final Map<Character, Character> s2tCache = new HashMap<>();
    private final Map<Character, Character> t2sCache = new HashMap<>();

    public static synchronized JChineseConvertor getInstance() throws IOException {
        if (instance == null) instance = new JChineseConvertor();
        return instance;
    }

    public synchronized String s2t(String text) {
        return text == null ? null : toTraditional.transliterate(text);
    }

    public synchronized String t2s(String text) {
        return text == null ? null : toSimplified.transliterate(text);
    }

    public synchronized Character s2t(char c) {
        return convert(c, toTraditional, s2tCache);
    }

    public synchronized Character t2s(char c) {
        return convert(c, toSimplified, t2sCache);
    }

    private static Character convert(char c, Transliterator transliterator, Map<Character, Character> cache) {
        Character done = cache.get(c);
        if (done == null) {
            String out = transliterator.transliterate(String.valueOf(c));
            done = out.length() == 1 ? out.charAt(0) : c;
            cache.put(c, done);
        }
        return done;
    }
}
