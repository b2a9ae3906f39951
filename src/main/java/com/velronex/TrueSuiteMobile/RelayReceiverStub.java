/*
 * Service-side base for IRelayReceiverService: subclasses implement submit, fetchResult and
 * finish, and onTransact unpacks incoming Binder transactions into those calls. asInterface gives
 * callers the local object when the binder lives in the same process, or otherwise a
 * RelayReceiverProxy that marshals calls across processes.
 */
package com.velronex.TrueSuiteMobile;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public abstract class RelayReceiverStub extends Binder implements IRelayReceiverService 
{		
	public RelayReceiverStub() 
	{
        // Registering the descriptor lets queryLocalInterface return this object, so same-process
        // callers skip marshalling.
        attachInterface(this, "com.velronex.TrueSuiteMobile.RelayReceiverService");
    }

    public static IRelayReceiverService asInterface(IBinder obj) 
    {
        if (obj == null) {
            return null;
        }
        IInterface iin = obj.queryLocalInterface("com.velronex.TrueSuiteMobile.RelayReceiverService");
        if ((iin != null) && (iin instanceof IRelayReceiverService)) {
            return (IRelayReceiverService) iin;
        }
        return new RelayReceiverProxy(obj);
    }    

    public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
            throws RemoteException 
    {
        switch (code) {
            // INTERFACE_TRANSACTION is answered with the descriptor string, reporting which
            // interface this binder serves.
            case INTERFACE_TRANSACTION: {
                reply.writeString("com.velronex.TrueSuiteMobile.RelayReceiverService");
                return true;
            }
            
            case 1: 
            {
                // enforceInterface checks the token written by the proxy and throws on a mismatch
                // before any argument is read.
                data.enforceInterface("com.velronex.TrueSuiteMobile.RelayReceiverService");
                String strXML = data.readString();
                String strToken = data.readString();
                submit(strXML, strToken);
                reply.writeNoException();
                return true;
            }
            
            case 2:
            {
            	data.enforceInterface("com.velronex.TrueSuiteMobile.RelayReceiverService");
                String result = fetchResult(); 
        		reply.writeNoException();
        		reply.writeString(result);
        		return true;
            }
            
            case 3: {
                data.enforceInterface("com.velronex.TrueSuiteMobile.RelayReceiverService");
                finish();                
                reply.writeNoException();
                return true;
            } 
        }
        // Unknown codes go to Binder's default handling.
        return super.onTransact(code, data, reply, flags);
    }    
}
