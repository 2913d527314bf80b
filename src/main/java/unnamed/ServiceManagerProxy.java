package unnamed;

import android.os.IBinder;
import android.os.IPermissionController;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Client side of the "android.os.IServiceManager" binder interface: marshals each call to the
 * remote ServiceManagerStub with the transaction codes it expects.
 */
public class ServiceManagerProxy implements ServiceManagerInterface {
	private final IBinder remote;

	public ServiceManagerProxy(IBinder remote) {
		this.remote = remote;
	}

	@Override
	public IBinder asBinder() {
		return remote;
	}

	@Override
	public IBinder getService(String name) throws RemoteException {
		return transactForBinder(TRANSACTION_1, name);
	}

	@Override
	public IBinder checkService(String name) throws RemoteException {
		return transactForBinder(TRANSACTION_2, name);
	}

	@Override
	public void addService(String name, IBinder service) throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			// The interface token goes first; the receiving stub reads it before any argument.
			data.writeInterfaceToken(DESCRIPTOR);
			data.writeString(name);
			data.writeStrongBinder(service);
			// Flag 0 makes a two-way call that waits for the reply, even though nothing is read
			// from it.
			remote.transact(TRANSACTION_3, data, reply, 0);
		} finally {
			// Both parcels return to the pool in finally, even when transact throws.
			reply.recycle();
			data.recycle();
		}
	}

	@Override
	public String[] listServices() throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			data.writeInterfaceToken(DESCRIPTOR);
			remote.transact(TRANSACTION_4, data, reply, 0);
			return reply.createStringArray();
		} finally {
			reply.recycle();
			data.recycle();
		}
	}

	@Override
	public void setPermissionController(IPermissionController controller) throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			data.writeInterfaceToken(DESCRIPTOR);
			// A null controller is sent as a null binder.
			data.writeStrongBinder(null == controller ? null : controller.asBinder());
			remote.transact(TRANSACTION_6, data, reply, 0);
		} finally {
			reply.recycle();
			data.recycle();
		}
	}

	/**
	 * Shared by getService and checkService, which differ only in the transaction code.
	 */
	private IBinder transactForBinder(int code, String name) throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			data.writeInterfaceToken(DESCRIPTOR);
			data.writeString(name);
			remote.transact(code, data, reply, 0);
			return reply.readStrongBinder();
		} finally {
			reply.recycle();
			data.recycle();
		}
	}
}
