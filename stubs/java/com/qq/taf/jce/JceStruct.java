package com.qq.taf.jce;

/**
 * Stand-in for the JCE struct base of the server protocol library, which no registry serves: a
 * struct writes its fields to, and reads them from, this project's own tag codec.
 */
public abstract class JceStruct {

    public abstract void writeTo(JceOutputStream out);

    public abstract void readFrom(JceInputStream in);
}
