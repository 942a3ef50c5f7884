/*
 * Opens a classpath resource relative to this class, returning null when missing or failing.
 */
package com.tencent.view.raw;

import java.io.InputStream;

public class FilterRawGet {
	public InputStream getInpuStream(String dataLocalPath)
	{
		InputStream istr = null;
		try
		{
			istr =  getClass().getResourceAsStream(dataLocalPath);
		}
		catch (Exception e)
		{
		}
    	
    	return istr;
	}
}
