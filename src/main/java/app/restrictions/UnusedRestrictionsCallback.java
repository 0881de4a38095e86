/*
 * Binder interface for a callback identified by the unused-app-restrictions backport descriptor.
 */
package app.restrictions;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;

public interface UnusedRestrictionsCallback extends IInterface {
   abstract static class Stub extends Binder implements UnusedRestrictionsCallback {
      /**
       * Returns null for a null binder. It returns the local object when the binder lives in this
       * process and implements this interface, and otherwise returns a Proxy that wraps the remote
       * binder.
       */
      public static UnusedRestrictionsCallback asInterface(IBinder binder) {
         if(binder == null) {
            return null;
         }

         IInterface localInterface = binder.queryLocalInterface("androidx.core.app.unusedapprestrictions.IUnusedAppRestrictionsBackportCallback");
         return localInterface != null && localInterface instanceof UnusedRestrictionsCallback?((UnusedRestrictionsCallback)localInterface):new UnusedRestrictionsCallback.Stub.Proxy(binder);
      }

      /**
       * Holds the remote binder and exposes it only through asBinder().
       */
      private static class Proxy implements UnusedRestrictionsCallback {
         private IBinder remote;

         Proxy(IBinder remote) {
            super();
            this.remote = remote;
         }

         @Override
         public IBinder asBinder() {
            return this.remote;
         }
      }

   }
}
