/*
 * Reads prices and the advert delay from Firebase Remote Config, using each action's enum name as
 * the key. A zero value, which includes an unset key, counts as no price.
 */
package app.puzzle;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

public class RemoteDelays {
    private FirebaseRemoteConfig remoteConfig;

    public RemoteDelays(FirebaseRemoteConfig config) {
        remoteConfig = config;
    }

    public long getAdvertDelay() {
        return remoteConfig.getLong("ADVERT_DELAY");
    }

    public long getActionDelay(CoinAction action) throws NoPriceException {
        long price = remoteConfig.getLong(action.name());
        if (price == 0) throw new NoPriceException();
        return price;
    }
}
