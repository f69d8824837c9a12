/* Stand-in for AndroidPicker 4.x's AddressPicker (library not served): province / city / county wheels filled from
   the address data file address.json beside this class on the class path (JSON [{code,name,city:[{code,name,area:[{code,name}]}]}]). */
package com.github.gzuliyujiang.wheelpicker;

import android.app.Activity;

import com.github.gzuliyujiang.wheelpicker.annotation.AddressMode;
import com.github.gzuliyujiang.wheelpicker.contract.LinkageProvider;
import com.github.gzuliyujiang.wheelpicker.contract.OnAddressPickedListener;
import com.github.gzuliyujiang.wheelpicker.entity.AddressEntity;
import com.github.gzuliyujiang.wheelpicker.entity.CityEntity;
import com.github.gzuliyujiang.wheelpicker.entity.CountyEntity;
import com.github.gzuliyujiang.wheelpicker.entity.ProvinceEntity;
import com.github.gzuliyujiang.wheelpicker.widget.LinkageWheelLayout;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.List;

public class AddressPicker extends LinkagePicker {
    private int addressMode = AddressMode.PROVINCE_CITY_COUNTY;
    private OnAddressPickedListener onAddressPickedListener;

    public AddressPicker(Activity activity) {
        super(activity);
    }

    public void setAddressMode(int addressMode) {
        this.addressMode = addressMode;
    }

    /** Selects by names (province, city, county); a name that isn't found selects the first entry. */
    public void setDefaultValue(Object province, Object city, Object county) {
        getWheelLayout().setDefaultValue(province, city, county);
    }

    public void setOnAddressPickedListener(OnAddressPickedListener listener) {
        onAddressPickedListener = listener;
    }

    @Override
    protected void initData() {
        super.initData();
        List<ProvinceEntity> provinces;
        try (Reader reader = new InputStreamReader(AddressPicker.class.getResourceAsStream("address.json"), StandardCharsets.UTF_8)) {
            provinces = new Gson().fromJson(reader, new TypeToken<List<ProvinceEntity>>() {
            }.getType());
        } catch (IOException e) {
            throw new IllegalStateException("address.json unreadable", e);
        }
        getWheelLayout().setData(new AddressProvider(provinces, addressMode == AddressMode.PROVINCE_CITY_COUNTY));
    }

    @Override
    protected void onOk() {
        super.onOk();
        if (onAddressPickedListener != null) {
            LinkageWheelLayout layout = getWheelLayout();
            onAddressPickedListener.onAddressPicked((ProvinceEntity) layout.getFirstWheelView().getCurrentItem(),
                    (CityEntity) layout.getSecondWheelView().getCurrentItem(), (CountyEntity) layout.getThirdWheelView().getCurrentItem());
        }
    }

    private static class AddressProvider implements LinkageProvider {
        private final List<ProvinceEntity> provinces;
        private final boolean withCounty;

        AddressProvider(List<ProvinceEntity> provinces, boolean withCounty) {
            this.provinces = provinces;
            this.withCounty = withCounty;
        }

        private static int indexOfName(List<? extends AddressEntity> list, Object name) {
            for (int i = 0; i < list.size(); i++) {
                if (list.get(i).getName().equals(String.valueOf(name))) {
                    return i;
                }
            }
            return 0;
        }

        @Override
        public boolean firstLevelVisible() {
            // The province wheel shows in every mode here, so CITY_COUNTY gives province and city
            // wheels with no county, unlike AndroidPicker, whose CITY_COUNTY mode hides the
            // province wheel and shows city and county.
            return true;
        }

        @Override
        public boolean thirdLevelVisible() {
            return withCounty;
        }

        @Override
        public List<ProvinceEntity> provideFirstData() {
            return provinces;
        }

        @Override
        public List<CityEntity> linkageSecondData(int firstIndex) {
            return provinces.get(firstIndex).getCityList();
        }

        @Override
        public List<CountyEntity> linkageThirdData(int firstIndex, int secondIndex) {
            List<CityEntity> cities = linkageSecondData(firstIndex);
            return secondIndex < cities.size() ? cities.get(secondIndex).getCountyList() : java.util.Collections.emptyList();
        }

        @Override
        public int findFirstIndex(Object firstValue) {
            return indexOfName(provinces, firstValue);
        }

        @Override
        public int findSecondIndex(int firstIndex, Object secondValue) {
            return indexOfName(linkageSecondData(firstIndex), secondValue);
        }

        @Override
        public int findThirdIndex(int firstIndex, int secondIndex, Object thirdValue) {
            return indexOfName(linkageThirdData(firstIndex, secondIndex), thirdValue);
        }
    }
}
