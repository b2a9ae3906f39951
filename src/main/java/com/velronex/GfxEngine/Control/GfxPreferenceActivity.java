/*
 * Hosts a GfxServer behind a preference screen and turns text commands into engine traffic or
 * local handling. onCreate builds a MutexLock and a MessageHandler, hands both to the server and
 * starts it, finishing the activity if the start fails. Work arrives as Messages that
 * processMessage dispatches by their what code. Command messages whose name begins with "#" go
 * back to the server, a bare "screen" command stops the server and finishes the activity, and
 * every other command goes to the overridable handleCommand. injectCommands posts each
 * semicolon-separated piece as a command message, so the Back key and onStop reach the engine
 * through the same path.
 */
package com.velronex.GfxEngine.Control;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceActivity;
import android.view.KeyEvent;
import android.view.WindowManager;
import android.widget.Toast;

import com.velronex.GfxEngine.command.GfxServer;
import com.velronex.GfxEngine.logging.Logger;

import java.io.IOException;

public abstract class GfxPreferenceActivity extends PreferenceActivity {
	/**
	 * Registered for screen on/off broadcasts in onCreate and unregistered in onDestroy.
	 */
	private final BroadcastReceiver screenReceiver = new ScreenStateReceiver(this);
	private GfxServer engineServer = null;
    protected GfxPreferenceActivity activityRef;
    private Dialog dialog = null;
    private byte[] payload = null;
    /**
     * Created in onCreate and shared with the server; processMessage releases it on what 2, and
     * subclasses reach it through getCommandGate.
     */
    private MutexLock commandGate;
    private Handler mHandler;
    
    /**
     * Catches anything a subclass's handleCommand throws and logs it, so a failing handler cannot
     * escape processMessage and stop later messages from being dispatched.
     */
    private void runCommandSafely(String command, String args)
    {
    	try {
    		handleCommand(command, args);
    	}catch (NullPointerException e) {
    		Logger.logInfo(TAG, "!!! NullPointerException occured!"); 
    		e.printStackTrace();
    	}catch (Exception e) {
    		e.printStackTrace();
    	}
    }
    
    // Called by the activity's handler for every message it receives.
    public final void processMessage( Message msg ) {
		// Codes: 18 shows msg.obj as a toast, 9999 posts a dialog task to the UI thread, 1 stores
		// a byte array, 2 releases the command gate, 0 processes a command string, and 13 logs
		// engine text.
		switch( msg.what ) {
			case 18: // display toast
				Toast.makeText(activityRef, (String) msg.obj, Toast.LENGTH_SHORT).show();
				break;
    		case 9999: // display dialog
    			runOnUiThread(new PreferenceDialogTask(activityRef));
    			break;
    		case 1: // set payload
    			payload = (byte[]) msg.obj;
    			break;
        	case 2: // engine done
        		commandGate.release();
        		break;
        	case 0: // process command
        		try
        		{
            		String cmd = (String) msg.obj;
                	// engineServer becomes null after a bare "screen" command, so any command
                	// arriving later is logged and dropped here.
                	if (engineServer == null) {
                		Logger.logWarning(TAG, "processCommand(" + cmd + "): mServer == null");
            		} else {
        	    		
        	    		CommandParser cp = new CommandParser(cmd);
        	    		// Name and arguments are trimmed, so "screen" followed only by spaces
        	    		// still counts as a bare screen command.
        	    		String cmdName = cp.getName().trim();
        	    		String cmdArgs = cp.getArgs().trim();
        	    		
        	    		// The whole untrimmed command string is forwarded; an IOException is
        	    		// printed, then rethrown to the outer catch, which logs it and ends this
        	    		// case.
        	    		if (cmdName.startsWith("#")) {
                        	try {
								engineServer.send(cmd);
							} catch (IOException e) {
								e.printStackTrace();
			            		throw e;
							}
        	    		} else if (cmdName.equals("screen") && cmdArgs.length()==0){
        	    			runCommandSafely(cmdName, cmdArgs);
        	    			Logger.logInfo(TAG, "Received screen command::: calling finish()");
        	    			engineServer.stopServer();
        	    			engineServer= null;
        	    			finish();
        	    		} else {
                    		runCommandSafely(cmdName, cmdArgs);
        	    		}
            		}
    			}catch (IOException e){
                	Logger.logInfo(TAG, "Excepion processing command " + msg.obj);
                	e.printStackTrace();
    			}
    			break;
        	case 13: // engine debug message
        		Logger.logInfo(TAG, (String)msg.obj);
    			break;
		}
	}
    
