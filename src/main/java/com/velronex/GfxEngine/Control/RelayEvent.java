package com.velronex.GfxEngine.Control;

/**
 * A key/value command held in the queue until the relay connects and replays it.
 */
final class RelayEvent
{
	// fields

	String key;
	String value;
	private GfxRelayService service;

	// constructors

	RelayEvent (GfxRelayService s, String k, String v)
	{
		service = s;
		key = k;
		value = v;
	}
}
