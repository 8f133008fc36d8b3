// Stand-in-internal part of the Baidu search SDK stand-in: the places data (places.tsv beside this
// class, one place a line, tab-separated, header first) that geocoding, POI search and the location
// stand-in's addresses are computed from.
package com.baidu.mapapi.search.core;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class Places {
    public static final class Place {
        public String name, address, province, city, district, town, street, streetNumber, tag, phone,
                postcode, adCode, businessCircle, country, countryCode, uid;
        public double lat, lng;

        public boolean inChina() {
            return "0".equals(countryCode);
        }
    }

    private static List<Place> places;

    private Places() {
    }

    public static synchronized List<Place> all() {
        if (places == null) {
            List<Place> list = new ArrayList<>();
            try (BufferedReader in = new BufferedReader(new InputStreamReader(
                    Places.class.getResourceAsStream("places.tsv"), StandardCharsets.UTF_8))) {
                in.readLine();
                String line;
                while ((line = in.readLine()) != null) {
                    if (line.trim().isEmpty()) continue;
                    String[] f = line.split("\t", -1);
                    Place p = new Place();
                    p.name = f[0]; p.address = f[1]; p.province = f[2]; p.city = f[3]; p.district = f[4];
                    p.town = f[5]; p.street = f[6]; p.streetNumber = f[7]; p.tag = f[8]; p.phone = f[9];
                    p.postcode = f[10];
                    // a line (bus, metro) has no single location: NaN, which no distance check passes
                    p.lat = f[11].isEmpty() ? Double.NaN : Double.parseDouble(f[11]);
                    p.lng = f[12].isEmpty() ? Double.NaN : Double.parseDouble(f[12]);
                    p.adCode = f[13]; p.businessCircle = f[14]; p.country = f[15]; p.countryCode = f[16];
                    p.uid = Integer.toHexString((p.name + p.address).hashCode());
                    list.add(p);
                }
            } catch (Exception e) {
                throw new IllegalStateException("places.tsv unreadable", e);
            }
            places = Collections.unmodifiableList(list);
        }
        return places;
    }

    /** The place nearest to the point within maxMeters, or null. */
    public static Place nearest(double lat, double lng, double maxMeters) {
        Place best = null;
        double bestDistance = maxMeters;
        for (Place p : all()) {
            double d = distance(lat, lng, p.lat, p.lng);
            if (d <= bestDistance) {
                best = p;
                bestDistance = d;
            }
        }
        return best;
    }

    /** Great-circle distance in metres (haversine, earth radius 6378137 m). */
    public static double distance(double lat1, double lng1, double lat2, double lng2) {
        double p1 = Math.toRadians(lat1), p2 = Math.toRadians(lat2);
        double dp = p2 - p1, dl = Math.toRadians(lng2 - lng1);
        double h = Math.sin(dp / 2) * Math.sin(dp / 2) + Math.cos(p1) * Math.cos(p2) * Math.sin(dl / 2) * Math.sin(dl / 2);
        return 2 * 6378137.0 * Math.asin(Math.min(1, Math.sqrt(h)));
    }

    /** City names compared without the 市 suffix ("上海" and "上海市" are one city). */
    public static boolean sameCity(String a, String b) {
        return a != null && b != null && a.replaceAll("市$", "").equals(b.replaceAll("市$", ""));
    }
}