    private static final String TAG = "GfxPreferenceActivity"; 
    
    protected final MutexLock getCommandGate()
    {
        return commandGate;
    }
    
    private void hideDialog() {
    	if (dialog != null) {
    		dialog.hide();
    		dialog = null;
    	}
    }
    
    public void handleCommand(String command, String args) {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate because the toast and dialog cases use it as their context.
        activityRef = this;
        super.onCreate( savedInstanceState );
        // Allow this activity to be shown over the lock screen
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);            

        commandGate = new MutexLock();
        
        // The handler must exist before the server is built, since the server is given it.
        mHandler = new MessageHandler(this, this);
        
        engineServer = new GfxServer(commandGate,mHandler);
        
        Logger.logInfo(TAG, "GfxPreferenceActivity::onCreate() -- server created");
        // finish() does not return from onCreate, so the receiver below is still registered and
        // onDestroy's unregister stays paired with it.
        if (engineServer.ensureStarted()) {
        	Logger.logInfo(TAG, "start GfxPreferenceActivity success");
        }else{
        	Logger.logInfo(TAG, "GfxPreferenceActivity will be terminated, failed to start engine.");
        	finish();
        }
        try {
            IntentFilter filter = new IntentFilter();
            filter.addAction(Intent.ACTION_SCREEN_ON);
            filter.addAction(Intent.ACTION_SCREEN_OFF);
            registerReceiver(screenReceiver, filter);
          }
          catch (Exception e) {
              Logger.logInfo(TAG, e.getMessage());
          }
    }
    
    
    @Override
    public void onDestroy(){
    	hideDialog();
    	unregisterReceiver(screenReceiver);
    	super.onDestroy();
    	// The server is stopped after super.onDestroy, and the null check covers a server already
    	// stopped by a "screen" command.
    	if (engineServer != null) engineServer.stopServer();
    }
    
    @Override
    public boolean onKeyDown( int keyCode, KeyEvent event ) {
            switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
            	// Back is consumed and sent to the engine as "#cancel" instead of closing the
            	// activity directly.
            	injectCommands("#cancel");
                return true;
            default:
                    return super.onKeyDown( keyCode, event );
            }
    }
    
    @Override
    protected void onPause() {
            hideDialog();
            super.onPause();
    }    
    
    @Override
    protected void onRestart() {
            super.onRestart();
    }
    
    @Override
    protected void onStop() {
    	super.onStop();
    	injectCommands("#cancel");
    	Logger.logInfo(TAG, " *** in GfxPreferenceActivity's onStop()");
    }
    
	@Override
    public void onWindowFocusChanged( boolean hasFocus ) {
    	super.onWindowFocusChanged( hasFocus );
    }
	
    public final void injectCommands(String cmds)
    {
    	// For example, "#yes; screen" yields "#yes" and "screen", posted in that order; input with
    	// no ';' is posted as one command.
    	String[] _cmds = cmds.split(";");
    	String cmd = null;
    	for (int i=0; i< _cmds.length; i++)
    	{
    		cmd = _cmds[i].trim();
    		try {
    			Logger.logInfo(TAG, "Inject Command = " + cmd);
    			Message msg = new Message();
    			// what 0 routes the message to the command case of processMessage.
    			msg.what = 0;
    			msg.obj = cmd;
    			mHandler.sendMessage(msg);
    		} catch (Exception e) {
    	        Logger.logInfo(TAG, "Exception in InjectCommand: " + e.getMessage());
    		}
    	}
    	
    }
}
