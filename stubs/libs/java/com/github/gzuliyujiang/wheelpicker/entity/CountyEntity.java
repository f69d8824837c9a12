/* Stand-in for AndroidPicker 4.x's CountyEntity (library not served): a county or district. */
package com.github.gzuliyujiang.wheelpicker.entity;

public class CountyEntity extends AddressEntity {
}
