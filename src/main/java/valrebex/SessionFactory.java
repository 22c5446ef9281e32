/*
 * PrivilegedAction whose run creates a new SecurityProvider, passing null, on every call.
 */
package valrebex;

import java.security.PrivilegedAction;

public final class SessionFactory implements PrivilegedAction {
   @Override
   public final Object run() {
      return new SecurityProvider(null);
   }
}
