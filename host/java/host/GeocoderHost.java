package host;

import android.location.Address;
import android.location.Geocoder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * The device's geocoder, which the host lacks: it names the place at a position that the start or a
 * test gave it (a device asks its location service), and finds no place anywhere else.
 */
@Implements(Geocoder.class)
public class GeocoderHost {
    private static final Map<String, Address> PLACES = new HashMap<>();

    /** The thread that last asked for a place: a device's geocoder may ask the network, and block it. */
    public static Thread lastCaller;

    /** The place the geocoder names at the position. */
    public static void place(double latitude, double longitude, Address address) {
        PLACES.put(latitude + "," + longitude, address);
    }

    @Implementation
    protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
        lastCaller = Thread.currentThread();
        Address found = PLACES.get(latitude + "," + longitude);
        return found == null ? new ArrayList<Address>() : Collections.singletonList(found);
    }
}
