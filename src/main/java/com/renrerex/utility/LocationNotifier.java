package com.renrerex.utility;

import android.location.Location;

/**
 * Callback contract for location results, delivering a text update, a new Location fix, or a
 * failure message.
 */
public interface LocationNotifier {
    void updatedInfo(String data);
    void locationUpdates(Location currentLocation);
    void locationFailed(String error);

}
