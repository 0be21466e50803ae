/*
 * Defines a binder interface for starting and querying a sync, with a Stub and Proxy pair. A
 * client passes the service's IBinder to Stub.asInterface and gets back either the local Stub or a
 * Proxy. Each Proxy method writes the interface token and its arguments into a Parcel, sends them
 * under a fixed transaction code, and reads back an exception marker and a result. On the service
 * side, Stub.onTransact reads the same values in the same order and calls the concrete
 * implementation. Proxy and onTransact must stay in step: argument order, types and codes have to
 * match, or values are misread.
 */
package com.teldemex.mobisynapse.core;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IMobisynapseService extends IInterface {
	public boolean startSyncByExistedConn(String hostName, int port, String pwd,
			String protocolVersion, String svrVersion) throws RemoteException;

	public boolean startSyncByNewAddress(String pcName, String IP, String pwd,
			String protocolVersion, String svrVersion) throws RemoteException;

	public boolean prepareSync() throws RemoteException;

	public String getSyncStatusInfo() throws RemoteException;

	/**
	 * The service subclasses this to implement the four methods, and binder calls for them arrive
	 * in onTransact.
	 */
	public static abstract class Stub extends Binder implements IMobisynapseService {
		 /**
         * Construct the stub at attach it to the interface.
         */
		public Stub() {
			// Registering this object under DESCRIPTOR lets queryLocalInterface return it, so
			// callers in the same process skip marshalling.
			this.attachInterface(this, DESCRIPTOR);
		}

		public static IMobisynapseService asInterface(IBinder obj) {
            if ((obj == null)) {
                return null;
            }
            // A matching non-null result means the binder lives in this process and can be used
            // directly; otherwise calls must cross processes through a Proxy.
            IInterface iin = (IInterface)obj.queryLocalInterface(DESCRIPTOR);
            if (((iin != null) && (iin instanceof IMobisynapseService))) {
                return ((IMobisynapseService)iin);
            }
            return new Proxy(obj);
		}

		@Override
		public IBinder asBinder() {
			return this;
		}

        /**
         * The Proxy writes this as the interface token and enforceInterface checks it, so both
         * sides need the same string.
         */
        private static final String DESCRIPTOR = "com.teldemex.mobisynapse.core.IMobisynapseService";

		@Override
		public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
				throws RemoteException {
            switch (code)
            {
                // Answers the system's descriptor query with the interface name.
                case INTERFACE_TRANSACTION:
                {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                case TRANSACTION_startSyncByExistedConn:
                {
                    // Rejects the call if the parcel's token is not DESCRIPTOR; the reads below
                    // follow the Proxy's write order of host, port, password, protocol version and
                    // server version.
                    data.enforceInterface(DESCRIPTOR);
                    String _arg0;
                    _arg0 = data.readString();
                    int _arg1;
                    _arg1 = data.readInt();
                    String _arg2;
                    _arg2 = data.readString();
                    String _arg3;
                    _arg3 = data.readString();
                    String _arg4;
                    _arg4 = data.readString();
                    boolean _result = this.startSyncByExistedConn(_arg0, _arg1, _arg2, _arg3, _arg4);
                    // The no-exception marker comes first because the Proxy's readException
                    // consumes it before the result; the boolean travels as an int, 1 for true and
                    // 0 for false.
                    reply.writeNoException();
                    reply.writeInt(((_result)?(1):(0)));
                    return true;
                }
                case TRANSACTION_startSyncByNewAddress:
                {
                    data.enforceInterface(DESCRIPTOR);
                    String _arg0;
                    _arg0 = data.readString();
                    String _arg1;
                    _arg1 = data.readString();
                    String _arg2;
                    _arg2 = data.readString();
                    String _arg3;
                    _arg3 = data.readString();
                    String _arg4;
                    _arg4 = data.readString();
                    boolean _result = this.startSyncByNewAddress(_arg0, _arg1, _arg2, _arg3, _arg4);
                    reply.writeNoException();
                    reply.writeInt(((_result)?(1):(0)));
                    return true;
                }
                case TRANSACTION_prepareSync:
                {
                    data.enforceInterface(DESCRIPTOR);
                    boolean _result = this.prepareSync();
                    reply.writeNoException();
                    reply.writeInt(((_result)?(1):(0)));
                    return true;
                }
                case TRANSACTION_getSyncStatusInfo:
                {
                    data.enforceInterface(DESCRIPTOR);
                    String _result = this.getSyncStatusInfo();
                    reply.writeNoException();
                    reply.writeString(_result);
                    return true;
                }
            }
            // Codes not matched above go to Binder's default handling.
            return super.onTransact(code, data, reply, flags);
        }

        /**
         * Client-side object that forwards each call over mRemote and keeps no other state.
         */
        private static class Proxy implements IMobisynapseService
        {
        	private IBinder mRemote;
            Proxy(IBinder remote)
            {
                mRemote = remote;
            }
            @Override
            public IBinder asBinder()
            {
                return mRemote;
            }
            
            public String getInterfaceDescriptor()
            {
                return DESCRIPTOR;
            }

			@Override
			public boolean startSyncByExistedConn(String hostName, int port,
					String pwd, String protocolVersion, String svrVersion)
					throws RemoteException {
				// Both parcels come from the shared pool and are returned in finally, even if
				// transact or readException throws.
				Parcel _data = Parcel.obtain();
		        Parcel _reply = Parcel.obtain();
		        try {
		            _data.writeInterfaceToken(DESCRIPTOR);
		            _data.writeString(hostName);
		            _data.writeInt(port);
		            _data.writeString(pwd);
		            _data.writeString(protocolVersion);
		            _data.writeString(svrVersion);
		            // Flags 0 makes this a two-way call that blocks until the reply is filled.
		            mRemote.transact(Stub.TRANSACTION_startSyncByExistedConn, _data, _reply, 0);
		            // Rethrows any exception the service recorded in the reply before a result is
		            // read; a nonzero int then maps to true.
		            _reply.readException();
		            return 0!=_reply.readInt();
		        }
		        finally {
		            _reply.recycle();
		            _data.recycle();
		        }
			}

			@Override
			public boolean startSyncByNewAddress(String pcName, String IP,
					String pwd, String protocolVersion, String svrVersion)
					throws RemoteException {
				Parcel _data = Parcel.obtain();
		        Parcel _reply = Parcel.obtain();
		        try {
		            _data.writeInterfaceToken(DESCRIPTOR);
		            _data.writeString(pcName);
		            _data.writeString(IP);
		            _data.writeString(pwd);
		            _data.writeString(protocolVersion);
		            _data.writeString(svrVersion);
		            // Same layout as startSyncByExistedConn, except the second value is a String
		            // address rather than an int port.
		            mRemote.transact(Stub.TRANSACTION_startSyncByNewAddress, _data, _reply, 0);
		            _reply.readException();
		            return 0!=_reply.readInt();
		        }
		        finally {
		            _reply.recycle();
		            _data.recycle();
		        }
			}

			@Override
			public boolean prepareSync() throws RemoteException {
				Parcel _data = Parcel.obtain();
		        Parcel _reply = Parcel.obtain();
		        try {
		            _data.writeInterfaceToken(DESCRIPTOR);
		            // No arguments follow the token; the reply carries only the exception marker
		            // and a boolean int.
		            mRemote.transact(Stub.TRANSACTION_prepareSync, _data, _reply, 0);
		            _reply.readException();
		            return 0!=_reply.readInt();
		        }
		        finally {
		            _reply.recycle();
		            _data.recycle();
		        }
			}

			@Override
			public String getSyncStatusInfo() throws RemoteException {
				Parcel _data = Parcel.obtain();
		        Parcel _reply = Parcel.obtain();
		        try {
		            _data.writeInterfaceToken(DESCRIPTOR);
		            mRemote.transact(Stub.TRANSACTION_getSyncStatusInfo, _data, _reply, 0);
		            _reply.readException();
		            // Reads the string that onTransact wrote with writeString, so a null result
		            // arrives as null.
		            return _reply.readString();
		        }
		        finally {
		            _reply.recycle();
		            _data.recycle();
		        }
			}
        }

        /**
         * Codes start at FIRST_CALL_TRANSACTION and rise by one per method; Proxy and onTransact
         * share these constants, so renumbering changes the contract between the two sides.
         */
        static final int TRANSACTION_startSyncByExistedConn = (IBinder.FIRST_CALL_TRANSACTION+0);
        static final int TRANSACTION_startSyncByNewAddress = (IBinder.FIRST_CALL_TRANSACTION+1);
        static final int TRANSACTION_prepareSync = (IBinder.FIRST_CALL_TRANSACTION+2);
        static final int TRANSACTION_getSyncStatusInfo = (IBinder.FIRST_CALL_TRANSACTION+3);
	}
}
