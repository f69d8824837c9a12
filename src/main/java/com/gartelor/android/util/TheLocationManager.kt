/*
 * Wraps the AMap SDK for device location, address-to-coordinate lookup by POI search, and static
 * map image URLs, behind one instance from getInstance. start builds a single AMapLocationClient
 * with defaultOptions on first use and reuses it on later calls. stop halts location on that
 * client. release drops the client and options, so the next start builds them again.
 */
package com.gartelor.android.util

import android.content.Context
import com.amap.api.location.AMapLocation
import com.amap.api.location.AMapLocationClient
import com.amap.api.location.AMapLocationClientOption
import com.amap.api.location.AMapLocationListener
import com.amap.api.services.core.PoiItemV2
import com.amap.api.services.poisearch.PoiResultV2
import com.amap.api.services.poisearch.PoiSearchV2
import com.gartelor.android.App

/**
 * 高德地图定位管理
 */
class TheLocationManager private constructor() {

    private var mClient: AMapLocationClient? = null
    private var mOptions: AMapLocationClientOption? = null

    //当前定位信息
    var currentLocation: AMapLocation? = null

    /**
     * Searches the concatenated address and detail text and keeps only the first match. Results
     * arrive asynchronously on the listener, and action receives longitude first, then latitude.
     */
    fun searchLocation(context: Context, address: String?, detailAddress: String?, action: (Double, Double) -> Unit) {
        val query = PoiSearchV2.Query(address + detailAddress, "")
        query.pageSize = 1
        query.pageNum = 1
        val poiSearch = PoiSearchV2(context, query)
        poiSearch.setOnPoiSearchListener(object : PoiSearchV2.OnPoiSearchListener {
            override fun onPoiSearched(result: PoiResultV2?, code: Int) {
                val poiItem = result?.pois?.getOrNull(0)
                if (poiItem != null) {
                    action.invoke(
                        poiItem.latLonPoint.longitude,
                        poiItem.latLonPoint.latitude
                    )
                } else {
                    // With no match, retries once without the detail. The retry passes an empty
                    // detail, so this branch cannot recurse again, and action is never called if
                    // that search also fails.
                    if (!detailAddress.isNullOrEmpty()) searchLocation(context, address, "", action)
                }
            }

            // Handles single-item results with the same coordinate delivery and fallback as
            // onPoiSearched.
            override fun onPoiItemSearched(poiItem: PoiItemV2?, code: Int) {
                if (poiItem?.latLonPoint != null) {
                    action.invoke(
                        poiItem.latLonPoint.longitude,
                        poiItem.latLonPoint.latitude
                    )
                } else {
                    if (!detailAddress.isNullOrEmpty()) searchLocation(context, address, "", action)
                }
            }

        })
        poiSearch.searchPOIAsyn()
    }

    fun getMapImageUrl(
        longitude: Double,
        latitude: Double,
        imageWHRate: Float
    ): String {
        // Width is fixed at 720 and height is the width divided by the width-to-height ratio,
        // truncated: a ratio of 1.5 gives 480, and 0.75 gives 960.
        val imageWidth = 720
        val imageHeight = (imageWidth / imageWHRate).toInt()
        return getMapImageUrl(longitude, latitude, imageWidth, imageHeight)
    }

    /**
     * 获取静态地图图片的URL
     * @param longitude 地图中心点的经度
     * @param latitude 地图中心点的纬度
     */
    private fun getMapImageUrl(
        longitude: Double,
        latitude: Double,
        imageWidth: Int,
        imageHeight: Int
    ): String {
        // Fills in the centre as longitude,latitude with %f (six decimals), zoom 17, size as
        // width*height, and one marker labelled A at the centre.
        return String.format(
            "https://restapi.amap.com/v3/staticmap?location=%f,%f&zoom=17&size=%d*%d&markers=mid,,A:%f,%f&key=%s",
            longitude,
            latitude,
            imageWidth,
            imageHeight,
            longitude,
            latitude,
            "YOUR_AMAP_KEY"
        )
    }


    companion object {
        private var INSTANCE: TheLocationManager? = null

        /**
         * The second null test inside the lock stops two threads that both saw null from each
         * creating an instance.
         */
        fun getInstance(): TheLocationManager {
            if (INSTANCE == null) {
                synchronized(TheLocationManager::class) {
                    if (INSTANCE == null) INSTANCE = TheLocationManager()
                }
            }
            return INSTANCE!!
        }
    }

    private fun defaultOptions(): AMapLocationClientOption {
        val defaultMODE =
            AMapLocationClientOption.AMapLocationMode.Hight_Accuracy    //设置定位模式为高精度模式
        val defaultNeedsAddress = true                                  //设置是否返回逆地理地址信息
        // Single-shot mode: each startLocation delivers one result, so callers call start again
        // for a fresh fix.
        val defaultOnceLocation = true                                  //设置是否单次定位
        val defaultGpsFirst = false                                     //设置是否GPS优先
        val defaultHttpTimeOut: Long = 1000                             //设置网络请求超时时间（毫秒）
        val defaultSensorEnable = false                                 //设置是否使用传感器
        val defaultGpsFirstTimeOut: Long = 1000                         //设置GPS优先的超时时间（毫秒）
        val defaultWifiScan = true                                      //设置是否开启wifi扫描
        val defaultProtocol =
            AMapLocationClientOption.AMapLocationProtocol.HTTP          //设置网络请求的协议
        val defaultMockEnable = true                                    //设置是否允许模拟位置
        val option = AMapLocationClientOption()
            .setLocationMode(defaultMODE)                       //设置定位模式
            .setGpsFirst(defaultGpsFirst)                       //设置是否GPS优先
            .setHttpTimeOut(defaultHttpTimeOut)                 //设置网络请求超时时间
            .setGpsFirstTimeout(defaultGpsFirstTimeOut)         //设置GPS优先的超时时间
            .setNeedAddress(defaultNeedsAddress)                //设置是否返回逆地理地址信息
            .setOnceLocation(defaultOnceLocation)               //设置是否单次定位
        // The protocol is set through a static call on the option class rather than on this option
        // object, so it sits outside the builder chain.
        AMapLocationClientOption.setLocationProtocol(defaultProtocol)
        return option
            .setSensorEnable(defaultSensorEnable)               //设置是否使用传感器
            .setWifiScan(defaultWifiScan)                       //设置是否开启wifi扫描
            .setMockEnable(defaultMockEnable)                   //设置是否允许模拟位置
    }

    /**
     * 获取定位信息
     * @param listener 定位的监听器回调
     */
    fun start(listener: AMapLocationListener) {
        val context = App.getContext()
            // Client and options are built only on the first call after construction or release;
            // later calls reuse them and set the given listener.
            if (mClient == null) {
                mOptions = defaultOptions()
                mClient = AMapLocationClient(context)
                mClient?.setLocationOption(mOptions)
            }
            mClient?.setLocationListener(listener)
            //启动定位
            mClient?.startLocation()
    }

    /**
     * 停止定位
     */
    fun stop() {
        mClient?.stopLocation()
    }

    /**
     * 释放定位资源
     */
    fun release() {
        // Clearing mClient makes the next start build a new client with fresh default options.
        mClient = null
        mOptions = null
    }
}
