package com.gartelor.android.entity;

import java.io.Serializable;

/**
 * A school from the school list; Serializable because the picker returns it in an Intent.
 */
public class SchoolInfo implements PinYinCallback, Serializable {
    private String id;
    private String name;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    @Override
    public String getPyIndexName() {
        return name;
    }
}
