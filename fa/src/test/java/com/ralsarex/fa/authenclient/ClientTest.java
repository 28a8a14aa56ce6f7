/*
 * Runs Client against LcapServer peers on local ports and checks what each call sends and how the
 * replies become CResults. Client keeps its singleton and emergency state in static fields, so
 * resetClientState clears them by reflection before every test. Each test then builds a fresh
 * configuration from conf/client.properties with only the ports changed. closedPort supplies a
 * port with no listener to make the master or the slave unreachable, and passwords are checked by
 * decrypting what the server received.
 */
package com.ralsarex.fa.authenclient;

import static com.ralsarex.fa.authenclient.LcapServer.challenge;
import static com.ralsarex.fa.authenclient.LcapServer.closedPort;
import static com.ralsarex.fa.authenclient.LcapServer.result;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.lang.reflect.Field;
import java.util.Properties;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.ralsarex.fa.authenclientUtil.SlacctPasswordUtil;
import com.ralsarex.fa.lcap.AuthenRequest;
import com.ralsarex.fa.lcap.AuthenResponse;
import com.ralsarex.fa.lcap.DynamicPwdResponse;
import com.ralsarex.fa.lcap.ResultCode;

public class ClientTest
{
	/**
	 * Each test gets its own folder, removed afterwards, for the generated client.properties.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Without this reset, a singleton or emergency left by an earlier test would change the
	 * results; the server settings need no reset because each test's constructor loads them again.
	 */
	@Before
	public void resetClientState() throws Exception
	{
		setStatic("instance", null);
		setStatic("EMERGENCY", false);
		setStatic("BADTIME", 0L);
	}

	/**
	 * The null receiver works because the fields are static; setAccessible opens the private ones.
	 */
	private static void setStatic(String name, Object value) throws Exception
	{
		Field field = Client.class.getDeclaredField(name);
		field.setAccessible(true);
		field.set(null, value);
	}

	private static Object getStatic(String name) throws Exception
	{
		Field field = Client.class.getDeclaredField(name);
		field.setAccessible(true);
		return field.get(null);
	}

	/** The shipped conf/client.properties, with the servers moved to the given ports. */
	private String conf(int masterPort, int slavePort) throws Exception
	{
		// The file is read from the working directory, so tests must run from the module folder.
		// Timeout, retries and reload interval all come from that file.
		Properties p = new Properties();
		try (InputStream in = new FileInputStream("conf/client.properties")) {
			p.load(in);
		}
		p.setProperty("client.authen.server.master.port", String.valueOf(masterPort));
		p.setProperty("client.authen.server.slaver.port", String.valueOf(slavePort));
		File dir = tmp.newFolder();
		try (OutputStream out = new FileOutputStream(new File(dir, "client.properties"))) {
			p.store(out, null);
		}
		// The trailing separator is needed because Client appends client.properties directly.
		return dir.getPath() + File.separator;
	}

	private static String decrypted(String password) throws Exception
	{
		// Reverses SlacctPasswordUtil.encrypt, so an assertion on the plain text proves the server
		// got the encrypted form.
		return SlacctPasswordUtil.decryption(password);
	}

	@Test
	public void getInstanceReadsTheSettingsFile() throws Exception
	{
		// The slave port is closed, so only the master can answer.
		try (LcapServer server = new LcapServer(result("alice", ResultCode.RST_PASSED))) {
			Client client = Client.getInstance(conf(server.port(), closedPort()));
			// Another path returns the same object and reads nothing.
			assertSame(client, Client.getInstance("unused/"));

			CResult rst = client.doAuth("alice", "secret", "127.0.0.1", 0, "127.0.0.1");

			assertEquals(0, rst.getResultCode());
			assertEquals(1, server.requests.size());
		}
	}

	@Test
	public void aMissingSettingsFileIsNotTakenForADownServer() throws Exception
	{
		try {
			// A fresh folder with no client.properties in it.
			Client.getInstance(tmp.newFolder().getPath() + File.separator);
			fail("without client.properties no client may be made, or the cashbox calls all agree");
		}
		catch (UncheckedIOException expected) {
		}
		// The failed constructor never reached the assignment, so a later getInstance would try
		// again.
		assertNull(getStatic("instance"));
	}

