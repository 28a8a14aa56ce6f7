/*
 * Round-trips each LCAP message kind through AuthMessageParser and compares the copy's fields with
 * what was set. Each message is built with setters, written with toXMLString and parsed again from
 * its UTF-8 bytes. The tests cover the three Target subclasses, dynamic and fixed responses and
 * challenges, results and the client block. They also fix which bad input gives null, which throws
 * MalformedRequestException while parsing, and which throws while writing. Chinese text and quote
 * characters check encoding and escaping along the way.
 */
package com.ralsarex.fa.lcap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Iterator;

import org.junit.Test;

public class AuthMessageParserTest {

	/**
	 * Encodes with UTF-8 explicitly, so the Chinese test strings reach the parser as the same
	 * bytes whatever the platform's default charset is.
	 */
	private static XMLMessage parse(String xml) throws MalformedRequestException {
		return AuthMessageParser.parserAuthenMsg(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)));
	}

	/**
	 * Writes and then parses, so a field passes only if toXMLString emits it and the parser reads
	 * it back into the same type.
	 */
	private static XMLMessage roundTrip(XMLMessage msg) throws MalformedRequestException {
		return parse(msg.toXMLString().toString());
	}

	private static ID id(String name) {
		ID id = new ID();
		id.setName(name);
		return id;
	}

	private static Client client() {
		Client client = new Client();
		client.setIpAddr("127.0.0.1");
		client.setHostName("authen_client");
		client.setClientType("api-java");
		client.setTypeVersion("3.1");
		client.setComment("authen_client");
		return client;
	}

	private static void assertClient(Client client) {
		assertEquals("127.0.0.1", client.getIpAddr());
		assertEquals("authen_client", client.getHostName());
		assertEquals("api-java", client.getClientType());
		assertEquals("3.1", client.getTypeVersion());
		assertEquals("authen_client", client.getComment());
	}

	@Test
	public void requestWithAppTargetRoundTrips() throws Exception {
		AuthenRequest request = new AuthenRequest();
		request.setMessageType(AuthenMessage.AUTHEN_CASHBOX_REQUEST);
		ID id = id("张三");
		// Both quote characters go into the password, so the writer's attribute escaping is
		// tested.
		id.setPassword("p\"w'd");
		id.setKeyOpCode("op");
		id.setKeyDataCode("data");
		id.setAccountType("host1");
		id.setAuthenMode("cashbox");
		request.setId(id);
		AppTarget target = new AppTarget();
		target.setIpAddr("127.0.0.2");
		target.setHostName("application");
		target.setPort(8443);
		target.setProtocol("ssl");
		request.setTarget(target);
		request.setClient(client());
		UserLocation loc = new UserLocation();
		loc.setIpAddr("127.0.0.3");
		loc.setHostName("useraddress");
		request.setLocation(loc);

		// The cast succeeds only if the parser chooses AuthenRequest from the root element; a
		// wrong class fails here with ClassCastException.
		AuthenRequest back = (AuthenRequest) roundTrip(request);

		// The type is expected back as 4, the value set from AUTHEN_CASHBOX_REQUEST, and the
		// protocol as 2.1, though no test code sets the protocol.
		assertEquals(4, back.getMessageType());
		assertEquals("2.1", back.protocol);
		assertEquals("张三", back.getId().getName());
		assertEquals("p\"w'd", back.getId().getPassword());
		assertEquals("op", back.getId().getKeyOpCode());
		assertEquals("data", back.getId().getKeyDataCode());
		assertEquals("host1", back.getId().getAccountType());
		assertEquals("cashbox", back.getId().getAuthenMode());
		// The parser must rebuild the subclass that was written, here AppTarget, with its port
		// parsed back into an int.
		AppTarget app = (AppTarget) back.getTarget();
		assertEquals("127.0.0.2", app.getIpAddr());
		assertEquals("application", app.getHostName());
		assertEquals(8443, app.getPort());
		assertEquals("ssl", app.getProtocol());
		assertClient(back.getClient());
		assertEquals("127.0.0.3", back.getLocation().getIpAddr());
		assertEquals("useraddress", back.getLocation().getHostName());
	}

	/**
	 * The same request object is written twice with only its target swapped. This checks
	 * HostTarget's protocol and type, then DeviceTarget's port, each without the other's fields.
	 */
	@Test
	public void hostAndDeviceTargetsRoundTrip() throws Exception {
		AuthenRequest request = new AuthenRequest();
		request.setId(id("u"));
		HostTarget host = new HostTarget();
		host.setIpAddr("127.0.0.4");
		host.setHostName("h");
		host.setProtocol("ssh");
		host.setType("unix");
		request.setTarget(host);
		HostTarget hostBack = (HostTarget) ((AuthenRequest) roundTrip(request)).getTarget();
		assertEquals("127.0.0.4", hostBack.getIpAddr());
		assertEquals("h", hostBack.getHostName());
		assertEquals("ssh", hostBack.getProtocol());
		assertEquals("unix", hostBack.getType());

		DeviceTarget device = new DeviceTarget();
		device.setIpAddr("127.0.0.5");
		device.setHostName("d");
		device.setPort(23);
		request.setTarget(device);
		DeviceTarget deviceBack = (DeviceTarget) ((AuthenRequest) roundTrip(request)).getTarget();
		assertEquals("127.0.0.5", deviceBack.getIpAddr());
		assertEquals("d", deviceBack.getHostName());
		assertEquals(23, deviceBack.getPort());
	}

	@Test
	public void responseRoundTrips() throws Exception {
		AuthenResponse response = new AuthenResponse();
		response.setMessageType(AuthenMessage.AUTHEN_CASHBOX_CHALLENGE);
		response.setId(id("bob"));
		response.setSessionId("s-1");
		DynamicPwdResponse dynamic = new DynamicPwdResponse();
		dynamic.setAuthNumber(1);
		dynamic.setPassword("enc==");
		dynamic.setType("cashbox");
		dynamic.setChallenge("c");
		response.addResponse(dynamic);
		FixedPwdResponse fixed = new FixedPwdResponse();
		fixed.setAuthNumber(2);
		fixed.setPassword("fixed");
		response.addResponse(fixed);
		response.setClient(client());

		AuthenResponse back = (AuthenResponse) roundTrip(response);

		// The type is expected back as 7, the value set from AUTHEN_CASHBOX_CHALLENGE, and the
		// responses must keep their written order.
		assertEquals(7, back.getMessageType());
		assertEquals("bob", back.getId().getName());
		assertEquals("s-1", back.getSessionId());
		Iterator<Response> it = back.getResponses().iterator();
		DynamicPwdResponse d = (DynamicPwdResponse) it.next();
		assertEquals(1, d.getAuthNumber());
		assertEquals("enc==", d.getPassword());
		assertEquals("cashbox", d.getType());
		assertEquals("c", d.getChallenge());
		Response f = it.next();
		// assertSame rather than instanceof: the fixed response must be parsed as FixedPwdResponse
		// itself, not as a subclass such as DynamicPwdResponse.
		assertSame(FixedPwdResponse.class, f.getClass());
		assertEquals(2, f.getAuthNumber());
		assertEquals("fixed", f.getPassword());
		assertClient(back.getClient());
		// No location was set, so none may appear after parsing.
		assertNull(back.getLocation());
	}

	/**
	 * With clientType null, the type version must still be written, in a request and in a
	 * response. The request gets an empty AppTarget and the response an empty list, so nothing
	 * else stops the write.
	 */
	@Test
	public void clientTypeVersionWithoutNameIsWritten() throws Exception {
		Client client = client();
		client.setClientType(null);
		AuthenRequest request = new AuthenRequest();
		request.setId(id("u"));
		request.setTarget(new AppTarget());
		request.setClient(client);
		AuthenResponse response = new AuthenResponse();
		response.setId(id("u"));
		response.setResponses(new ArrayList<Response>());
		response.setClient(client);

		assertEquals("3.1", ((AuthenRequest) roundTrip(request)).getClient().getTypeVersion());
		assertEquals("3.1", ((AuthenResponse) roundTrip(response)).getClient().getTypeVersion());
	}

	@Test
	public void challengeRoundTrips() throws Exception {
		AuthenChallenge challenge = new AuthenChallenge();
		challenge.setMessageType(AuthenMessage.AUTHEN_CHALLENGE);
		challenge.setId(id("bob"));
		challenge.setSessionId("s-2");
		DynamicPwdChallenge dynamic = new DynamicPwdChallenge();
		dynamic.setAuthNumber(1);
		dynamic.setMinPwdSize(6);
		dynamic.setType("smscha");
		dynamic.setChallenge("审批人");
		challenge.addChallenge(dynamic);
		FixedPwdChallenge fixed = new FixedPwdChallenge();
		fixed.setAuthNumber(2);
		fixed.setMinPwdSize(8);
		challenge.addChallenge(fixed);

		AuthenChallenge back = (AuthenChallenge) roundTrip(challenge);

		// AUTHEN_CHALLENGE is expected back as 2, and the Chinese challenge text must come back
		// unchanged.
		assertEquals(2, back.getMessageType());
		assertEquals("bob", back.getId().getName());
		assertEquals("s-2", back.getSessionId());
		Iterator<?> it = back.getChallenges().iterator();
		DynamicPwdChallenge d = (DynamicPwdChallenge) it.next();
		assertEquals(1, d.getAuthNumber());
		assertEquals(6, d.getMinPwdSize());
		assertEquals("smscha", d.getType());
		assertEquals("审批人", d.getChallenge());
		FixedPwdChallenge f = (FixedPwdChallenge) it.next();
		assertEquals(2, f.getAuthNumber());
		assertEquals(8, f.getMinPwdSize());
	}

	/**
	 * The type is set to AUTHEN_REQUEST yet is expected to read back as AUTHEN_RESULT, so the
	 * value set before writing does not carry through.
	 */
	@Test
	public void resultRoundTripsAsTypeThreeInUtf8() throws Exception {
		AuthenResult result = new AuthenResult();
		result.setMessageType(AuthenMessage.AUTHEN_REQUEST);
		result.setId(id("张三"));
		Result r = new Result();
		r.setAuthenMode("static");
		r.setResult("false");
		r.setCode(ResultCode.RST_FIXEDPWD_ERROR.getCode());
		r.setStateMsg("用户名或静态密码错误");
		result.setResult(r);

		AuthenResult back = (AuthenResult) roundTrip(result);

		assertEquals(AuthenMessage.AUTHEN_RESULT, back.getMessageType());
		assertEquals("张三", back.getId().getName());
		assertEquals("static", back.getResult().getAuthenMode());
		assertEquals("false", back.getResult().getResult());
		// The code of RST_FIXEDPWD_ERROR is expected as the text 11.
		assertEquals("11", back.getResult().getCode());
		assertEquals("用户名或静态密码错误", back.getResult().getStateMsg());
	}

	/**
	 * An AuthenResult element without a StatusMsg must leave the whole result null, not a Result
	 * with only some fields filled.
	 */
	@Test
	public void resultWithoutStatusMsgHasNoResult() throws Exception {
		AuthenResult back = (AuthenResult) parse("<AuthenResultMsg><MessageType type=\"3\"/><ID name=\"u\"/>"
				+ "<AuthenResult result=\"true\" resultCode=\"0\"/></AuthenResultMsg>");
		assertNull(back.getResult());
	}

	/**
	 * An unknown root gives null here, while SSOMessageParser throws for one.
	 */
	@Test
	public void unknownRootGivesNull() throws Exception {
		assertNull(parse("<?xml version=\"1.0\"?><OtherMsg><ID name=\"u\"/></OtherMsg>"));
	}

	/**
	 * Truncated XML must surface as MalformedRequestException, not as the XML library's own
	 * exception.
	 */
	@Test(expected = MalformedRequestException.class)
	public void brokenXmlIsMalformed() throws Exception {
		parse("<AuthenRequestMsg><MessageType type=\"0\">");
	}

	/**
	 * A root that holds only an ID with a name, and no MessageType element, must fail to parse.
	 */
	@Test(expected = MalformedRequestException.class)
	public void missingIdAttributeIsMalformed() throws Exception {
		parse("<AuthenRequestMsg><ID name=\"u\"/></AuthenRequestMsg>");
	}

	/**
	 * The check is on writing: toXMLString must throw when no target is set, before anything is
	 * parsed.
	 */
	@Test(expected = MalformedRequestException.class)
	public void requestWithoutTargetIsMalformed() throws Exception {
		AuthenRequest request = new AuthenRequest();
		request.setId(id("u"));
		request.toXMLString();
	}
}
