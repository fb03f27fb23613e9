/*
 * Receives location updates, keeps the best fix seen so far and, when a TextView is given, shows a
 * status line for each update and provider event. onLocationChanged passes each fix through
 * isBetterLocation, which weighs age, accuracy and provider against the stored fix, and stores the
 * fix only if it wins. getLastKnownLocation and isLocationAvailable read that stored fix, which
 * stays null until the first update arrives.
 */
package au.com.ixmelix.android.location;

import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;
import android.widget.TextView;

public class DefaultLocationListener implements LocationListener {

    /**
     * Two minutes in milliseconds (120000), the same unit as the times from Location.getTime.
     */
    private static final int TWO_MINUTES = 1000 * 60 * 2;

    private Location lastBestLocation;
    private TextView currentLocationView;

    public DefaultLocationListener(TextView currentLocationView) {
        this.currentLocationView = currentLocationView;
    }

    @Override
    public void onLocationChanged(Location location) {
        if (isBetterLocation(location, lastBestLocation)) {
            lastBestLocation = location;
        }

        // The text shows every incoming fix, including one rejected as worse than the stored fix.
        if (currentLocationView != null) {
            currentLocationView.setText("New Location[" + location.toString() + "]");
        }
    }

    @Override
    public void onProviderDisabled(String provider) {
        if (currentLocationView != null) {
            currentLocationView.setText("Provider disabled[" + provider + "]");
        }
    }

    @Override
    public void onProviderEnabled(String provider) {
        if (currentLocationView != null) {
            currentLocationView.setText("Provider enabled[" + provider + "]");
        }
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
        if (currentLocationView != null) {
            currentLocationView.setText("Status changed[" + provider + "] [" + status + "]");
        }
    }

    public Location getLastKnownLocation() {
        return lastBestLocation;
    }

    public Boolean isLocationAvailable() {
        return getLastKnownLocation() != null;
    }

    /**
     * Returns true for any fix when none is stored yet. A fix more than two minutes newer always
     * wins, and one more than two minutes older always loses. Within that window, accuracy, age
     * and provider decide.
     */
    protected boolean isBetterLocation(Location location, Location currentBestLocation) {
        boolean better;
        if (currentBestLocation == null) {
            better = true;
        } else {
            // Check whether the new location fix is newer or older
            long timeDelta = location.getTime() - currentBestLocation.getTime();
            boolean isSignificantlyNewer = timeDelta > TWO_MINUTES;
            boolean isSignificantlyOlder = timeDelta < -TWO_MINUTES;
            boolean isNewer = timeDelta > 0;
    
            if (isSignificantlyNewer) {
                better = true;
    
            } else if (isSignificantlyOlder) {
                better = false;
            } else {
                // Accuracy is a radius in meters, so a smaller value is better. The float
                // difference is truncated: 10.9 against 10.2 gives 0, which counts as neither more
                // nor less accurate.
                int accuracyDelta = (int)(location.getAccuracy() - currentBestLocation.getAccuracy());
                boolean isLessAccurate = accuracyDelta > 0;
                boolean isMoreAccurate = accuracyDelta < 0;
                boolean isSignificantlyLessAccurate = accuracyDelta > 200;
    
                // Check if the old and new location are from the same provider
                boolean isFromSameProvider = isSameProvider(location.getProvider(),
                        currentBestLocation.getProvider());
    
                if (isMoreAccurate) {
                    better = true;
                } else if (isNewer && !isLessAccurate) {
                    better = true;
                } else if (isNewer && !isSignificantlyLessAccurate && isFromSameProvider) {
                    better = true;
                } else {
                    better = false;
                }
            }
    
        }

        return better;
    }

    /**
     * Null-safe equality, so two null providers count as the same.
     */
    private boolean isSameProvider(String provider1, String provider2) {
        if (provider1 == null) {
          return provider2 == null;
        }
        return provider1.equals(provider2);
      }
}
