/*
 * Round-trips the four SSO messages through toXML and SSOMessageParser.parserSSOMsg and fixes the
 * error rules. Parse problems throw MalformedMsgException, and objects missing required parts
 * throw MsgBeanToXMLException when written. No test sets a message type or protocol, so the type
 * checks and assertId show that the writer or parser fills both in.
 */
package com.ralsarex.fa.ssoserver.lsso;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;

import org.junit.Test;

public class SSOMessageParserTest {

  private static SSOMessage parse(String xml) throws MalformedMsgException {
    return SSOMessageParser.parserSSOMsg(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)));
  }

  private static SSOMessage roundTrip(SSOMessage msg) throws Exception {
    return parse(msg.toXML().toString());
  }

  private static ID id(String value) {
    ID id = new ID();
    id.setType("account");
    id.setIdValue(value);
    return id;
  }

  private static Client client(int port) {
    Client client = new Client();
    client.setIpAddress("127.0.0.1");
    client.setPort(port);
    return client;
  }

  private static UserLocation location() {
    UserLocation loc = new UserLocation();
    loc.setIpAddress("127.0.0.2");
    return loc;
  }

  /**
   * Every message is expected to carry the default protocol 1.0 after parsing.
   */
  private static void assertId(String value, SSOMessage msg) {
    assertEquals("1.0", msg.protocol);
    assertEquals("account", msg.getId().getType());
    assertEquals(value, msg.getId().getIdValue());
  }

  @Test
  public void portalRequestRoundTrips() throws Exception {
    SSOPortalRequest portal = new SSOPortalRequest();
    portal.setId(id("张三"));
    portal.setClient(client(8080));
    portal.setUserLocation(location());

    SSOPortalRequest back = (SSOPortalRequest) roundTrip(portal);

    // The portal request's type is never set, so the 0 here must come from the parser choosing it
    // by root element.
    assertEquals(0, back.getMessageType());
    assertId("张三", back);
    assertEquals("127.0.0.1", back.getClient().getIpAddress());
    assertEquals(8080, back.getClient().getPort());
    assertEquals("127.0.0.2", back.getUserLocation().getIpAddress());
  }

  @Test
  public void loginRequestRoundTripsWithoutPort() throws Exception {
    SSOLoginRequest login = new SSOLoginRequest();
    login.setId(id("alice"));
    login.setClient(client(0));
    // The ticket holds XML-special characters, and the port is 0, which Client's comment says is
    // not written. The port must still read back as 0 and the ticket unchanged.
    login.setTicket("T-1 <&>");

    SSOLoginRequest back = (SSOLoginRequest) roundTrip(login);

    assertEquals(1, back.getMessageType());
    assertId("alice", back);
    assertEquals("127.0.0.1", back.getClient().getIpAddress());
    assertEquals(0, back.getClient().getPort());
    assertNull(back.getUserLocation());
    assertEquals("T-1 <&>", back.getTicket());
  }

  @Test
  public void logoutRequestRoundTrips() throws Exception {
    SSOLogoutRequest logout = new SSOLogoutRequest();
    logout.setId(id("alice"));
    logout.setUserLocation(location());
    logout.setTicket("T-2");

    SSOLogoutRequest back = (SSOLogoutRequest) roundTrip(logout);

    assertEquals(2, back.getMessageType());
    assertId("alice", back);
    // Logout carries no client, so the parsed copy must have none.
    assertNull(back.getClient());
    assertEquals("127.0.0.2", back.getUserLocation().getIpAddress());
    assertEquals("T-2", back.getTicket());
  }

  @Test
  public void resultRoundTrips() throws Exception {
    SSOResult result = new SSOResult();
    result.setId(id("alice"));
    result.setTicket("T-3");
    Result r = new Result();
    r.setResult("true");
    r.setCode(ResultCode.RST_TICKET_CREATE.getCode());
    r.setResultMsg("票据已创建");
    result.setResult(r);

    SSOResult back = (SSOResult) roundTrip(result);

    assertEquals(3, back.getMessageType());
    assertId("alice", back);
    assertEquals("T-3", back.getTicket());
    assertEquals("true", back.getResult().getResult());
    // The code of RST_TICKET_CREATE is expected as the text 2, and the Chinese message must come
    // through the UTF-8 round trip intact.
    assertEquals("2", back.getResult().getCode());
    assertEquals("票据已创建", back.getResult().getResultMsg());
  }

  /**
   * AuthMessageParser returns null for an unknown root, but this parser must throw.
   */
  @Test(expected = MalformedMsgException.class)
  public void unknownRootIsMalformed() throws Exception {
    parse("<SSOOtherMsg><ID type=\"account\">alice</ID></SSOOtherMsg>");
  }

  /**
   * A port that is not a number must be reported as MalformedMsgException, not as a
   * NumberFormatException.
   */
  @Test(expected = MalformedMsgException.class)
  public void nonNumericPortIsMalformed() throws Exception {
    parse("<SSOPortalRequestMsg><ClientLocation ipaddress=\"127.0.0.1\" port=\"x\"/></SSOPortalRequestMsg>");
  }

  @Test(expected = MsgBeanToXMLException.class)
  public void loginWithoutClientCannotBeWritten() throws Exception {
    SSOLoginRequest login = new SSOLoginRequest();
    login.setId(id("alice"));
    login.toXML();
  }

  /**
   * Each message lacks some text: the portal's ID value is null, login, logout and result have no
   * ticket, and the result has no message. Writing each must throw rather than return a document
   * cut off at the missing part.
   */
  @Test
  public void unsetTextGivesNoPartialDocument() throws Exception {
    SSOPortalRequest portal = new SSOPortalRequest();
    portal.setId(id(null));
    SSOLoginRequest login = new SSOLoginRequest();
    login.setId(id("alice"));
    login.setClient(client(0));
    SSOLogoutRequest logout = new SSOLogoutRequest();
    logout.setId(id("alice"));
    SSOResult result = new SSOResult();
    result.setId(id("alice"));
    Result r = new Result();
    r.setResult("false");
    r.setCode(ResultCode.RST_TICKET_CREATE.getCode());
    result.setResult(r);

    // fail sits inside the try but its AssertionError is not caught, so a message that writes
    // without error fails the test, while the expected exception lets the loop go on.
    for (SSOMessage msg : new SSOMessage[] { portal, login, logout, result }) {
      try {
        msg.toXML();
        fail(msg.getClass().getSimpleName() + " was written without its text");
      }
      catch (MsgBeanToXMLException expected) {
      }
    }
  }
}
