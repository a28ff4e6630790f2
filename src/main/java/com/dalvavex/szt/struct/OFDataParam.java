/*
 * Holds one byte buffer; set stores its own copy of the input, and null input leaves the old
 * buffer in place.
 */
package com.dalvavex.szt.struct;

public class OFDataParam {
	
	public byte[] DataBuf = null;
	
	public void set(byte[] PhotoBuf) {
		if (PhotoBuf != null) {
			this.DataBuf = new byte[PhotoBuf.length];
			System.arraycopy(PhotoBuf, 0, this.DataBuf, 0, PhotoBuf.length);
		}
	}
}
