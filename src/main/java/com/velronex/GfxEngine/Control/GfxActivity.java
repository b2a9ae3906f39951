/*
 * Base activity that owns a GfxServer and turns text commands into Handler messages. injectCommand
 * splits a string on semicolons and posts each piece as a what=0 message. processMessage reads
 * each message by its what code: names starting with '#' go to the server, and other names go to
 * the onCommand hook that subclasses override. Other codes show toasts, log text, store image
 * bytes, release the shared MutexLock or fall through to handleOtherMessage. The handler, session
 * and server are created in onCreate, and onStop and the Back key both post a '#cancel' command.
 */
package com.velronex.GfxEngine.Control;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.WindowManager;
import android.widget.Toast;

import com.velronex.GfxEngine.command.GfxServer;
import com.velronex.GfxEngine.logging.Logger;

import java.io.IOException;

public abstract class GfxActivity extends Activity
{
    /**
     * Created in onCreate; if injectCommand runs before that, the failed send is caught and only
     * logged.
     */
    protected Handler handler;
    protected GfxActivity activity;
    /**
     * Created in onCreate and shared with the server; a what=2 message releases it, and subclasses
     * reach it through getSession.
     */
    private MutexLock session;
	/**
	 * Cleared after a bare 'screen' command stops the server; from then on, commands are only
	 * logged as warnings.
	 */
	private GfxServer server = null;
	private Dialog dialog = null;
	/**
	 * Last image bytes delivered in a what=1 message; package-visible so subclasses can draw them
	 * later.
	 */
	byte[] imageData = null;
    
    /**
     * Called from onPause and onDestroy; the reference is dropped so a later call does nothing.
     */
    private void hideDialog() {
    	if (dialog != null) {
    		dialog.hide();
    		dialog = null;
    	}
    }
    
    private void showToast(String msg) {
        Toast.makeText(GfxActivity.this, msg, Toast.LENGTH_SHORT).show();
    }
    
