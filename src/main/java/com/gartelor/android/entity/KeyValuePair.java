package com.gartelor.android.entity;

import com.github.gzuliyujiang.wheelview.contract.TextProvider;

import java.util.Objects;

/**
 * key is what a request sends (a code, or a local file path); value is what the screen shows (a
 * label, or an uploaded file's path). tag names the slot a pair fills, e.g. an approval itemKey.
 */
public class KeyValuePair implements TextProvider {
    private String key;
    private String value;
    private String tag;

    public KeyValuePair(String key, String value) {
        this(key, value, null);
    }

    public KeyValuePair(String key, String value, String tag) {
        this.key = key;
        this.value = value;
        this.tag = tag;
    }

    public String getKey() {
        return key;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getTag() {
        return tag;
    }

    @Override
    public String provideText() {
        return value;
    }

    /**
     * Pairs with the same key and value are equal, so a chosen tag matches the same tag loaded again.
     */
    @Override
    public boolean equals(Object o) {
        if (!(o instanceof KeyValuePair)) return false;
        KeyValuePair other = (KeyValuePair) o;
        return Objects.equals(key, other.key) && Objects.equals(value, other.value);
    }

    @Override
    public int hashCode() {
        return Objects.hash(key, value);
    }
}
