package com.gartelor.android.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * One saved filter: key is the filter, value the chosen position (valueList for multiple choice).
 * value2/value3 hold a range's bounds and value2List the chosen codes, which searches send.
 */
public class KeyIntValuePair implements Serializable {
    private int key;
    private int value;
    private String value2;
    private String value3;
    private ArrayList<Integer> valueList;
    private ArrayList<String> value2List;

    public KeyIntValuePair(int key, int value) {
        this.key = key;
        this.value = value;
    }

    public KeyIntValuePair(int key, List<Integer> valueList, List<String> value2List) {
        this.key = key;
        this.valueList = new ArrayList<>(valueList);
        this.value2List = new ArrayList<>(value2List);
    }

    public int getKey() {
        return key;
    }

    public int getValue() {
        return value;
    }

    public String getValue2() {
        return value2;
    }

    public void setValue2(String value2) {
        this.value2 = value2;
    }

    public String getValue3() {
        return value3;
    }

    public void setValue3(String value3) {
        this.value3 = value3;
    }

    public List<Integer> getValueList() {
        return valueList;
    }

    public List<String> getValue2List() {
        return value2List;
    }
}
