/* Stand-in for AndroidPicker 4.x's ProvinceEntity (library not served): a province with its cities. */
package com.github.gzuliyujiang.wheelpicker.entity;

import java.util.ArrayList;
import java.util.List;

public class ProvinceEntity extends AddressEntity {
    private List<CityEntity> city = new ArrayList<>();

    public List<CityEntity> getCityList() {
        return city;
    }
}
