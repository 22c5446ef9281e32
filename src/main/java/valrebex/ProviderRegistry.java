/*
 * Chooses the active SecurityProvider: a per-thread value, consulted only while threadLocalEnabled
 * is nonzero, takes precedence over the process-wide one. The static block runs after the field
 * initializer and replaces DEFAULT with a privileged action's result.
 */
package valrebex;

import java.security.AccessController;

public class ProviderRegistry {
    public static final String[] providerClassNames;

    public static volatile SecurityProvider globalProvider = SecurityProvider.DEFAULT;

    /**
     * Inheritable, so threads created later start with their parent's provider.
     */
    public static final InheritableThreadLocal threadProvider = new InheritableThreadLocal();
    public static volatile int threadLocalEnabled;

    public static SecurityProvider getProvider() {
        final SecurityProvider threadSecurityProvider = getThreadProvider();
        return (threadSecurityProvider == null) ? globalProvider : threadSecurityProvider;
    }

    public static SecurityProvider getThreadProvider() {
        return (threadLocalEnabled != 0) ? (SecurityProvider) threadProvider.get() : null;
    }

    static {
        globalProvider = (SecurityProvider) AccessController.doPrivileged(new SessionFactory());
        providerClassNames = new String[] {
                "sun.security.provider.Sun",
                "sun.security.rsa.SunRsaSign",
                "sun.security.ec.SunEC",
                "sun.security.provider.VerificationProvider"};
    }
}
