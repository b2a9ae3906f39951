/*
 * A fixed 4096-byte buffer with a count of valid bytes (length) and a separate counter; toString
 * decodes the valid bytes.
 */
package com.velronex.amjni;

public final class Credential
{
	public byte[] buffer;
	public int length;
	public int count;

	public Credential() {
		this.buffer = new byte[ 4096 ];
		this.length = 0;
		this.count = 0;
	}

	/**
	 * Returns the first length bytes of the buffer as a String.
	 * 
	 * @return		The buffer contents, or null when length is 0 or there is no buffer.
	 */
	@Override
	public final String toString() {
	
		String result = null;
	
		if (this.length != 0 && this.buffer != null) {	
			// Only the first length bytes are copied, so length must not exceed the buffer size or
			// arraycopy throws. new String uses the platform default charset.
			byte[] temp = new byte[this.length];	
			System.arraycopy( this.buffer, 0, temp, 0, this.length );	
			result = new String( temp );
		}
	
		return result;
	} 
}
