// Stand-in for the jigsaw demo library (com.newtonker.jigsawdemo), which no registry serves: only
// the members this app calls, written from its callers.
package com.newtonker.jigsawdemo.model;

import java.util.ArrayList;
import java.util.List;

/** A folder of pictures (a MediaStore bucket), or all of them. */
public class PhotoDirectory {
    private final String name;
    private final List<Photo> photos = new ArrayList<>();

    public PhotoDirectory(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public List<Photo> getPhotos() {
        return photos;
    }
}
