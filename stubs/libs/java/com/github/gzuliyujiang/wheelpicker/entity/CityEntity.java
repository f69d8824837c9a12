/* Stand-in for AndroidPicker 4.x's CityEntity (library not served): a city with its counties/districts. */
package com.github.gzuliyujiang.wheelpicker.entity;

import java.util.ArrayList;
import java.util.List;

public class CityEntity extends AddressEntity {
    private List<CountyEntity> area = new ArrayList<>();

    public List<CountyEntity> getCountyList() {
        return area;
    }
}
