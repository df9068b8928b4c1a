package com.garnemex.ptmpro;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * Holds a CPU total/idle sample pair; both values are written explicitly after the default fields.
 */
public class CpuUsage implements Serializable {

	private static final long serialVersionUID = 1L;
	Long total = 0l;
	Long idle = 0l;
	
	private void readObject( ObjectInputStream aStream ) 
		throws IOException, ClassNotFoundException {
	    // Read the non-static and non-transient fields of the current class from aStream.
		aStream.defaultReadObject(); 
	    // Here's just a normal Object which is `Serializable`
	    total =  (Long)aStream.readObject();
	    // The read order must match the write order in writeObject: total first, then idle.
	    idle =  (Long)aStream.readObject();
	}
	
	private void writeObject( ObjectOutputStream aStream ) 
			throws IOException {
	    // Write the non-static and non-transient fields of the current class to aStream
		aStream.defaultWriteObject();
	    // Here's just a normal Object which is `Serializable`
	    aStream.writeObject(total);	
	    aStream.writeObject(idle);	    
	}
}
