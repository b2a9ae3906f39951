/*
 * Client-side proxy that turns each IRelayReceiverService call into a synchronous Binder
 * transaction on a remote IBinder. Each method writes the interface token and its arguments into a
 * fresh Parcel. It sends the Parcel with the transaction code that RelayReceiverStub.onTransact
 * switches on: 1 for submit, 2 for fetchResult, 3 for finish. It then rethrows any exception
 * reported in the reply and recycles both Parcels in a finally block.
 */
package com.velronex.TrueSuiteMobile;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

final class RelayReceiverProxy  implements IRelayReceiverService 
{
	 private IBinder remote;

     RelayReceiverProxy(IBinder remote_) 
     {
         remote = remote_;
     }

     public final IBinder asBinder() 
     {
         return remote;
     }

	 public final void submit(String strXML, String strToken) throws RemoteException 
	 {
		 Parcel _data = Parcel.obtain();
         Parcel _reply = Parcel.obtain();
         
         try 
         {
             _data.writeInterfaceToken("com.velronex.TrueSuiteMobile.RelayReceiverService");
             // Arguments are written in the order the stub reads them back, strXML first and then
             // strToken; swapping them would swap the values on the other side.
             _data.writeString(strXML);
             _data.writeString(strToken);
             remote.transact(1, _data, _reply, 0);
             _reply.readException();             
         } 
         finally 
         {
             _reply.recycle();
             _data.recycle();
         }
	}
	 
	 public final String fetchResult() throws RemoteException
	 {
		 String strResult;
		 Parcel _data = Parcel.obtain();
         Parcel _reply = Parcel.obtain();
         
         try 
         {
             _data.writeInterfaceToken("com.velronex.TrueSuiteMobile.RelayReceiverService");            
             remote.transact(2, _data, _reply, 0);
             _reply.readException();
             // readException must come before readString because the stub writes the no-exception
             // marker ahead of the result.
             strResult = _reply.readString();
         } 
         finally 
         {
             _reply.recycle();
             _data.recycle();
         }
         
         return strResult;
	 }
	 
	 public final void finish() throws RemoteException 
	 {
		 Parcel _data = Parcel.obtain();
         Parcel _reply = Parcel.obtain();
         
         try 
         {
             _data.writeInterfaceToken("com.velronex.TrueSuiteMobile.RelayReceiverService");            
             remote.transact(3, _data, _reply, 0);
             _reply.readException();
         } 
         finally 
         {
             _reply.recycle();
             _data.recycle();
         }
	 }
}
