/*
 * A mutable holder that pairs an VelronexMobile instance with device description strings, a byte
 * payload and an integer status. The constructor sets every public field to null or zero, so
 * callers must fill them in before reading.
 */
package com.velronex.amjni;

final class ParamBuffer {
	private VelronexMobile mobile = null;
	public String serial;
    public String model;
    public String version; 
    public String vendor; 
    public String firmware;
    public byte[] data; 
    public int status;

    ParamBuffer(VelronexMobile inst) {
    	mobile = inst;
		serial = null;
		model = null;
		version = null;
		vendor = null;
		firmware = null;
		data = null;
		status = 0;
    }
}