	@Test
	public void doAuthSendsTheEncryptedPasswordAndMapsTheResult() throws Exception
	{
		// Replies are served in order: a failed result for the first login, then a type 2
		// challenge for the second.
		try (LcapServer server = new LcapServer(result("alice", ResultCode.RST_FIXEDPWD_ERROR),
				challenge(2, "bob", "S1", "smscha", ""))) {
			Client client = new Client(conf(server.port(), closedPort()));

			CResult rst = client.doAuth("alice", "wrong", "127.0.0.1", 8080, "127.0.0.2");
			// Code 11 and its text come from the RST_FIXEDPWD_ERROR reply.
			assertEquals(11, rst.getResultCode());
			assertEquals("用户名或静态密码错误", rst.getResultMsg());
			assertEquals("static", rst.getAuthenMode());
			assertFalse(rst.isAgain());
			AuthenRequest sent = (AuthenRequest) server.request(0);
			assertEquals(0, sent.getMessageType());
			assertEquals("alice", sent.getId().getName());
			// The password on the wire differs from the input but decrypts back to it.
			assertNotEquals("wrong", sent.getId().getPassword());
			assertEquals("wrong", decrypted(sent.getId().getPassword()));
			assertEquals("127.0.0.2", sent.getLocation().getIpAddr());

			CResult cha = client.doAuth("bob", "right", "127.0.0.1", 0, "127.0.0.1");
			// A type 2 reply sets again and copies the challenge type, session id and name into
			// the result.
			assertTrue(cha.isAgain());
			assertEquals("smscha", cha.getChaType());
			assertEquals("S1", cha.getSessionId());
			assertEquals("bob", cha.getUsername());
		}
	}

	@Test
	public void doAgainChallengeSendsTheCodeWithTheSession() throws Exception
	{
		try (LcapServer server = new LcapServer(result("bob", ResultCode.RST_PASSED))) {
			CResult rst = new Client(conf(server.port(), closedPort()))
					.doAgainChallenge("bob", "123456", "127.0.0.1", 0, "127.0.0.1", "S1");

			assertEquals(0, rst.getResultCode());
			assertEquals("通过认证", rst.getResultMsg());
			AuthenResponse sent = (AuthenResponse) server.request(0);
			// Message type 1 with the first round's session id, and the code inside an smscha
			// dynamic-password response.
			assertEquals(1, sent.getMessageType());
			assertEquals("S1", sent.getSessionId());
			DynamicPwdResponse response = (DynamicPwdResponse) sent.getResponses().iterator().next();
			assertEquals("smscha", response.getType());
			assertEquals("123456", decrypted(response.getPassword()));
		}
	}

	@Test
	public void doCBAuthMapsEachReplyType() throws Exception
	{
		// Five replies for five doCBAuth calls: challenges of types 7 to 10, then a plain result.
		try (LcapServer server = new LcapServer(challenge(7, "carol", "C7", "cashbox", "dave"),
				challenge(8, "carol", "C8", "cashbox", "erin"), challenge(9, "carol", "C9", "cashbox", "x"),
				challenge(10, "carol", "C10", "cashbox", "y"), result("carol", ResultCode.RST_CB_NORELATION))) {
			Client client = new Client(conf(server.port(), closedPort()));
			CResult approver = client.doCBAuth("carol", "127.0.0.1", 0, "127.0.0.1", "op1", "data1", "host1");
			assertEquals(7, approver.getResultType());
			assertEquals(61, approver.getResultCode());
			assertEquals("dave", approver.getUsername());
			assertEquals("C7", approver.getSessionId());
			assertEquals("cashbox", approver.getChaType());
			// Pairs of reply type and mapped code: type 8 also gives 61, 9 gives 72, 10 gives 73,
			// and the final result, type 3, carries 70 for RST_CB_NORELATION.
			int[][] typeAndCode = { { 8, 61 }, { 9, 72 }, { 10, 73 }, { 3, 70 } };
			for (int[] expected : typeAndCode) {
				CResult rst = client.doCBAuth("carol", "127.0.0.1", 0, "127.0.0.1", "op1", "data1", "host1");
				assertEquals(expected[0], rst.getResultType());
				assertEquals(expected[1], rst.getResultCode());
				assertEquals(CResultCode.getCnRstMsg(String.valueOf(expected[1])), rst.getResultMsg());
			}
			AuthenRequest sent = (AuthenRequest) server.request(0);
			assertEquals(4, sent.getMessageType());
			assertEquals("op1", sent.getId().getKeyOpCode());
			assertEquals("data1", sent.getId().getKeyDataCode());
			// The host name travels in the account-type field of the ID.
			assertEquals("host1", sent.getId().getAccountType());
			// The null password of a first CB request arrives as an empty string.
			assertEquals("", sent.getId().getPassword());
		}
	}

