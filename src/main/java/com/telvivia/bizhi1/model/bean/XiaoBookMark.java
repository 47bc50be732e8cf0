/*
 * Marks a place in a book by book ID, chapter ID and a long offset named begin, along with chapter
 * index, name, link, a description, the book name and a selection flag. Equality and hashing use
 * only bookID, chapterID and begin, so two marks at the same position match in sets and maps even
 * when their other fields, including isCheck, differ.
 */
package com.telvivia.bizhi1.model.bean;

public class XiaoBookMark {

    private String chapterName;
    private long begin;
    private String bookID;
    private int chapterIndex;
    private String desc;
    private String chapterID;
    private String chapterHref;
    /**
     * Exposed as isCheck and setCheck; it plays no part in equals or hashCode, so toggling it
     * never changes where a mark sits in a hash set.
     */
    private boolean isCheck;
    private String bookName;

    public String getBookID() {
        return bookID;
    }

    public void setBookID(String bookID) {
        this.bookID = bookID;
    }
    public int getChapterIndex() {
        return chapterIndex;
    }

    public void setChapterIndex(int chapterIndex) {
        this.chapterIndex = chapterIndex;
    }
    public String getChapterHref() {
        return chapterHref;
    }

    public void setChapterHref(String chapterHref) {
        this.chapterHref = chapterHref;
    }
    public String getChapterID() {
        return chapterID;
    }

    public void setChapterID(String chapterID) {
        this.chapterID = chapterID;
    }


    public boolean isCheck() {
        return isCheck;
    }

    public void setCheck(boolean check) {
        isCheck = check;
    }


    public String getBookName() {
        return bookName;
    }

    public void setBookName(String bookName) {
        this.bookName = bookName;
    }

    public String getChapterName() {
        return chapterName;
    }

    public void setChapterName(String chapterName) {
        this.chapterName = chapterName;
    }

    public long getBegin() {
        return begin;
    }

    public void setBegin(long begin) {
        this.begin = begin;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;

        // Comparing getClass instead of using instanceof means an instance of a subclass never
        // equals a plain XiaoBookMark.
        if (o == null || getClass() != o.getClass())
            return false;

        XiaoBookMark bookMark = (XiaoBookMark) o;

        // Two marks with bookID "b1", chapterID "c3" and begin 120 are equal even if their desc
        // differs; changing begin to 121 makes them unequal.
        return bookMark.bookID.equals(bookID)&& bookMark.chapterID.equals(chapterID)&&bookMark.begin==begin;
    }

    /** From the same fields as equals, so equal marks hash alike. */
    @Override
    public int hashCode() {
        return java.util.Objects.hash(bookID, chapterID, begin);
    }

}