    /**
     * Runs the subclass hook and swallows every exception, logging NullPointerException
     * separately, so a failing handler cannot escape processMessage.
     */
    private void dispatchCommand(String name, String args) {
		try {
			onCommand(name, args);
		} catch (NullPointerException ex) {
			Logger.logInfo("GfxActivity", "!!! NullPointerException occured!");
			ex.printStackTrace();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
    
    protected final void showToastResource(int id) {
        showToast(getResources().getString(id));
    }

    // Subclass this to handle any messages not covered by the default implementation.
    protected void handleOtherMessage(Message msg) {
    }

    /**
     * Example: "#a; b c" posts two messages, "#a" and "b c". Empty pieces between semicolons are
     * still posted, while trailing empty ones are dropped by split.
     */
    public final void injectCommand(String command)
    {
        String[] splitCommand = command.split(";");

        for (int i = 0; i < splitCommand.length; ++i)
        {
            String cmd = splitCommand[i].trim();

            try
            {
                Logger.logInfo("GfxActivity", "Inject Command = " + cmd);
                Message msg = new Message();
                // Must match case 0 in processMessage.
                msg.what = 0; // command
                msg.obj = cmd;
                handler.sendMessage(msg);
            }
            catch (Exception e)
            {
                Logger.logInfo("GfxActivity", "Exception in InjectCommand: " + e.getMessage());
            }
        }
    }
    
    /**
     * Default does nothing; subclasses override it to handle commands that lack the '#' prefix.
     */
    public void onCommand(String cmdname, String args) { }
    
    protected final MutexLock getSession() {
        return session;
    }

    /**
     * Codes: 0 command text, 1 image bytes, 2 session release, 13 log text, 18 toast text, 9999
     * dialog task; any other code goes to handleOtherMessage.
     */
    public final void processMessage(Message msg)
    {
        switch (msg.what)
        {
        	case 0: // command
        	try {
                            String command = (String)msg.obj;

                            // Commands that arrive after a screen command has stopped the server
                            // are only logged.
                            if (server == null) {
                                Logger.logWarning("GfxActivity", "processCommand("+command+"): mServer == null");
                            }
                            else {
								Logger.logInfo("GfxActivity", "processCommand("+command+")");
								
								// CommandParser splits the text into a name and arguments, and
								// both are trimmed here.
								CommandParser parser = new CommandParser(command);
								String cmdName = parser.getName().trim();
								String cmdArgs = parser.getArgs().trim();
	
								// A leading '#' marks the command for the server, which receives
								// the whole command text, not just the name.
								if (cmdName.startsWith("#")) {
									Logger.logInfo("GfxActivity", "Going to send command to am2server: '"+command+"'");
									try {
										server.send(command);
									} catch (IOException ex) {
										ex.printStackTrace();
										// Rethrown so the outer catch logs it together with the
										// message text.
										throw ex;
									}
								} else {
									// A 'screen' command with arguments is dispatched like any
									// other command; only the bare form ends the activity.
									if (cmdName.equals("screen") && cmdArgs.length() == 0) {
										// First dispatch the command to the child
										// activity, then finish.
										dispatchCommand(cmdName, cmdArgs);
										
										// Stop listening for commands.
										Logger.logInfo("GfxActivity", "Received screen command::: calling finish()");
                        				server.stopServer();
                        				server = null;
                        				
										finish();
									} else {
										dispatchCommand(cmdName, cmdArgs);
									}
								}
                            }
                             
        	} catch (IOException ex) {
                    Logger.logInfo("GfxActivity", "Excepion processing command " +msg.obj);
                    ex.printStackTrace();
                }
            break;

			case 2: {
				// Release the session, then let the subclass see the message too.
				session.release();
				handleOtherMessage(msg);
				break;
			}

        	case 18: { // toast
        		showToast((String)msg.obj);
        		break;
        	}
        	
        	case 13: { // info
        		Logger.logInfo("GfxActivity", (String) msg.obj);
        		break;
        	}
        	case 9999: { // dialog
                // The dialog task is built with this activity and run on the UI thread.
                runOnUiThread(new CustomDialogTask(this));
        		break;
        	}
                case 1:{ // image data
                    // Stored without a size check; the check happens when a subclass draws the
                    // bytes.
                    imageData =(byte[]) msg.obj;
                    break;
                }
	        default: {
	        	// Pass other messages to the subclass.
			    handleOtherMessage(msg);
        	}
        }
    }
    
	@Override
	protected void onCreate(Bundle icicle) {
	    activity = this;
	    
		super.onCreate(icicle);
                
		// Lets the window appear over the lock screen.
		this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
                
		// The session and handler must exist before the server, because its constructor receives
		// both.
		session = new MutexLock();
		handler = new ActivityHandler(this, this);         

        server = new GfxServer(session, handler);

        Logger.logInfo("GfxActivity", "GfxActivity::onCreate() -- server created");
        // When the server fails to start, finish is requested but the rest of onCreate still runs,
        // including receiver registration.
        if (!server.ensureStarted()) {
        	Logger.logInfo("GfxActivity", "GfxActivity will be terminated, failed to start engine.");
        	finish();
        } else {
        	Logger.logInfo("GfxActivity", "start GfxActivity success");
        }
        try {
            // Screen on and off broadcasts go to ActivityScreenReceiver; a registration failure is
            // only logged.
            IntentFilter localIntentFilter = new IntentFilter();
            localIntentFilter.addAction(Intent.ACTION_SCREEN_ON);
            localIntentFilter.addAction(Intent.ACTION_SCREEN_OFF);
            this.registerReceiver(this.screenReceiver, localIntentFilter);
            }
            catch (Exception e) {
                Logger.logInfo("GfxActivity", e.getMessage());
            }
	}

    /**
     * Created with the instance, before onCreate, so it exists when registered there and
     * unregistered in onDestroy.
     */
    private final BroadcastReceiver screenReceiver = new ActivityScreenReceiver(this);

	@Override
	public void onDestroy() {
        hideDialog();
        this.unregisterReceiver(this.screenReceiver);
        super.onDestroy();
        // The server is null here when a screen command has already stopped it.
        if (server != null) {
        	server.stopServer();
        }
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		// Back does not close the activity: it posts #cancel and consumes the key.
		case KeyEvent.KEYCODE_BACK:
			injectCommand("#cancel");
			return true;
		}
		return super.onKeyDown(keyCode, event);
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
        // Together with the Back key, this posts a cancel whenever the activity stops being
        // visible.
        injectCommand("#cancel");
        Logger.logInfo("GfxActivity", " *** in GfxActivity's onStop()");
    }
   
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
    	super.onWindowFocusChanged(hasFocus);
    }
}
