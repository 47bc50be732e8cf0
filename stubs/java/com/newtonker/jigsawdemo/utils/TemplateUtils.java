// Stand-in for the jigsaw demo library (com.newtonker.jigsawdemo), which no registry serves: only
// the members this app calls, written from its callers.
package com.newtonker.jigsawdemo.utils;

import android.content.Context;
import android.graphics.RectF;

import com.newtonker.jigsawdemo.model.JigsawType;

import java.util.ArrayList;
import java.util.List;

/** The collage layouts: where each picture goes, as fractions of the whole picture. */
public class TemplateUtils {

    /** The layout for that many pictures, or null outside 1 to 4. */
    public static JigsawType getJigsawType(int count) {
        for (JigsawType type : JigsawType.values()) {
            if (type.getCount() == count) return type;
        }
        return null;
    }

    /** One slot per path, in order (empty for no layout). */
    public static List<RectF> getSlotLayoutList(Context context, JigsawType type, List<String> paths) {
        List<RectF> slots = new ArrayList<>();
        if (type == null) return slots;
        switch (type) {
            case ONE:
                slots.add(new RectF(0, 0, 1, 1));
                break;
            case TWO:
                slots.add(new RectF(0, 0, 1, 0.5f));
                slots.add(new RectF(0, 0.5f, 1, 1));
                break;
            case THREE:
                slots.add(new RectF(0, 0, 1, 0.5f));
                slots.add(new RectF(0, 0.5f, 0.5f, 1));
                slots.add(new RectF(0.5f, 0.5f, 1, 1));
                break;
            default:
                slots.add(new RectF(0, 0, 0.5f, 0.5f));
                slots.add(new RectF(0.5f, 0, 1, 0.5f));
                slots.add(new RectF(0, 0.5f, 0.5f, 1));
                slots.add(new RectF(0.5f, 0.5f, 1, 1));
                break;
        }
        return slots.subList(0, Math.min(slots.size(), paths == null ? slots.size() : paths.size()));
    }
}
