/*
 * Serves Binder transactions under the android.os.IServiceManager descriptor by mapping each code
 * to an abstract lookup method that a subclass implements. onTransact checks the descriptor, reads
 * the arguments, calls the method and writes any binder or string array to reply. asInterface
 * gives callers either the in-process object or a ServiceManagerProxy around a remote binder.
 */
package unnamed;

import android.os.Binder;
import android.os.IBinder;
import android.os.IPermissionController;
import android.os.Parcel;
import android.os.RemoteException;

public abstract class ServiceManagerStub extends Binder implements ServiceManagerInterface
{
	
	
	public static ServiceManagerInterface asInterface(IBinder obj){
		
		
		if(obj == null)
			return null;
		
		
		// The cast assumes that any local interface registered under this descriptor implements
		// ServiceManagerInterface.
		ServiceManagerInterface in = (ServiceManagerInterface) obj.queryLocalInterface("android.os.IServiceManager");
		
		
		if(in != null)
			return in;
		
		return new ServiceManagerProxy(obj);
	}
	
	public ServiceManagerStub()
	{
		// Registering under this descriptor lets queryLocalInterface in asInterface return this
		// object directly to callers in the same process.
		this.attachInterface(this, "android.os.IServiceManager");

	}
	
	
	@Override
	public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
	{
		
		// Code mapping: 1 getService, 2 checkService, 3 addService, 4 listServices, 6
		// setPermissionController. Reads must follow the order in which the caller wrote the
		// parcel.
		if(code==1)
		{
			try{
			data.enforceInterface("android.os.IServiceManager");
			
			String str = data.readString();
			
			IBinder binder = getService(str); //need override the method

			reply.writeStrongBinder(binder);
			
			return true;}
			
			catch(RemoteException ex)
			{
				
			}
			
		}else if(code==2)
		{
			try{
			data.enforceInterface("android.os.IServiceManager");	
			
			String str = data.readString();
			
			IBinder binder = this.checkService(str); //need override the method

			reply.writeStrongBinder(binder);
			
			return true;}
			
			catch(RemoteException ex)
			{
				
			}
			
		}else if(code==3)
		{
			try{
			data.enforceInterface("android.os.IServiceManager");	
			
			String str = data.readString();
			
			// The name is read before the binder. Code 3 writes nothing to reply.
			IBinder binder = data.readStrongBinder();
			
			this.addService(str, binder); //need override the method
			
			return true;}
			catch(RemoteException ex)
			{
				
			}
			
		}else if(code==4)
		{
			try{ 
			data.enforceInterface("android.os.IServiceManager");
			
			String[] str = this.listServices(); //need override the method
			
			reply.writeStringArray(str);
			
			return true;}
			catch(RemoteException ex)
			{
				
			}
			
		}else if(code==6)
		{
			try{ 
			data.enforceInterface("android.os.IServiceManager");
			
			// Wrapping with IPermissionController.Stub.asInterface turns a null binder into a null
			// controller.
			IPermissionController controller = IPermissionController.Stub.asInterface(data.readStrongBinder());
			
			this.setPermissionController(controller); //need override the method
			
			return true;}
			
			catch(RemoteException ex)
			{
				
			}
			
		}
		
			// unknown codes and failed calls are reported as not handled
			return false;
		
	}
	
	@Override
	public IBinder asBinder()
	{
		
		return this;
	}

}
