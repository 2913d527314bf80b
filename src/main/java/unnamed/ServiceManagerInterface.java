/*
 * Binder interface whose descriptor names Android's service manager, with methods to get, check,
 * add and list services and to set a permission controller. Every method declares RemoteException
 * because each call can go to another process.
 */
package unnamed;

import android.os.IBinder;
import android.os.IPermissionController;
import android.os.IInterface;
import android.os.RemoteException;

public interface ServiceManagerInterface extends IInterface {

	/**
	 * The interface token of a binder call made through this interface must match this exact
	 * string.
	 */
	public static final String DESCRIPTOR = "android.os.IServiceManager";

	/**
	 * Six consecutive transaction codes that start at IBinder.FIRST_CALL_TRANSACTION and go up one
	 * at a time.
	 */
	public static final int TRANSACTION_1 = IBinder.FIRST_CALL_TRANSACTION;
	public static final int TRANSACTION_2 = IBinder.FIRST_CALL_TRANSACTION + 1;
	public static final int TRANSACTION_3 = IBinder.FIRST_CALL_TRANSACTION + 2;
	public static final int TRANSACTION_4 = IBinder.FIRST_CALL_TRANSACTION + 3;
	public static final int TRANSACTION_5 = IBinder.FIRST_CALL_TRANSACTION + 4;
	public static final int TRANSACTION_6 = IBinder.FIRST_CALL_TRANSACTION + 5;

	public IBinder getService(String name) throws RemoteException;

	public IBinder checkService(String name) throws RemoteException;

	public void addService(String name, IBinder service) throws RemoteException;

	public String[] listServices() throws RemoteException;

	public void setPermissionController(IPermissionController controller)
			throws RemoteException;
}
