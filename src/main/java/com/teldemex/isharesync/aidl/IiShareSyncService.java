/*
 * Declares six remote calls and a Stub base class that a service extends to serve them. The Stub
 * registers itself under DESCRIPTOR. Its onTransact maps each incoming transaction code to one
 * method. For each call it checks the interface token, reads the string arguments in order, calls
 * the method, and writes a no-exception marker followed by the result. Codes are
 * FIRST_CALL_TRANSACTION plus the method's position, so a caller must use the same numbering and
 * argument order.
 */
package com.teldemex.isharesync.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Binder interface of the legacy bound service iShareSyncService, hand-written in the
 * AIDL-generated shape (like mobisynapse.core.IMobisynapseService).
 */
public interface IiShareSyncService extends IInterface {
	public String setHost(String host) throws RemoteException;

	public String getDBPath(String token, String syncModules) throws RemoteException;

	public boolean setNewDBPath(String token, String source) throws RemoteException;

	public int queryProgress(String token) throws RemoteException;

	public String getProtocolVer() throws RemoteException;

	public String getHostPwd() throws RemoteException;

	public static abstract class Stub extends Binder implements IiShareSyncService {

		private static final String DESCRIPTOR = "com.teldemex.isharesync.aidl.IiShareSyncService";

		public Stub() {
			// Attaching makes queryLocalInterface(DESCRIPTOR) return this object, so callers in
			// the same process get it directly without parcelling.
			this.attachInterface(this, DESCRIPTOR);
		}

		@Override
		public IBinder asBinder() {
			return this;
		}

		@Override
		public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
				throws RemoteException {
			switch (code) {
				case INTERFACE_TRANSACTION: {
					// Answers the descriptor query with this interface's name.
					reply.writeString(DESCRIPTOR);
					return true;
				}
				case TRANSACTION_setHost: {
					// Reads the token the caller wrote first and throws SecurityException when it
					// is not DESCRIPTOR.
					data.enforceInterface(DESCRIPTOR);
					String _arg0 = data.readString();
					String _result = this.setHost(_arg0);
					reply.writeNoException();
					reply.writeString(_result);
					return true;
				}
				case TRANSACTION_getDBPath: {
					data.enforceInterface(DESCRIPTOR);
					String _arg0 = data.readString();
					// Arguments are read in the order the caller wrote them. Swapping these reads
					// would pass syncModules as token.
					String _arg1 = data.readString();
					String _result = this.getDBPath(_arg0, _arg1);
					reply.writeNoException();
					reply.writeString(_result);
					return true;
				}
				case TRANSACTION_setNewDBPath: {
					data.enforceInterface(DESCRIPTOR);
					String _arg0 = data.readString();
					String _arg1 = data.readString();
					boolean _result = this.setNewDBPath(_arg0, _arg1);
					reply.writeNoException();
					// The boolean goes over the wire as an int, 1 for true and 0 for false.
					reply.writeInt(_result ? 1 : 0);
					return true;
				}
				case TRANSACTION_queryProgress: {
					data.enforceInterface(DESCRIPTOR);
					String _arg0 = data.readString();
					int _result = this.queryProgress(_arg0);
					reply.writeNoException();
					reply.writeInt(_result);
					return true;
				}
				case TRANSACTION_getProtocolVer: {
					data.enforceInterface(DESCRIPTOR);
					String _result = this.getProtocolVer();
					reply.writeNoException();
					reply.writeString(_result);
					return true;
				}
				case TRANSACTION_getHostPwd: {
					data.enforceInterface(DESCRIPTOR);
					String _result = this.getHostPwd();
					reply.writeNoException();
					reply.writeString(_result);
					return true;
				}
			}
			// Codes not handled above fall to Binder's own handling.
			return super.onTransact(code, data, reply, flags);
		}

		/**
		 * For example, getDBPath is FIRST_CALL_TRANSACTION + 1. Reordering these values changes
		 * what every existing caller's codes invoke.
		 */
		static final int TRANSACTION_setHost = (IBinder.FIRST_CALL_TRANSACTION + 0);
		static final int TRANSACTION_getDBPath = (IBinder.FIRST_CALL_TRANSACTION + 1);
		static final int TRANSACTION_setNewDBPath = (IBinder.FIRST_CALL_TRANSACTION + 2);
		static final int TRANSACTION_queryProgress = (IBinder.FIRST_CALL_TRANSACTION + 3);
		static final int TRANSACTION_getProtocolVer = (IBinder.FIRST_CALL_TRANSACTION + 4);
		static final int TRANSACTION_getHostPwd = (IBinder.FIRST_CALL_TRANSACTION + 5);
	}
}
