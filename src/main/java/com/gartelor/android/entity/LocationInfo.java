package com.gartelor.android.entity;

/**
 * A place picked as province, city and county (county may be absent), by code and by name.
 */
public class LocationInfo {
    private String provinceCode;
    private String provinceName;
    private String cityCode;
    private String cityName;
    private String countyCode;
    private String countyName;

    public LocationInfo(String provinceCode, String provinceName, String cityCode, String cityName,
                        String countyCode, String countyName) {
        this.provinceCode = provinceCode;
        this.provinceName = provinceName;
        this.cityCode = cityCode;
        this.cityName = cityName;
        this.countyCode = countyCode;
        this.countyName = countyName;
    }

    public String getProvinceCode() {
        return provinceCode;
    }

    public String getProvinceName() {
        return provinceName;
    }

    public String getCityCode() {
        return cityCode;
    }

    public String getCityName() {
        return cityName;
    }

    public String getCountyCode() {
        return countyCode;
    }

    /**
     * The names for display, e.g. "广东省 深圳市 南山区".
     */
    public String getShowText() {
        return join(" ");
    }

    /**
     * The names as sent to the server (addressCodeName), e.g. "广东省-深圳市-南山区".
     */
    public String getRemoteText() {
        return join("-");
    }

    private String join(String separator) {
        StringBuilder text = new StringBuilder();
        for (String name : new String[]{provinceName, cityName, countyName}) {
            if (name == null || name.isEmpty()) continue;
            if (text.length() > 0) text.append(separator);
            text.append(name);
        }
        return text.toString();
    }
}
