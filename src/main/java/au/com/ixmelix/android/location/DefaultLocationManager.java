/*
 * Connects one DefaultLocationListener to every enabled system location provider and offers the
 * best known fix. The constructor registers for updates at once. onActivityStart registers
 * providers that became enabled since, and onActivityStop unregisters all of them.
 * providersListeningTo records which providers are registered, so a provider is not registered
 * twice between a start and a stop.
 */
package au.com.ixmelix.android.location;

import android.location.Location;
import android.location.LocationManager;
import android.widget.TextView;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class DefaultLocationManager {

    private LocationManager systemLocationManager;
    private DefaultLocationListener defaultLocationListener;
    private Set<String> providersListeningTo = new HashSet<String>();

    /**
     * Passed as minTime and minDistance, so updates come no more often than every 1000 ms and only
     * after 100 m of movement.
     */
    private static final int MINIMUM_DISTANCE_INTERVAL = 100;
    private static final int MINIMUM_TIME_INTERVAL = 1000;

    public DefaultLocationManager(LocationManager systemLocationManager, TextView currentLocationView) {
        this.systemLocationManager = systemLocationManager;
        defaultLocationListener = new DefaultLocationListener(currentLocationView);

        List<String> providers = systemLocationManager.getProviders(true);

        for (String provider: providers) {
            providersListeningTo.add(provider);

            systemLocationManager.requestLocationUpdates(provider,
                MINIMUM_TIME_INTERVAL,
                MINIMUM_DISTANCE_INTERVAL,
                defaultLocationListener
            );
        }
    }

    public void onActivityStart() {
        List<String> providers = systemLocationManager.getProviders(true);

        for (String provider: providers) {
            if (!providersListeningTo.contains(provider)) {
                providersListeningTo.add(provider);

                systemLocationManager.requestLocationUpdates(provider,
                    MINIMUM_TIME_INTERVAL,
                    MINIMUM_DISTANCE_INTERVAL,
                    defaultLocationListener
                );
            }
        }
    }

    public void onActivityStop() {
        // Clearing the set lets the next onActivityStart register every enabled provider again,
        // because removeUpdates drops the listener from all providers.
        providersListeningTo.clear();
        systemLocationManager.removeUpdates(defaultLocationListener);
    }

    public boolean canLocationBeDetermined() {
        return getLastKnownLocation() != null;
    }

    /**
     * Prefers the listener's stored fix. Only when it has none does this ask each enabled provider
     * for its cached fix and keep the best by the same rules. That fallback is returned but not
     * stored in the listener, so later calls repeat the lookup until an update arrives.
     */
    public Location getLastKnownLocation() {
        // Try to find the last known location, if it has not already been found.
        Location currentBestLocation = defaultLocationListener.getLastKnownLocation();

        if (currentBestLocation == null) {
            List<String> providers = systemLocationManager.getProviders(true);

            for (String provider: providers) {
                Location newKnownLocation = systemLocationManager.getLastKnownLocation(provider);
                // While currentBestLocation is null, the first non-null cached fix is accepted
                // outright.
                if (newKnownLocation != null && defaultLocationListener.isBetterLocation(newKnownLocation, currentBestLocation)) {
                    currentBestLocation = newKnownLocation;
                }
            }
        }
        return currentBestLocation;
    }
}
