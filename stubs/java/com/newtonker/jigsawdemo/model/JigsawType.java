// Stand-in for the jigsaw demo library (com.newtonker.jigsawdemo), which no registry serves: only
// the members this app calls, written from its callers.
package com.newtonker.jigsawdemo.model;

/** A collage layout, by the number of pictures it holds. */
public enum JigsawType {
    ONE(1), TWO(2), THREE(3), FOUR(4);

    private final int count;

    JigsawType(int count) {
        this.count = count;
    }

    public int getCount() {
        return count;
    }
}
