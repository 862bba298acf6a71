/*
 * Holds binary data as a vector of bytes that moves to and from SOAP as Base64 text, listed
 * element by element through ksoap2's KvmSerializable contract.
 */
package alpha.xtractorxm360.android.android.services;

import android.util.Base64;

import java.util.Hashtable;
import java.util.Vector;

import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapPrimitive;

public class VectorByte extends Vector<Byte> implements KvmSerializable {
		
	public VectorByte(byte[] data){
		for (byte item : data)
			add(item);
	}
	
	public VectorByte(SoapPrimitive soapPrimitive){
		if(soapPrimitive != null){
			String itemsString = soapPrimitive.toString();
			if(itemsString != ""){
				byte[] bytes = Base64.decode(itemsString, Base64.DEFAULT);
				for (byte item : bytes)
					add(item);
			}
		}

	}
	
	public VectorByte() {
		super();
	}
	
	public Object getProperty(int index) {		
		return this.get(index);
	}

	@Override
	public int getPropertyCount() {
		return this.size();
	}

	@Override
	public void getPropertyInfo(int index, Hashtable properties, PropertyInfo info) {
		info.name="byte";
		info.type = Byte.class;
	}

	@Override
	public void setProperty(int index, Object value) 
	{
	}
	
	@Override
	public String toString()
	{
		// Base64.DEFAULT wraps long output into lines and ends it with a newline, so the bytes 1,
		// 2, 3 give "AQID" followed by a newline.
		return Base64.encodeToString(toBytes(), Base64.DEFAULT);
	}	
	
	public byte[] toBytes()
	{
		// Copies the boxed bytes into a new array in vector order, so later changes to the vector
		// do not touch the array.
		int length = this.size();
		byte[] outputBytes = new byte[length];
		int i = 0;
		for (byte b : this)
			outputBytes[i++] = b;
		return outputBytes;
	}
}
