/*
 * Connects script-side calls to the engine's command handler. inject wraps a command string in a
 * Message, with what set to 0 and obj set to the string, and sends it to the handler given at
 * construction.
 */
package com.velronex.GfxEngine.Control;

import android.os.Handler;
import android.os.Message;

import com.velronex.GfxEngine.logging.Logger;

public final class JSEngineBridge
{
	private static String defaultLanguage = new String("en");

	private String text;
	private String lastText;
	private Handler handler;
	private GfxEngine engine;

	private ChoiceDialog dialog = null;

	// initialize
	public JSEngineBridge(Handler handlerCommands, GfxEngine gfxEngine)
	{
		this.text = "";
		this.lastText = "";
		this.handler = handlerCommands;
		engine = gfxEngine;
	}

	// send Engine Commands
	public final void inject(String command)
	{
		try{
			Logger.logInfo("JSEngine", "Inject Command = "+ command);

			Message message = new Message();
			message.what = 0;
			message.obj = command;

			handler.sendMessage(message);
		}
		catch(Exception e)
		{
			// Any failure while building or sending the message is logged and swallowed, so
			// callers never see an error.
			Logger.logInfo("JSEngine", "Exception in Inject command: " + e.getMessage());
		}
	}

	//  Setter for the text
	public final void setText(String url)
	{
		text = url;
		lastText = url;
	}
}
