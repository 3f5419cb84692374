/*
 * Connection that keeps written bytes in memory instead of sending them, so printer commands
 * produced by the Zebra SDK can be read back as text.
 */
package app.zpl;

import android.util.Log;

import com.zebra.sdk.comm.Connection;

public class FakePrinterConnection implements Connection {
	public StringBuilder buffer;
	
	public FakePrinterConnection(){
	}
	
    public String getContent(){
    	String result = buffer.toString(); 
    	return result;
    }

    /**
     * open must run before write or getContent, since it creates the buffer; calling it again
     * discards earlier content.
     */
    public void open(){
        Log.d("si.melnerix.zebraGraphicsUtils.ZebraFakeConnection", "Open fake Zebra printer");
        buffer = new StringBuilder();
    }

    @Override
    public void write(byte[] data) {
        // Bytes are decoded with the platform default charset.
        String dataToAppend = new String(data);
        buffer.append(dataToAppend);
    }
}
