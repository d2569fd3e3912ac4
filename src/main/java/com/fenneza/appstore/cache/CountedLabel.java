/*
 * Pairs a text label with a count. The constructor always replaces the empty default label.
 */
package com.fenneza.appstore.cache;

import java.io.Serializable;

/**
 * 标签和计数
 * 
 */
public final class CountedLabel implements Serializable {
    public CountedLabel(String label, int count) {
        this.label = label;
        this.count = count;
    }

    public String label = "";
    public int count;
}
