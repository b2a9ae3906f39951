package com.velronex.GfxEngine.Control;

/**
 * A command and its arguments, held in the queue until the relay connects and replays it.
 */
final class RelayEvent
{
	// fields

	String command;
	String args;
	private GfxRelayService service;

	// constructors

	RelayEvent (GfxRelayService service, String command, String args)
	{
		this.service = service;
		this.command = command;
		this.args = args;
	}
}
