package com.telvivia.bizhi1.model.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * One laid-out page of a chapter: the offsets of its first and last characters in the chapter
 * text (both inclusive), its display lines and its place in the chapter's page list.
 */
public class XiaoTRPage {
    private long begin;
    private long end;
    private List<String> lines = new ArrayList<>();
    private int pageIndex;

    public long getBegin() {
        return begin;
    }

    public void setBegin(long begin) {
        this.begin = begin;
    }

    public long getEnd() {
        return end;
    }

    public void setEnd(long end) {
        this.end = end;
    }

    public List<String> getLines() {
        return lines;
    }

    public void setLines(List<String> lines) {
        this.lines = lines == null ? new ArrayList<String>() : lines;
    }

    public int getPageIndex() {
        return pageIndex;
    }

    public void setPageIndex(int pageIndex) {
        this.pageIndex = pageIndex;
    }

    /** The page's text, its lines one after the other (what speech reads). */
    public String getLineToString() {
        StringBuilder sb = new StringBuilder();
        for (String line : lines) {
            sb.append(line);
        }
        return sb.toString();
    }
}
