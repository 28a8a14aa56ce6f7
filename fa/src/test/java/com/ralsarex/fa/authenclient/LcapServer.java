/*
 * Plays the server side of the authentication exchange in tests. A daemon thread accepts
 * connections one at a time, parses the first read of each into requests, and writes back the next
 * queued reply. Tests inspect requests after their client call returns, and close() ends the loop
 * by making accept throw. Static helpers build reply messages and a port with no listener.
 */
package com.ralsarex.fa.authenclient;

import java.io.ByteArrayInputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import com.ralsarex.fa.lcap.AuthMessageParser;
import com.ralsarex.fa.lcap.AuthenChallenge;
import com.ralsarex.fa.lcap.AuthenMessage;
import com.ralsarex.fa.lcap.AuthenResult;
import com.ralsarex.fa.lcap.DynamicPwdChallenge;
import com.ralsarex.fa.lcap.ID;
import com.ralsarex.fa.lcap.Result;
import com.ralsarex.fa.lcap.ResultCode;

/**
 * Test peer on 127.0.0.1 and a free port: per connection it reads one request, keeps it parsed,
 * and answers with the next of the given replies (a message, or raw text), in UTF-8.
 */
class LcapServer implements Closeable
{
	private final ServerSocket server = new ServerSocket(0, 10, InetAddress.getByName("127.0.0.1"));
	private final LinkedList<Object> replies;
	/**
	 * Synchronized because the serve thread adds entries while the test thread reads them.
	 */
	final List<AuthenMessage> requests = Collections.synchronizedList(new ArrayList<AuthenMessage>());

	LcapServer(Object... replies) throws IOException
	{
		this.replies = new LinkedList<Object>(Arrays.asList(replies));
		Thread thread = new Thread(this::serve);
		// Daemon, so a server that is never closed does not keep the JVM running.
		thread.setDaemon(true);
		thread.start();
	}

	int port()
	{
		return server.getLocalPort();
	}

	AuthenMessage request(int i)
	{
		return requests.get(i);
	}

	private void serve()
	{
		while (!server.isClosed()) {
			try (Socket socket = server.accept()) {
				InputStream in = socket.getInputStream();
				byte[] buffer = new byte[8192];
				// A single read of up to 8192 bytes is parsed as the whole request.
				int n = in.read(buffer);
				requests.add((AuthenMessage) AuthMessageParser.parserAuthenMsg(new ByteArrayInputStream(buffer, 0, n)));
				// poll returns null once the replies run out; text is then null, getBytes throws,
				// and the connection closes without an answer.
				Object reply = replies.poll();
				String text = reply instanceof AuthenMessage ? ((AuthenMessage) reply).toXMLString().toString() : (String) reply;
				socket.getOutputStream().write(text.getBytes("UTF-8"));
			}
			catch (Exception e) {
				// closed, or a request the test does not expect
			}
		}
	}

	public void close() throws IOException
	{
		server.close();
	}

	/**
	 * The socket is closed on return, so nothing listens on the port and connections to it are
	 * refused.
	 */
	static int closedPort() throws IOException
	{
		try (ServerSocket s = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
			return s.getLocalPort();
		}
	}

	static AuthenResult result(String name, ResultCode code)
	{
		AuthenResult msg = new AuthenResult();
		msg.setId(id(name));
		Result result = new Result();
		result.setAuthenMode("static");
		// The result flag is "true" only for RST_PASSED.
		result.setResult(String.valueOf(code == ResultCode.RST_PASSED));
		result.setCode(code.getCode());
		result.setStateMsg(code.getRstMsg());
		msg.setResult(result);
		return msg;
	}

	static AuthenChallenge challenge(int type, String name, String sessionId, String chaType, String value)
	{
		AuthenChallenge msg = new AuthenChallenge();
		msg.setMessageType(type);
		msg.setId(id(name));
		msg.setSessionId(sessionId);
		DynamicPwdChallenge challenge = new DynamicPwdChallenge();
		challenge.setAuthNumber(1);
		challenge.setMinPwdSize(6);
		challenge.setType(chaType);
		challenge.setChallenge(value);
		msg.addChallenge(challenge);
		return msg;
	}

	private static ID id(String name)
	{
		ID id = new ID();
		id.setName(name);
		return id;
	}
}
