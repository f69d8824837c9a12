/*
 * Checks how the home tab fills its location label. With permission and a last known network fix,
 * the fix is reverse geocoded to a city. Without a location, the user is asked and picks a
 * province and a city in an AddressPicker. FixedGeocoder replaces Geocoder through Robolectric's
 * shadow mechanism, registered by @Config, so geocoding answers at once with one fixed address.
 */
package com.gartelor.android.main

import android.Manifest.permission.ACCESS_COARSE_LOCATION
import android.Manifest.permission.ACCESS_FINE_LOCATION
import android.location.Address
import android.location.Geocoder
import android.location.Location
import android.location.LocationManager
import com.gartelor.android.R
import com.gartelor.android.dialog.ConfirmDialog
import com.gartelor.android.fragment.main.MainHomeFragment
import com.gartelor.android.util.TheLocationManager
import com.github.gzuliyujiang.wheelpicker.AddressPicker
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowDialog
import java.util.Locale

@Config(shadows = [HomeLocationTest.FixedGeocoder::class])
class HomeLocationTest : MainAppTest() {

    /** A geocoder that knows one place: every point resolves to Nanshan, Shenzhen. */
    @Implements(Geocoder::class)
    class FixedGeocoder {
        @Implementation
        fun getFromLocation(latitude: Double, longitude: Double, maxResults: Int, listener: Geocoder.GeocodeListener) {
            listener.onGeocode(listOf(Address(Locale.CHINA).apply {
                countryName = "中国"; adminArea = "广东省"; locality = "深圳市"; subLocality = "南山区"
                // The address keeps the queried coordinates, so only the place names are fixed.
                this.latitude = latitude; this.longitude = longitude
            }))
        }
    }

    /**
     * The picker is the most recent dialog shown, and the cast fails if another dialog came after
     * it.
     */
    private fun picker() = ShadowDialog.getLatestDialog() as AddressPicker

    @Test
    fun homeShowsTheCityOfTheLocationFixAndOffersItInThePicker() {
        agree()
        shadowOf(app).grantPermissions(ACCESS_COARSE_LOCATION, ACCESS_FINE_LOCATION)
        val locations = shadowOf(app.getSystemService(LocationManager::class.java))
        locations.setProviderEnabled(LocationManager.NETWORK_PROVIDER, true)
        locations.setLastKnownLocation(LocationManager.NETWORK_PROVIDER, Location(LocationManager.NETWORK_PROVIDER).apply {
            latitude = 22.54; longitude = 113.93; time = System.currentTimeMillis()
        })
        val home = main().page(MainHomeFragment::class.java)
        waitFor("located") { home.text(R.id.locationText) == "深圳市" }
        home.click(R.id.locationText)
        // Blanking the label first shows that the picker's OK writes the city back, rather than
        // the old text simply staying.
        home.findViewById<android.widget.TextView>(R.id.locationText).text = ""
        picker().okView.performClick()
        assertEquals("深圳市", home.text(R.id.locationText))
    }

    @Test
    fun withoutPermissionTheUserChoosesTheCityByHand() {
        agree()
        // The location manager is a shared singleton, so a fix stored by the other test is
        // cleared.
        TheLocationManager.getInstance().currentLocation = null
        val main = main()
        val home = main.page(MainHomeFragment::class.java)
        home.click(R.id.locationText)
        waitFor("ask dialog") { views(main.window.decorView, ConfirmDialog::class.java).isNotEmpty() }
        clickText(main.window.decorView, "手动选择成功")
        // Wheel positions are indexes into the picker's province and city lists, and 3 then 1 are
        // expected to land on 宁波市.
        picker().wheelLayout.firstWheelView.setCurrentPosition(3)
        picker().wheelLayout.secondWheelView.setCurrentPosition(1)
        picker().okView.performClick()
        assertEquals("宁波市", home.text(R.id.locationText))
    }
}
