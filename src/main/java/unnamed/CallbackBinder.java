/*
 * Local Binder endpoint for a result callback. Incoming transactions are unmarshalled in
 * onTransact and passed through dispatchResult to the wrapped ResultHandler. In-process callers
 * that call dispatchResult directly take the same path without a parcel.
 */
package unnamed;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

public final class CallbackBinder extends Binder implements IResultReceiver {

  public static final int DEFAULT_ID;

  public final ResultHandler delegate;

  static {
    DEFAULT_ID = 0;
  }

  public CallbackBinder(ResultHandler delegate) {
    this.delegate = delegate;
    // Registers this object under DESCRIPTOR, so queryLocalInterface with that descriptor returns
    // this instance instead of a proxy.
    attachInterface(this, DESCRIPTOR);
  }

  @Override
  public final IBinder asBinder() {
    return this;
  }

  @Override
  public final void dispatchResult(int resultCode, Bundle data) {
    delegate.handleResult(resultCode, data);
  }

  @Override
  public final boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
    if (code >= Binder.FIRST_CALL_TRANSACTION && code <= Binder.LAST_CALL_TRANSACTION) {
      // Code 1 lies in this range, so a dispatchResult call must begin with the matching interface
      // token; enforceInterface throws if the token differs.
      data.enforceInterface(DESCRIPTOR);
    }
    if (code == Binder.INTERFACE_TRANSACTION) {
      reply.writeString(DESCRIPTOR);
      return true;
    }
    // Transaction code of dispatchResult.
    if (code == 1) {
      int resultCode = data.readInt();
      // The sender writes an int flag before the Bundle; zero means it wrote null and no Bundle
      // follows.
      Bundle resultData = (data.readInt() != 0 ? Bundle.CREATOR.createFromParcel(data) : null);
      dispatchResult(resultCode, resultData);
      return true;
    }
    return super.onTransact(code, data, reply, flags);
  }
}