	@Test
	public void cashboxSecondStepsSendTheirOwnTypes() throws Exception
	{
		ResultCode agree = ResultCode.RST_CB_AGREE;
		// Four agree results for the four second-round methods, then two challenges to show that a
		// second round can itself be answered with type 9 or 10.
		try (LcapServer server = new LcapServer(result("carol", agree), result("carol", agree),
				result("carol", agree), result("carol", agree), challenge(9, "carol", "N9", "cashbox", ""),
				challenge(10, "carol", "N10", "cashbox", ""))) {
			Client client = new Client(conf(server.port(), closedPort()));

			assertEquals(67, client.doAgainCBAuth("carol", "111111", "127.0.0.1", 0, "127.0.0.1", "C1").getResultCode());
			assertEquals(67, client.doAgainSmsCBAuth("carol", "111111", "127.0.0.1", 0, "127.0.0.1", "C1").getResultCode());
			assertEquals(67, client.doAgainLocalCBAuth("carol", "111111", "127.0.0.1", 0, "127.0.0.1", "C1").getResultCode());
			assertEquals(67, client.doAgainLocalSmsCBAuth("carol", "111111", "127.0.0.1", 0, "127.0.0.1", "C1").getResultCode());
			CResult nine = client.doAgainCBAuth("carol", "111111", "127.0.0.1", 0, "127.0.0.1", "C1");
			assertEquals(72, nine.getResultCode());
			assertEquals("N9", nine.getSessionId());
			assertEquals(73, client.doAgainCBAuth("carol", "111111", "127.0.0.1", 0, "127.0.0.1", "C1").getResultCode());

			// The calls above ran in the order CB, SMS CB, local CB, local SMS CB, so these are
			// the message types expected on the wire.
			int[] types = { 7, 9, 8, 10 };
			for (int i = 0; i < types.length; i++) {
				AuthenResponse sent = (AuthenResponse) server.request(i);
				assertEquals(types[i], sent.getMessageType());
				assertEquals("C1", sent.getSessionId());
				DynamicPwdResponse response = (DynamicPwdResponse) sent.getResponses().iterator().next();
				assertEquals("cashbox", response.getType());
				assertEquals("111111", decrypted(response.getPassword()));
			}
		}
	}

	@Test
	public void approverCBAuthSendsPasswordAndAuthenMode() throws Exception
	{
		try (LcapServer server = new LcapServer(result("dave", ResultCode.RST_PASSED))) {
			CResult rst = new Client(conf(server.port(), closedPort())).approverCBAuth("dave", "davepw", "cashbox");

			assertEquals(0, rst.getResultCode());
			AuthenRequest sent = (AuthenRequest) server.request(0);
			assertEquals(11, sent.getMessageType());
			assertEquals("dave", sent.getId().getName());
			assertEquals("davepw", decrypted(sent.getId().getPassword()));
			assertEquals("cashbox", sent.getId().getAuthenMode());
		}
	}

	@Test
	public void emergencyModeAgreesUntilTheServerAnswersAgain() throws Exception
	{
		// Both ports are closed: the first CB call finds no server, enters emergency and answers
		// 67.
		Client down = new Client(conf(closedPort(), closedPort()));
		assertEquals(67, down.doCBAuth("carol", "127.0.0.1", 0, "127.0.0.1", "op1", "data1", "host1").getResultCode());
		assertTrue((Boolean) getStatic("EMERGENCY"));
		// doAuth is not routed through the emergency logic, so it still reports -1.
		assertEquals(-1, down.doAuth("alice", "secret", "127.0.0.1", 0, "127.0.0.1").getResultCode());

		// The server would refuse, but within the interval no request reaches it.
		try (LcapServer server = new LcapServer(result("carol", ResultCode.RST_CB_DISAGREE))) {
			Client up = new Client(conf(server.port(), closedPort()));
			assertEquals(67, up.doAgainCBAuth("carol", "111111", "127.0.0.1", 0, "127.0.0.1", "C1").getResultCode());
			assertEquals(0, server.requests.size());

			// the reload interval has passed
			setStatic("BADTIME", System.currentTimeMillis() - 6 * 60 * 1000L);
			// Six minutes back exceeds the interval only if the file's reloadtime is at most 6;
			// the refusal, 68, is then returned and emergency ends.
			assertEquals(68, up.doAgainCBAuth("carol", "111111", "127.0.0.1", 0, "127.0.0.1", "C1").getResultCode());
			assertEquals(1, server.requests.size());
			assertFalse((Boolean) getStatic("EMERGENCY"));
		}
	}

	@Test
	public void failsOverToTheSlave() throws Exception
	{
		try (LcapServer slave = new LcapServer(result("alice", ResultCode.RST_PASSED))) {
			// The master port is closed; once its tries fail, the slave answers.
			CResult rst = new Client(conf(closedPort(), slave.port())).doAuth("alice", "secret", "127.0.0.1", 0, "127.0.0.1");

			assertEquals(0, rst.getResultCode());
			assertEquals(1, slave.requests.size());
		}
	}

	@Test
	public void replyThatIsNotLcapGives99() throws Exception
	{
		// A reply that is not a protocol message; the catch in authenticate is expected to turn it
		// into 99 with result type 3.
		try (LcapServer server = new LcapServer("HTTP/1.0 400 Bad Request\r\n\r\n")) {
			CResult rst = new Client(conf(server.port(), closedPort())).doAuth("alice", "secret", "127.0.0.1", 0, "127.0.0.1");

			assertEquals(99, rst.getResultCode());
			assertEquals(3, rst.getResultType());
		}
	}
}
