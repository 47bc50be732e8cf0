// Stand-in for the jigsaw demo library (com.newtonker.jigsawdemo), which no registry serves: only
// the members this app calls, written from its callers.
package com.newtonker.jigsawdemo.event;

import java.util.ArrayList;

public interface OnPhotoCheckedChangeListener {
    /** The paths of the checked photos, in the order they were checked. */
    void onCheckedChange(ArrayList<String> photos);
}
