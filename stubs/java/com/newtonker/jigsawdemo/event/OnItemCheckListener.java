// Stand-in for the jigsaw demo library (com.newtonker.jigsawdemo), which no registry serves: only
// the members this app calls, written from its callers.
package com.newtonker.jigsawdemo.event;

import com.newtonker.jigsawdemo.model.Photo;

public interface OnItemCheckListener {
    /** Asked before a tap changes a photo's check; isCheck is its state before the tap. False refuses. */
    boolean OnItemCheck(int position, Photo photo, boolean isCheck, int selectedItemCount);
}
