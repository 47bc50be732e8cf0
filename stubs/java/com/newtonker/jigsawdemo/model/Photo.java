// Stand-in for the jigsaw demo library (com.newtonker.jigsawdemo), which no registry serves: only
// the members this app calls, written from its callers.
package com.newtonker.jigsawdemo.model;

/** A picture of the device's MediaStore. */
public class Photo {
    private final int id;
    private final String path;

    public Photo(int id, String path) {
        this.id = id;
        this.path = path;
    }

    public int getId() {
        return id;
    }

    public String getPath() {
        return path;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Photo && ((Photo) o).id == id;
    }

    @Override
    public int hashCode() {
        return id;
    }
}
