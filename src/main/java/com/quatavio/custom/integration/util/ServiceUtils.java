package com.quatavio.custom.integration.util;

import com.quatavio.ws.QuatavioWS;
import com.quatavio.ws.dto.gui.GUI;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;

/**
 * This class has a lot of variables/methods that were added over time as we found patterns in the code.
 * Basically this class is a hodge podge of helper methods that get used a lot, basically like a jar of odds and ends that are 
 * generally useful.
 */
public class ServiceUtils 
{
	/**
	 * Every id lookup in getIds goes through this client, so each call costs remote requests.
	 */
	private QuatavioWS client;
	
	private static final Logger LOG = Logger.getLogger(ServiceUtils.class);
	
	
	
	public ServiceUtils(QuatavioWS client)
	{
		this.client= client;
	}
	
	/**
	 * Skips the GUI lookup, so guiName and guiId stay null in the returned bean.
	 */
	public ObjectId getIds(String moduleName, String boName) throws Exception
	{
		return getIds(moduleName, boName, null);
	}
	
	/**
	 * Gets the IDs for the module, bo, and GUI.  This ID Bean can then be used to be passed into any methods that require
	 * these ids.  This helps reduces the need to keep getting these id values.
	 * @param moduleName
	 * @param boName
	 * @param guiName
	 * @return
	 * @throws Exception
	 */
	public ObjectId getIds(String moduleName, String boName, String guiName)
		throws Exception
	{
		// Both ids are fetched on every call. Callers keep the returned bean so they don't have to
		// repeat these requests.
		ObjectId objId= new ObjectId(moduleName, boName
				, new Long(client.getModuleId(moduleName)), new Long(client.getObjectTypeId(moduleName, boName)));
		// A null or blank guiName skips the GUI lookup entirely.
		if (StringUtils.isNotBlank(guiName))
		{
			GUI[] guis= client.getGUIs(objId.getBoId());
			
			if (null != guis)
			{
				for (GUI gui: guis)
				{
					// The name match ignores case and the first match wins. The bean stores the
					// caller's spelling, not gui.getName(). If nothing matches, the bean is still
					// returned, with the GUI fields null and no error.
					if (guiName.equalsIgnoreCase(gui.getName()))
					{
						objId.setGuiName(guiName);
						objId.setGuiId(gui.getId());
						return objId;
					}
				}
			}
		}
		return objId;
	}
	
	
	/**
	 * Inner (non-static) class, so an instance can only be created through an enclosing
	 * ServiceUtils.
	 */
	public class ObjectId
	{
		private String moduleName;
		private String boName;
		private String guiName;
		
		private Long moduleId;
		private Long boId;
		private Long guiId;
		
		public ObjectId(String moduleName, String boName, Long moduleId, Long boId)
		{
			super();
			this.moduleName = moduleName;
			this.boName = boName;
			this.moduleId = moduleId;
			this.boId = boId;
		}

		public String getModuleName() {
			return moduleName;
		}

		public void setModuleName(String moduleName) {
			this.moduleName = moduleName;
		}

		public String getBoName() {
			return boName;
		}

		public void setBoName(String boName) {
			this.boName = boName;
		}

		public Long getModuleId() {
			return moduleId;
		}

		public void setModuleId(Long moduleId) {
			this.moduleId = moduleId;
		}

		public Long getBoId() {
			return boId;
		}

		public void setBoId(Long boId) {
			this.boId = boId;
		}

		public String getGuiName() {
			return guiName;
		}

		public void setGuiName(String guiName) {
			this.guiName = guiName;
		}

		public Long getGuiId() {
			return guiId;
		}

		public void setGuiId(Long guiId) {
			this.guiId = guiId;
		}
		
	}

