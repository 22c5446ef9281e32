package valrebex;

import java.security.Provider;
import java.security.Security;

/**
 * A fixed list of security providers, as held by ProviderRegistry. DEFAULT is empty; a null list
 * takes the providers installed in java.security.Security when the object is built.
 */
public final class SecurityProvider {

    public static final SecurityProvider DEFAULT = new SecurityProvider(new Provider[0]);

    public final Provider[] providers;

    public SecurityProvider(Provider[] providers) {
        this.providers = (providers == null) ? Security.getProviders() : providers.clone();
    }
}
