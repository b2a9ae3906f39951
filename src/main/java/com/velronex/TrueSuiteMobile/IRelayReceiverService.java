/*
 * Declares three Binder calls, each able to throw RemoteException, which RelayReceiverStub serves
 * and RelayReceiverProxy sends across processes.
 */
package com.velronex.TrueSuiteMobile;

import android.os.IInterface;
import android.os.RemoteException;

public interface IRelayReceiverService extends IInterface 
{
	public void submit(String element, String data) throws RemoteException;
	public String fetchResult() throws RemoteException;
	public void finish() throws RemoteException;
}
