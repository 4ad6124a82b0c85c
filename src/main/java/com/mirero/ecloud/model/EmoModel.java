/*
 * Pairs an emoType value with a list of Integer values in emos, and setEmos keeps the given list
 * reference.
 */
package com.mirero.ecloud.model;

import java.util.List;

public class EmoModel {
    private  int emoType;
    private List<Integer> emos;

    public void setEmoType(int emoType) {
        this.emoType = emoType;
    }

    public void setEmos(List<Integer> emos) {
        this.emos = emos;
    }

    public List<Integer> getEmos() {
        return emos;
    }

    public int getEmoType() {
        return emoType;
    }
}
