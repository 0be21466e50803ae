package pl.polidea.asl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Stand-in for the Android Screenshot Library's binder interface (pl.polidea.asl), written in the
 * shape of an AIDL-generated interface: isAvailable() says whether screenshots can be taken;
 * takeScreenshot() writes one as a PNG file and returns that file's absolute path (null on
 * failure).
 */
public interface IScreenshotProvider extends IInterface {
	public boolean isAvailable() throws RemoteException;

	public String takeScreenshot() throws RemoteException;

	public static abstract class Stub extends Binder implements IScreenshotProvider {
		private static final String DESCRIPTOR = "pl.polidea.asl.IScreenshotProvider";
		static final int TRANSACTION_isAvailable = (IBinder.FIRST_CALL_TRANSACTION + 0);
		static final int TRANSACTION_takeScreenshot = (IBinder.FIRST_CALL_TRANSACTION + 1);

		public Stub() {
			this.attachInterface(this, DESCRIPTOR);
		}

		/**
		 * A same-process binder is returned as is; any other is wrapped in a marshalling Proxy.
		 */
		public static IScreenshotProvider asInterface(IBinder obj) {
			if (obj == null) {
				return null;
			}
			IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
			if (iin != null && iin instanceof IScreenshotProvider) {
				return (IScreenshotProvider) iin;
			}
			return new Proxy(obj);
		}

		@Override
		public IBinder asBinder() {
			return this;
		}

		@Override
		public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
				throws RemoteException {
			switch (code) {
			case INTERFACE_TRANSACTION:
				reply.writeString(DESCRIPTOR);
				return true;
			case TRANSACTION_isAvailable:
				data.enforceInterface(DESCRIPTOR);
				boolean available = this.isAvailable();
				reply.writeNoException();
				reply.writeInt(available ? 1 : 0);
				return true;
			case TRANSACTION_takeScreenshot:
				data.enforceInterface(DESCRIPTOR);
				String path = this.takeScreenshot();
				reply.writeNoException();
				reply.writeString(path);
				return true;
			}
			return super.onTransact(code, data, reply, flags);
		}

		private static class Proxy implements IScreenshotProvider {
			private IBinder mRemote;

			Proxy(IBinder remote) {
				mRemote = remote;
			}

			@Override
			public IBinder asBinder() {
				return mRemote;
			}

			@Override
			public boolean isAvailable() throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					mRemote.transact(TRANSACTION_isAvailable, _data, _reply, 0);
					_reply.readException();
					return 0 != _reply.readInt();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			@Override
			public String takeScreenshot() throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					mRemote.transact(TRANSACTION_takeScreenshot, _data, _reply, 0);
					_reply.readException();
					return _reply.readString();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}
		}
	}
}
