package com.caltetec.android.utils.network;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * The base of the objects sent by UDPHelper: serialized to bytes and parsed back.
 */
public class DataObject implements Serializable {

	private static final long serialVersionUID = 1L;

	public byte[] toBytes() throws Exception {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		ObjectOutputStream out = new ObjectOutputStream(bytes);
		out.writeObject(this);
		out.close();
		return bytes.toByteArray();
	}

	public static DataObject parse(byte[] bytes) throws Exception {
		ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(bytes));
		try {
			return (DataObject) in.readObject();
		} finally {
			in.close();
		}
	}
}
