/*
 * Holds one set of category results: page and time markers, a list of strings, a raw filter map
 * and a list of BookArrBean entries, each carrying an ID and several source strings. The setters
 * store the given references and the getters return them, so the lists and map are shared with the
 * caller rather than copied.
 */
package com.telvivia.bizhi1.model.bean;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;

public class Category {

    /**
     * Kept as an int, so it defaults to 0 until set.
     */
    private int categoryTimestamp;
    private String page;
    private String mtime;
    /**
     * A raw HashMap, so key and value types are not checked and callers must cast whatever they
     * read from it.
     */
    private HashMap filterDic;
    private List<String> categoryArr;
    private List<BookArrBean> bookArr;
    public HashMap getFilterDic() {
        return filterDic;
    }

    public void setFilterDic(HashMap filterDic) {
        this.filterDic = filterDic;
    }
    public int getCategoryTimestamp() {
        return categoryTimestamp;
    }

    public void setCategoryTimestamp(int categoryTimestamp) {
        this.categoryTimestamp = categoryTimestamp;
    }

    public String getPage() {
        return page;
    }

    public void setPage(String page) {
        this.page = page;
    }

    public String getMtime() {
        return mtime;
    }

    public void setMtime(String mtime) {
        this.mtime = mtime;
    }

    public List<String> getCategoryArr() {
        return categoryArr;
    }

    public void setCategoryArr(List<String> categoryArr) {
        this.categoryArr = categoryArr;
    }

    public List<BookArrBean> getBookArr() {
        return bookArr;
    }

    public void setBookArr(List<BookArrBean> bookArr) {
        this.bookArr = bookArr;
    }

    /**
     * BookArrBean is Serializable while Category is not, so single entries can go through Java
     * serialization but a whole Category cannot. With no serialVersionUID declared, the default
     * one is computed from the class shape, so adding or renaming fields stops earlier serialized
     * entries from being read back.
     */
    public static class BookArrBean implements Serializable {

        private String src;
        /**
         * The upper-case name is matched by getID and setID, so renaming the field alone leaves
         * the accessors as they are.
         */
        private String ID;
        private String src0;
        private String   src_r1;
        private String src0_r1;


        public String getSrc() {
            return src;
        }

        public void setSrc(String src) {
            this.src = src;
        }

        public String getID() {
            return ID;
        }

        public void setID(String ID) {
            this.ID = ID;
        }

        public String getSrc0() {
            return src0;
        }
        public void setSrc0(String src0) {
            this.src0 = src0;
        }

        public String getSrc0_r1() {
            return src0_r1;
        }
        public void setSrc0_r1(String src0_r1) {
            this.src0_r1 = src0_r1;
        }

        public String getSrc_r1() {
            return src_r1;
        }
        public void setSrc_r1(String src_r1) {
            this.src_r1 = src_r1;
        }



    }
}
