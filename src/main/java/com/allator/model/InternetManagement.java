/*
 * Tracks network reachability in a static flag: the constructor seeds it from the current active
 * network, and the inner receiver updates it from connectivity broadcasts. isConnected instead
 * queries the system on every call. getCityCountry turns coordinates into a city and a country
 * through the platform Geocoder.
 */
package com.allator.model;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import java.util.List;
import java.util.Locale;

public class InternetManagement {
    /**
     * Package-visible and static, so every instance and every receiver overwrites the same value.
     */
    static boolean connected;
    Activity activity;
    NetworkStateReceiver netR;

    public InternetManagement(Activity activity) {
        this.activity = activity;
        netR = new NetworkStateReceiver();
        ConnectivityManager connMgr = (ConnectivityManager)
                activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connMgr != null && connMgr.getActiveNetworkInfo() != null && connMgr.getActiveNetworkInfo().isConnected()) {
            connected = true;
        }
        else connected = false;
    }

    public static boolean isConnected(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
        boolean isConnected = activeNetwork != null && activeNetwork.isConnected();
        return isConnected;
    }

    public class NetworkStateReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(final Context activity, final Intent intent) {
            Log.d("app", "Network connectivity change");
            // A broadcast without extras leaves the flag unchanged.
            if (intent.getExtras() == null) {
                return;
            }
            final NetworkInfo ni = (NetworkInfo) intent.getExtras().get(ConnectivityManager.EXTRA_NETWORK_INFO);
            if (ni != null && ni.getState() == NetworkInfo.State.CONNECTED) {
                connected = true;
            }
            // This check runs after the CONNECTED test, so a broadcast that carries both a
            // connected network and the no-connectivity extra ends with false.
            if (intent.getExtras().getBoolean(ConnectivityManager.EXTRA_NO_CONNECTIVITY, Boolean.FALSE)) {
                connected = false;
            }

        }
    }

    /**
     * Returns a two-element array holding the city, then the country, of the first address found;
     * either entry can be null when the address lacks it. Any failure returns null instead,
     * including a point with no address, where get(0) throws.
     */
    public static String[] getCityCountry(final double lat, final double lng,Context activity) {
        String [] ss=new String[2];
        Geocoder geocoder;
        List<Address> addresses;
        geocoder = new Geocoder(activity, Locale.getDefault());

        try {
            addresses = geocoder.getFromLocation(lat,lng,1);
            Address obj = addresses.get(0);
            String country = obj.getCountryName();
            String city=obj.getLocality();
            ss[0] = city;
            ss[1] = country;
        }
        catch (Exception e) {
            e.printStackTrace();
            ss=null;
        }
        return ss;
    }
}
