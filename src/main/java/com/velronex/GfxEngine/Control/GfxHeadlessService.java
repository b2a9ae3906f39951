package com.velronex.GfxEngine.Control;

import android.content.Intent;
import android.content.IntentFilter;

import java.util.Timer;

/**
 * Headless variant of the engine service. It keeps a 30 s timer that schedules HeadlessTimeoutTask
 * after the last command, plus optional reply broadcasts to a client and a screen-off receiver.
 */
public class GfxHeadlessService extends GfxEngineService
{	
	/**
	 * Acquired at the top of each handleCommand and released at its end and on each onStart, so
	 * commands run one at a time. Any return added after acquire must release first.
	 */
	private final MutexLock commandGate = new MutexLock();

	private Timer uiTimeout = null;
	boolean timedOut = false;
	
	private String replyAction = null;
	private CommandReceiver replyReceiver = null;
	private CancelServiceReceiver screenOffReceiver = null;
	
	@Override
	public final void handleCommand(String command, String args)
	{
		// a NULL command is not acceptable
		if (command == null)
			return;
		
    	// Wait for the mutex
    	commandGate.acquire();
   	
    	// If we are opening a new interface
	    if (command.equals("screen"))
	    {
	    	// if args is an empty string
	    	if (args == null || args.length() == 0)
	    	{
	    		// replyAction is left as is here, so later commands still broadcast replies after
	    		// the receivers are removed.
	    		if (replyReceiver != null)
				{
					unregisterReceiver(replyReceiver);
					replyReceiver = null;
				}
			
				if (screenOffReceiver != null)
				{
					unregisterReceiver(screenOffReceiver);
					screenOffReceiver = null;
				}
				
				if (uiTimeout != null)
		    	{
		    		uiTimeout.cancel();
		    	}
	    	}
	    	// if arguments to screen command is not empty
	    	else
	    	{    		
		    	// Start/Reset the timeout handler (30s) when the engine is called
		    	if (uiTimeout != null)
		    	{
		    		uiTimeout.cancel();
		    	}
		    	
		    	// 30000 ms = 30 s. The timer is also restarted below for every command, so this
		    	// one is replaced before the method ends.
		    	uiTimeout = new Timer("UITimeout");
		    	uiTimeout.schedule(new HeadlessTimeoutTask(this), 30000);
		    		    	    		    			
		    	String arguments = (new CommandParser(args)).getArgs().trim();
		    	
		    	if (arguments != null)
		    	{
		    		// save this as the reply action for all future transmissions
		    		replyAction = (new CommandParser(arguments)).getName().trim();
		    	
			    	if (replyAction != null && replyAction.length() == 0)
			    	{
			    		// an empty reply action registers no receivers
			    		replyAction = null;
			    	}
			    	else
			    	{
			    		if (replyAction != null)
			    		{
					    	// We need to listen to the reply action from the client		    	
					    	if (replyReceiver != null)
					    	{
					    		unregisterReceiver(replyReceiver);
					    	}
					        replyReceiver = new CommandReceiver(this);
					        // The client's replies come in on "<replyAction>.reply", while our
					        // replies go out on replyAction itself. For example, "a.b" listens on
					        // "a.b.reply" and sends on "a.b".
					        registerReceiver(replyReceiver, new IntentFilter(replyAction + ".reply"));
			    		}
		    		    	    			    	
				    	// We need to listen for the screen turning off.
				    	if (screenOffReceiver != null)
				    	{
				    		unregisterReceiver(screenOffReceiver);
				    	}
				    	screenOffReceiver = new CancelServiceReceiver(this);
		    			IntentFilter screenOffFilter = new IntentFilter();
		    			screenOffFilter.addAction(Intent.ACTION_SCREEN_OFF);    		    	
		    			registerReceiver(screenOffReceiver, screenOffFilter);
			    	}
		    	}
	    	}	    		
	    }
	    else if (command.equals("show"))
	    {    	
	    	String arguments = args;
	    	
	    	// Only the first line of the argument is used: "abc\ndef" becomes "abc".
	    	if (arguments != null && arguments.indexOf('\n') >= 0)
	    	{
	    		arguments = arguments.substring(0, arguments.indexOf('\n'));
	    	}
	    	
	    	if (arguments == null || arguments.length() == 0)
	    	{
	    		// do nothing
	    	}
	    	else
	    	{
	    		String text = GfxService.decodeTextResource(this, arguments);
	    		
	    		// queue this task to display the message
	    		if (text != null)
	    		{
	    			// Posted to the handler so the toast is shown on the handler's thread, not on
	    			// the caller's.
	    			handler.post(new HeadlessToastTask(this, text));
	    		}
	    	}
	    }
	    
	    // Every command, including "screen" with empty args, restarts the 30 s timeout, so the
	    // timer cancelled above is replaced here.
	    if (uiTimeout != null)
    	{
    		uiTimeout.cancel();
    	}
    	
    	uiTimeout = new Timer("UITimeout");
    	uiTimeout.schedule(new HeadlessTimeoutTask(this), 30000);

	    // Each command is echoed to the client with trimmed command and args. The "arguments"
	    // extra is omitted when args is null.
	    if (replyAction != null)
	    {
		    if (command != null)
			{
		    	command = command.trim();
				
				if (args != null)
				{
			    	args = args.trim();
				}
				
		    	// A message has been sent, so reply
				Intent reply = new Intent();
				reply.setAction(replyAction);
				reply.putExtra("command", command);
				
				if (args != null)
				{
					reply.putExtra("arguments", args);
				}
				    	        	        
				sendBroadcast(reply);            	
			}
	    }
	    
    	commandGate.release();
	}

	@Override
	public void onDestroy()
    {
    	// Cancel the timer and drop every receiver before super.onDestroy. Nulling the fields
    	// makes a repeated call a no-op.
    	if (uiTimeout != null)
    	{
    		uiTimeout.cancel();
    	}	
		
		if (replyReceiver != null)
		{
			unregisterReceiver(replyReceiver);
			replyReceiver = null;
		}
    	
		if (screenOffReceiver != null)
		{
			unregisterReceiver(screenOffReceiver);
			screenOffReceiver = null;
		}
    	
    	super.onDestroy();
    }
    
	@Override
	public void onStart(Intent intent, int start)
	{
		// Each start releases the gate once, after the base class has handled the intent.
		super.onStart(intent, start);
				
		// Release the start lock
    	commandGate.release();	
	}
}
