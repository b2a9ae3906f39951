/*
 * Forwards engine commands to a remote service reached through IRelayReceiverService. onStart
 * reads extras, optionally launches a remote activity with typed extras parsed from a string, and
 * then binds to the named service through relayConnection. Each call to handleCommand holds
 * commandGate while it submits the command to remoteClient, or buffers it as a RelayEvent while
 * remoteClient is null. A bare "screen" command also unbinds the service.
 */
package com.velronex.GfxEngine.Control;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;

import com.velronex.GfxEngine.logging.Logger;
import com.velronex.TrueSuiteMobile.IRelayReceiverService;

import java.util.ArrayList;
import java.util.List;

/**
 * A service which allows enclosed screen.xml documents to contain
 * scripts for interactions with another service. May spawn an instance
 * of an activity and bind to a remote service interface.
 */
public class GfxRelayService extends GfxEngineService {

    // Local representation of out-bound connection
	IRelayReceiverService remoteClient = null;
	
    private String remoteServiceName = null;
    
    private boolean bound = false;
    
    /**
     * Acquired and released around each handleCommand call; onStart also releases it.
     */
    final MutexLock commandGate = new MutexLock();
    
    /**
     * Raw list of RelayEvent objects that collects commands while remoteClient is still null.
     */
    List pendingCommands = new ArrayList();
    
    private final ServiceConnection relayConnection = new RelayServiceConnection(this);
    private static final String TAG = "GfxRelayService";
	

	@Override
	public final void handleCommand(String command, String args) {
    	// The gate spans the submit or buffer step and the unbind step, so concurrent callers do
    	// not interleave them.
    	commandGate.acquire();
    	if (remoteClient == null) {
    		// Add to internal command list and wait until the connection is established.
    		Logger.logError(TAG, "Buffering command: " + command + " " + args);
    		pendingCommands.add(new RelayEvent(this, command, args));
    	} else {
    		// Call the IRelayReceiverService on the recepient and pass the data along.        	
    		try {
    			remoteClient.submit(command, args);
    		}
        	catch (Exception ex) {
        		Logger.logError(TAG, ex.getMessage() + ex);
        	}
    	}
    	
    	// Detect stop commands and release bindings.
    	if (command.equals("screen") && (args == null || args.length() == 0)) {
    		// bound is cleared after unbinding, so a second "screen" command does not unbind
    		// again.
    		if (bound) {
    			try {
    				unbindService(relayConnection);
    				bound = false;
    			} catch (Exception ex) {
    				Logger.logError(TAG, ex.getMessage() + ex);
    			}
    		}
    	}
    	commandGate.release();

	}

    @Override
    public void onDestroy() {
    	Logger.logError(TAG, "onDestroy");
    	if (relayConnection != null) {
    		// Runs the connection's disconnect callback directly with a null component before the
    		// base teardown.
    		relayConnection.onServiceDisconnected(null);
    	}
        super.onDestroy();
    }
    
    @Override
    public void onStart(Intent intent, int startId) {
    	super.onStart(intent, startId);

    	// Release the relay command gate.
    	commandGate.release();
    	
    	String remotePkg = null;
    	String remoteActivity = null;
    	String remoteParams = null;
    	// remoteServiceName is a field that is only assigned when extras exist, so a start without
    	// extras keeps the name from an earlier start.
    	Bundle bundle = intent.getExtras();
        if (bundle == null) {
        	Logger.logInfo(TAG, "No parameter bundle.");
        }
        else {
        	remotePkg = bundle.getString("remoteActivityPackage");
        	remoteActivity = bundle.getString("remoteActivity");
        	remoteServiceName = bundle.getString("remoteService");
        	remoteParams = bundle.getString("remoteActivityArgs");
        }
        	
    	// Without a service name, neither the activity launch nor the binding is attempted.
    	if (remoteServiceName == null) {
    		Logger.logError(TAG, "parameter 'remoteService' MUST be set in screen_map.xml!");
    	} else {
    		// Launch the optional remote activity.
        	if (remotePkg != null && remoteActivity != null)  {
        		Intent remoteApp = new Intent();
        		remoteApp.setComponent(new ComponentName(remotePkg, remoteActivity));
        		remoteApp.setAction(Intent.ACTION_MAIN);
        		remoteApp.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        		if (remoteParams != null && remoteParams.length() > 0) {
        			// Format is "type:key:value" sets joined by ';', e.g.
        			// "string:user:bob;int:count:3;bool:demo:TRUE" gives extras user="bob",
        			// count=3, demo=true; a value containing ':' splits into more than three parts
        			// and is rejected.
        			String[] argSets = remoteParams.split(";");
        			for (int setIndex=0; setIndex<argSets.length; setIndex++) {
        				String[] args = argSets[setIndex].split(":");
        				if (args.length != 3) {
        					Logger.logError(TAG, "Invalid argument set: " + argSets[setIndex]);
        				} else {
        					for (int argIt=0; argIt<args.length; argIt++) {
        						args[argIt] = args[argIt].trim();
        					}
        					if (args[0].equals("string")) {
        						remoteApp.putExtra(args[1], args[2]);
        					} else if (args[0].equals("int")) {
        						// A non-numeric int value is swallowed here, and that extra is
        						// simply omitted.
        						try {
        							Integer val = Integer.parseInt(args[2]);
        							if (val != null) {
        								remoteApp.putExtra(args[1], val);
        							}
        						} catch (Exception ex) {
        							// Intentional.
        						}
        					} else if (args[0].equals("bool")) {
        						// Any value other than a case-insensitive "true" gives false.
        						remoteApp.putExtra(args[1], args[2].equalsIgnoreCase("true"));
        					} else {
        						Logger.logWarning(TAG, "Warning: Invalud argument type '" + args[0] + "'");
        					}
        				}
        			}
        		}
        		try {
        			startActivity(remoteApp);
		    	}
        		catch (Exception ex) {
		    		Logger.logError(TAG, "Exception starting activity '" + remotePkg + "/" + remoteActivity + "': " + ex);
		    		// If the activity cannot be started, the method returns before binding.
		    		return;
		    	}
        	}
        	
	    	try {
	    		Logger.logError(TAG, "Binding to service '" + remoteServiceName + "'");
	    		// The intent action is the service name and the package is remotePkg, which is
	    		// null when no activity package was supplied; bound is set whenever bindService
	    		// does not throw, whatever it returns.
	    		bindService(new Intent(remoteServiceName).setPackage(remotePkg),
	    				relayConnection, Context.BIND_AUTO_CREATE);
	    		bound = true;
	    	}
	    	catch (Exception ex) {
	    		Logger.logError(TAG, "Exception binding to service '" + remoteServiceName + "': " + ex);
	    	}
    	}
    }

}