	/**
	 * Null or empty input returns false. Matching ignores case but does not trim, so " yes" and
	 * any unlisted word, such as "no" or "1", return false.
	 */
	public static boolean getYesNo(String value)
	{
		if (StringUtils.isEmpty(value))
		{
			return false;
		}
		if (value.equalsIgnoreCase("true") 
			|| value.equalsIgnoreCase("yes") 
			|| value.equalsIgnoreCase("y") 
			|| value.equalsIgnoreCase("t") 
			|| value.equalsIgnoreCase("on") 
			|| value.equalsIgnoreCase("checked") 
			|| value.equalsIgnoreCase("selected") 
			|| value.equalsIgnoreCase("you got it dude!"))
		{
			return true;
		}
		return false;
	}
	
	/**
	 * This is a low-fidelity implementation of a deep copy. It uses lightweight serialization in order
	 * to perform a deep copy of an object.
	 * @param obj		the object to be copied
	 * @return	a copy of the original object; null in the event of an error or if the original object was null
	 */
	public static Object makeCopy(Object obj)
	{
	    return LowMemDeepCopy.copy(obj);
	}
	
	public static class LowMemDeepCopy
	{
	 
	    /**
	     * Sentinel for a failed read. A null obj means "not finished yet" in
	     * getDeserializedObject, so failure needs a value of its own.
	     */
	    private final static Object ERROR = new Object();
	 
	    /**
	     *  Deep copies a Serializable Object to a new Object.
	     *  @return a deep copy, or null if there was an error. 
	     */
	    public static Object copy(Object orig)
	    {
	        Object obj = null;
	        try {
	            // Write the object out through a pipe
	            PipedInputStream in = new PipedInputStream();
	            // Writing runs on the caller's thread and reading runs on the Deserializer thread.
	            // A pipe's buffer is bounded, so writing the whole object before anything reads it
	            // could block forever.
	            PipedOutputStream pos = new PipedOutputStream(in);
	            
	            // Make a thread that reads the object as it is written.
	            Deserializer des = new Deserializer(in);
	            
	            // The reader thread is already running by now, so the pipe drains as the object is
	            // written.
	            ObjectOutputStream out = new ObjectOutputStream(pos);
	            try {
	                out.writeObject(orig);
	            }finally{
	                // Closing ends the pipe, so the reader sees end of stream instead of waiting
	                // for more bytes.
	                out.close();
	            }
	            
	            // Retrieve the deserialized object from the thread.
	            obj = des.getDeserializedObject();
	            if(obj == ERROR)
	                obj = null;
	        }
	        catch(IOException e) {
	            // Write failures, such as a non-serializable field, are logged and null is
	            // returned. The reader thread is not waited for.
	            LOG.error(e, e);
	        }
	        return obj;
	    }
	 
	    // Deserializes objects as they are written through a pipe.
	    private static class Deserializer extends Thread
	    {
	        private Object obj = null;
	        private Object lock = null;
	        private PipedInputStream in = null;
	 
	        public Deserializer(PipedInputStream pin) throws IOException
	        {
	            lock = new Object();
	            in = pin;
	            this.start(); // start when instantiated.
	        }
	        
	        @Override
	        public void run()
	        {
	            Object o = null;
	            try{
	                ObjectInputStream oin = new ObjectInputStream(in);
	                o = oin.readObject();
	            }
	            catch(IOException e) { LOG.error(e, e); }
	            catch(ClassNotFoundException cnfe) { LOG.error(cnfe, cnfe); }
	            
	            synchronized(lock)
	            {
	                // A null original deserializes to null, so it is reported through ERROR just
	                // like a failure. copy then returns null for both.
	                if(o == null)
	                    obj = ERROR;
	                else
	                    obj = o;
	                lock.notifyAll();
	            }
	        }
	 
	        public Object getDeserializedObject()
	        {
	            // wait for run() to execute.
	            try{
	                synchronized(lock)
	                {
	                    // The loop guards against spurious wakeups. If the wait is interrupted,
	                    // the interrupt flag is restored and null may be returned.
	                    while(obj == null)
	                        lock.wait();
	                }
	            }catch(InterruptedException ie){ Thread.currentThread().interrupt(); }
	            
	            return obj;
	        }
	        
	    }// end Deserializer
	    
	}
	
	
}
