/*
 * Sends a DataObject's bytes as a single datagram and parses received datagrams back into
 * DataObjects, all through one socket. The port-and-timeout constructor binds a listening port.
 * The boolean constructor opens a sender on any port and can allow broadcast. Call close last,
 * because it nulls the socket.
 */
package com.caltetec.android.utils.network;

import com.caltetec.android.utils.log.Logger;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;

/**
 * A UDP Helper for sending and receiving UDP packets.
 * 
 *
 */
public class UDPHelper {
	/**
	 * This buffer is reused by every receive. Datagrams longer than 10240 bytes are cut short.
	 */
	private byte bytes[] = new byte[10240];
	
	private DatagramSocket socket;
	
	public UDPHelper(int port, int timeout) throws Exception {
		socket = new DatagramSocket(port);
		socket.setSoTimeout(timeout);
	}
	
	public UDPHelper(boolean isBroadcast) throws Exception {
		socket = new DatagramSocket();
		if (isBroadcast) {
			socket.setBroadcast(true);
		}
		socket.setSendBufferSize(250000);
	}
	
	public void send(DataObject dataObject, InetAddress destinationInetAddress, int port) throws Exception {
		byte bytes[] = dataObject.toBytes();
		DatagramPacket packet = new DatagramPacket(bytes, bytes.length, destinationInetAddress, port);
		socket.send(packet);
	}
	
	public void close() {
		socket.close();
		socket = null;
	}
	
	public DataObject receive() {
		DataObject dataObject = null;
		try {
			DatagramPacket p = new DatagramPacket(bytes, bytes.length);
			socket.receive(p);	
			// Only p.getLength() bytes are copied, so parse never sees bytes left over from an
			// earlier, longer datagram.
			byte bytesRead[] = new byte[p.getLength()];
			System.arraycopy(bytes, 0, bytesRead, 0, bytesRead.length);
			dataObject = DataObject.parse(bytesRead);
		} catch (Exception e) {
			// A timeout or a parse failure both end here and make the method return null.
			Logger.log(getClass().getName(), "error in receive ()", e);
			dataObject = null;
		}
		return dataObject;
	}
	
}
