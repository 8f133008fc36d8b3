// Stand-in for the Baidu location SDK's BDLocation: one fix of the device, with the address of the nearest known place.
package com.baidu.location;

import com.baidu.mapapi.search.core.Places;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class BDLocation {
    /** Region fields come from the nearest place within this range, street fields from one within STREET_RANGE. */
    static final double REGION_RANGE = 50000, STREET_RANGE = 1000;

    private final double latitude, longitude, altitude;
    private final float radius, speed;
    private final String time;
    private String country, countryCode, province, city, cityCode, district, adCode, town, street, streetNumber, describe;
    private int locationWhere = 2;

    /** speed in m/s as the device gives it; the SDK reports km/h. */
    BDLocation(android.location.Location fix, long time, boolean needAddress, boolean needDescribe) {
        latitude = fix.getLatitude();
        longitude = fix.getLongitude();
        altitude = fix.getAltitude();
        radius = fix.getAccuracy();
        speed = fix.getSpeed() * 3.6f;
        this.time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date(time));
        // Address fields come from the nearest entry of the Places table, not from the Baidu SDK's
        // own reverse geocoding, so a fix far from every entry gets no address and location-where
        // stays 2.
        Places.Place region = Places.nearest(latitude, longitude, REGION_RANGE);
        if (region == null) {
            return;
        }
        locationWhere = region.inChina() ? 1 : 0;
        Places.Place near = Places.nearest(latitude, longitude, STREET_RANGE);
        if (needAddress) {
            country = region.country;
            countryCode = region.countryCode;
            province = region.province;
            city = region.city;
            district = region.district;
            adCode = region.adCode;
            // Derived from adCode, so 110105 gives 110100; the Baidu SDK's city code is its own
            // numbering, not an adcode.
            cityCode = adCode != null && adCode.length() == 6 ? adCode.substring(0, 4) + "00" : null;
            if (near != null) {
                town = near.town;
                street = near.street;
                streetNumber = near.streetNumber;
            }
        }
        if (needDescribe && near != null) {
            describe = "在" + near.name + "附近";
        }
    }

    public double getLatitude() { return latitude; }

    public double getLongitude() { return longitude; }

    public double getAltitude() { return altitude; }

    public float getRadius() { return radius; }

    public float getSpeed() { return speed; }

    public String getTime() { return time; }

    public String getCountry() { return country; }

    public String getCountryCode() { return countryCode; }

    public String getProvince() { return province; }

    public String getCity() { return city; }

    public String getCityCode() { return cityCode; }

    public String getDistrict() { return district; }

    public String getAdCode() { return adCode; }

    public String getTown() { return town; }

    public String getStreet() { return street; }

    public String getStreetNumber() { return streetNumber; }

    public String getLocationDescribe() { return describe; }

    /** 1 inside China, 0 outside, 2 unknown. */
    public int getLocationWhere() { return locationWhere; }

    @Override
    public String toString() {
        return "BDLocation{" + time + " " + latitude + "," + longitude + " radius " + radius + " speed " + speed
                + " altitude " + altitude + " " + (country == null ? "" : country + province + city + district
                + (street == null ? "" : street + streetNumber)) + "}";
    }
}
