package com.telvivia.bizhi1.model.bean;

/**
 * One option of a search filter: its name and its heat r (a count, as the server sends it).
 * Options sort by heat, hottest first.
 */
public class DropBean implements Comparable<DropBean> {
    private String name;
    private String r;

    public DropBean(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void setR(String r) {
        this.r = r;
    }

    private double heat() {
        try {
            return Double.parseDouble(r);
        } catch (Exception e) {
            return 0;
        }
    }

    @Override
    public int compareTo(DropBean other) {
        return Double.compare(other.heat(), heat());
    }
}
