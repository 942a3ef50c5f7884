/*
 * Holds a response's integer result code and error message as a JCE struct, which is encoded and
 * decoded under tags 0 and 1, compared field by field, and rendered as text through JceDisplayer.
 */
package QualaLio;

import com.qq.taf.jce.JceDisplayer;
import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;
import com.qq.taf.jce.JceUtil;

public final class stRspHeader extends JceStruct implements Cloneable
{
	public int iRet = 0;
	public String sErrmsg = "";

	public stRspHeader()
	{
	}

	public stRspHeader(int iRet,String sErrmsg)
	{
	this.iRet=iRet;
	this.sErrmsg=sErrmsg;
	}

	public int getIRet()
	{
	return this.iRet;
	}

	public void setIRet(int iRet)
	{
	this.iRet = iRet;
	}

	public String getSErrmsg()
	{
	return this.sErrmsg;
	}

	public void setSErrmsg(String sErrmsg)
	{
	this.sErrmsg = sErrmsg;
	}

	public boolean equals(Object o)
	{
	if(o==null)
	{
	return false;
	}
	stRspHeader t = (stRspHeader) o;
	return (JceUtil.equals(this.iRet,t.iRet)&&JceUtil.equals(this.sErrmsg,t.sErrmsg));
	}

	// no key fields are defined, so the stack trace is printed and every instance hashes to 0
	public int hashCode()
	{
	try
	{
	throw new Exception("Need define key first!");
	}
	catch(Exception ex)
	{
	ex.printStackTrace();
	}
	return 0;
	}

	public Object clone()
	{
	Object o = null;
	try
	{
	// Object.clone makes a field-by-field copy, so the clone refers to the same sErrmsg string.
	o=super.clone();
	}
	catch(CloneNotSupportedException ex)
	{
	assert false;
	}
	return o;
	}

	public void writeTo(JceOutputStream os)
	{
	// These tags must match the ones in readFrom, because fields are matched by tag number and not
	// by position.
	os.write(iRet,0);
	os.write(sErrmsg,1);
	}

	public void readFrom(JceInputStream is)
	{
	// Both tags are marked required, so input lacking either fails to decode; the current iRet is
	// passed as the default value.
	this.iRet=is.read(iRet,0, true);
	this.sErrmsg=is.readString(1, true);
	}

	public void display(StringBuilder sb, int level)
	{
	JceDisplayer _os = new JceDisplayer(sb, level);
	_os.display(this.iRet,"iRet");
	_os.display(this.sErrmsg,"sErrmsg");
	}

	public void displaySimple(StringBuilder sb, int level)
	{
	JceDisplayer _os = new JceDisplayer(sb,level);
	// The flag tells whether a separator follows the value, so the last field passes false.
	_os.displaySimple(this.iRet,true);
	_os.displaySimple(this.sErrmsg, false);
	}
public String className()
{
return "QualaLio.stRspHeader";
}

public String fullClassName()
{
return "QualaLio.stRspHeader";
}
}
