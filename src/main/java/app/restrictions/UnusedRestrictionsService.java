/*
 * Binder service stub that accepts one user transaction, code 1. That transaction reads a strong
 * binder, wraps it with UnusedRestrictionsCallback.Stub.asInterface and passes it to
 * registerCallback.
 */
package app.restrictions;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface UnusedRestrictionsService extends IInterface {
   void registerCallback(UnusedRestrictionsCallback callback);

   abstract static class Stub extends Binder implements UnusedRestrictionsService {
      /**
       * Registering under the descriptor lets queryLocalInterface return this object to callers in
       * the same process.
       */
      public Stub() {
         attachInterface(this, "androidx.core.app.unusedapprestrictions.IUnusedAppRestrictionsBackportService");
      }

      @Override
      public IBinder asBinder() {
         return this;
      }

      @Override
      public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
         // user transaction codes must carry the interface token
         if(code >= IBinder.FIRST_CALL_TRANSACTION && code <= IBinder.LAST_CALL_TRANSACTION) {
            data.enforceInterface("androidx.core.app.unusedapprestrictions.IUnusedAppRestrictionsBackportService");
         }
         // INTERFACE_TRANSACTION lies outside the user range, so it gets the descriptor back
         // without a token check; unknown codes go to Binder's default handling.
         if(code != IBinder.INTERFACE_TRANSACTION) {
            if(code != 1) {
               return super.onTransact(code, data, reply, flags);
            }
            // A null binder in the parcel gives registerCallback a null callback.
            registerCallback(UnusedRestrictionsCallback.Stub.asInterface(data.readStrongBinder()));
            return true;
         }
         reply.writeString("androidx.core.app.unusedapprestrictions.IUnusedAppRestrictionsBackportService");
         return true;
      }
   }
}
