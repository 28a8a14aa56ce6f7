/*
 * Drives SingleAuthClient, configured through a settings map keyed by its KEY_ constants, against
 * LcapServer and a silent socket. Every map except the one in the rejection test carries a
 * ClientConfig. Timeout and retry count are put in as strings only when a test needs them;
 * otherwise the client's own defaults apply. Passwords and codes are checked by decrypting what
 * the server received.
 */
package com.ralsarex.fa.authenclient;

import static com.ralsarex.fa.authenclient.LcapServer.challenge;
import static com.ralsarex.fa.authenclient.LcapServer.result;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

import com.ralsarex.fa.authenclientUtil.SlacctPasswordUtil;
import com.ralsarex.fa.lcap.AuthenRequest;
import com.ralsarex.fa.lcap.AuthenResult;
import com.ralsarex.fa.lcap.AuthenResponse;
import com.ralsarex.fa.lcap.DynamicPwdResponse;
import com.ralsarex.fa.lcap.ResultCode;

public class SingleAuthClientTest
{
	/**
	 * Only the server address is set, so every other setting comes from SingleAuthClient's
	 * defaults.
	 */
	private static Map<String, Object> settings(int port)
	{
		ClientConfig config = new ClientConfig();
		config.setHost("127.0.0.1");
		config.setPort(String.valueOf(port));
		Map<String, Object> map = new HashMap<String, Object>();
		map.put(SingleAuthClient.KEY_CLIENT_CONFIG, config);
		return map;
	}

	@Test
	public void smsLoginInTwoStepsWithDefaultSettings() throws Exception
	{
		// A challenge and then a passing result serve the two calls below; the non-ASCII name and
		// password exercise the UTF-8 round trip.
		try (LcapServer server = new LcapServer(challenge(2, "张三", "S9", "smscha", ""), result("张三", ResultCode.RST_PASSED))) {
			SingleAuthClient client = new SingleAuthClient(settings(server.port()));

			CResult first = client.doAuth("张三", "口令", "127.0.0.1", 0, "127.0.0.1");
			assertTrue(first.isAgain());
			assertEquals("S9", first.getSessionId());
			AuthenRequest request = (AuthenRequest) server.request(0);
			assertEquals("张三", request.getId().getName());
			assertEquals("口令", SlacctPasswordUtil.decryption(request.getId().getPassword()));

			// The second call reuses the session id from the first result.
			CResult last = client.doAgainChallenge("张三", "654321", "127.0.0.1", 0, "127.0.0.1", first.getSessionId());
			assertEquals(0, last.getResultCode());
			assertEquals("张三", last.getUsername());
			AuthenResponse response = (AuthenResponse) server.request(1);
			assertEquals(1, response.getMessageType());
			assertEquals("S9", response.getSessionId());
			DynamicPwdResponse code = (DynamicPwdResponse) response.getResponses().iterator().next();
			assertEquals("654321", SlacctPasswordUtil.decryption(code.getPassword()));
			assertEquals("smscha", code.getType());
		}
	}

	@Test
	public void settingsNeedAClientConfigAndAreReadFromTheMap() throws Exception
	{
		Map<String, Object> map = settings(LcapServer.closedPort());
		// With the config entry removed, a timeout alone is not enough and construction must
		// throw.
		map.remove(SingleAuthClient.KEY_CLIENT_CONFIG);
		map.put(SingleAuthClient.KEY_TIMEOUT_MS, "1000");
		try {
			new SingleAuthClient(map);
			fail("a map without ClientConfig must be refused");
		}
		catch (RuntimeException expected) {
		}

		try (LcapServer server = new LcapServer(result("alice", ResultCode.RST_PASSED))) {
			Map<String, Object> none = settings(server.port());
			// Zero tries means no connection attempt: the result is -1 and the server sees
			// nothing.
			none.put(SingleAuthClient.KEY_TRY_TIMES, "0");
			assertEquals(-1, new SingleAuthClient(none).doAuth("alice", "secret", "127.0.0.1", 0, "127.0.0.1").getResultCode());
			assertEquals(0, server.requests.size());
		}
	}

	/**
	 * The limit stops the test if the client waits forever on the silent server.
	 */
	@Test(timeout = 10000)
	public void theReplyIsReadWholeWithinTheTimeout() throws Exception
	{
		AuthenResult longReply = result("alice", ResultCode.RST_PASSED);
		// A 2000-character state message lengthens the reply, and the client must read it
		// completely to get code 0.
		longReply.getResult().setStateMsg(new String(new char[2000]).replace('\0', 'x'));
		try (LcapServer server = new LcapServer(longReply)) {
			assertEquals(0, new SingleAuthClient(settings(server.port())).doAuth("alice", "secret", "127.0.0.1", 0, "127.0.0.1").getResultCode());
		}

		// the connection is taken, but no reply ever comes
		try (ServerSocket silent = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
			Map<String, Object> map = settings(silent.getLocalPort());
			// With a 500 ms timeout the read gives up and the client reports 99.
			map.put(SingleAuthClient.KEY_TIMEOUT_MS, "500");
			assertEquals(99, new SingleAuthClient(map).doAuth("alice", "secret", "127.0.0.1", 0, "127.0.0.1").getResultCode());
		}
	}
}
