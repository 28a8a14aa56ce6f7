/*
 * Runs the client side of an XML authentication exchange. Each public method builds a request or a
 * response from the lcap message classes and hands it to sendAuthenRequest, which writes it to a
 * connected socket, reads the reply until the server closes the stream, and parses it back into an
 * AuthenMessage. The caller then gets a CResult built from that reply. Because sendAuthenRequest
 * closes the socket after every exchange, each call needs a fresh socket from getSocket. The
 * two-step flows go in order: doAuth or doCBAuth return a session id from a challenge, and
 * doAgainChallenge or doAgainCBAuth send that id back with the code the user typed.
 */
package com.ralsarex.fa.authenclient;

import com.ralsarex.fa.lcap.AppTarget;
import com.ralsarex.fa.lcap.AuthMessageParser;
import com.ralsarex.fa.lcap.AuthenChallenge;
import com.ralsarex.fa.lcap.AuthenMessage;
import com.ralsarex.fa.lcap.AuthenRequest;
import com.ralsarex.fa.lcap.AuthenResponse;
import com.ralsarex.fa.lcap.AuthenResult;
import com.ralsarex.fa.lcap.Challenge;
import com.ralsarex.fa.lcap.DynamicPwdChallenge;
import com.ralsarex.fa.lcap.DynamicPwdResponse;
import com.ralsarex.fa.lcap.ID;
import com.ralsarex.fa.lcap.MalformedRequestException;
import com.ralsarex.fa.lcap.ResultCode;
import com.ralsarex.fa.lcap.UserLocation;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.Socket;
import java.net.SocketAddress;
import java.util.ArrayList;
import java.util.Iterator;

import org.apache.log4j.Logger;

public class AuthClient {
   private final static Logger LOGGER = Logger.getLogger(AuthClient.class);
   
   /**
    * 根据地址长连接类型
    * @param clientAddress
    * @param timeout
    * @return
    * @throws IOException
    */
   public Socket getSocket(SocketAddress clientAddress, int timeout) throws IOException
   {
      // The socket starts unconnected; connect waits at most timeout milliseconds, and a timeout
      // of 0 waits without limit, as java.net.Socket defines.
      Socket socket = new Socket();
      try
      {
         socket.connect(clientAddress, timeout);
         // The returned socket serves exactly one of the do* calls, since the exchange closes it
         // in its finally block.
         return socket;
      }
      catch (IOException ioe)
      {
         throw ioe;
      }
   }

   /**
    * 发送认证消息
    * @param socket
    * @param message
    * @return
    * @throws MalformedRequestException 
    * @throws Exception
    */
   private AuthenMessage sendAuthenRequest(Socket socket, AuthenMessage message,int timeout) throws
		   MalformedRequestException, Exception
   {
      DataOutputStream dos = null;
      InputStream ins = null;
      //构建消息
      AuthenMessage msg = null;
      String dataMsg = null;
      try
      {
    	  // Serialization runs before the try whose finally closes the socket, so a
    	  // MalformedRequestException here leaves the socket open and nothing written.
    	  dataMsg = message.toXMLString().toString();
      }
      catch( MalformedRequestException mre) 
      {
    	  throw mre;
      }
      //请求中含口令，只记录长度
      LOGGER.debug("send xml length:" + dataMsg.length());
      try
      {
         // No length prefix or delimiter is written; the raw XML bytes are the whole request.
         dos = new DataOutputStream(socket.getOutputStream());
         // The bytes are UTF-8, the encoding that the messages declare and the parser reads.
         dos.write(dataMsg.getBytes("UTF-8"));
         //读取返回结果
         ins = socket.getInputStream();
         // Each read waits at most the timeout, so a server that never answers ends in an exception.
         socket.setSoTimeout(timeout);
         // BUFFER_SIZE only sets the chunk size of each read; it puts no limit on the length of
         // the reply.
         byte buffer[] = new byte[GlobalConst.BUFFER_SIZE];
         // The reply is read until the server closes the connection, so one that is longer than
         // the buffer or comes in several segments is parsed whole.
         ByteArrayOutputStream reply = new ByteArrayOutputStream();
         int nRead;
         // read returns -1 only at end of stream. The timeout applies to each read, not to the
         // whole reply, so with a 5000 ms timeout, three segments arriving 4 seconds apart still
         // succeed after about 12 seconds. A server that keeps the connection open after answering
         // ends here in a SocketTimeoutException, and the reply is never parsed.
         while ((nRead = ins.read(buffer, 0, GlobalConst.BUFFER_SIZE)) != -1)
            reply.write(buffer, 0, nRead);
         // toString decodes with the platform default charset, so the logged text can differ from
         // what the parser sees; parsing works on the raw bytes below.
         LOGGER.debug("recieve data:" + reply.toString());
         InputStream input = new ByteArrayInputStream(reply.toByteArray()); 
         //解析消息
         msg = (AuthenMessage) AuthMessageParser.parserAuthenMsg(input);
         LOGGER.debug("recieve xml:"
				+ msg.toXMLString());
      }
      catch (Exception e)
      {
         throw e;
      }
      finally
      {
         //关闭与AC的连接
         if (socket.isConnected())
             socket.close();
      }
      
      return msg;
   }
   
   /**
    * 认证接入
    * @param socket Socket任何类型的长连接
    * @param clientIP 认证接入端IP
    * @param clientPort 认证接入端开放端口
    * @param userIP 用户接入IP
    * @param username 用户名
    * @param loginPasswd 口令
    * @param timeout 超时
    * @return
    * @throws Exception
    * @throws MalformedRequestException
    */
   public CResult doAuth(Socket socket, String clientIP,int clientPort, String userIP,String username,
           String loginPasswd,int timeout) 
		   throws Exception, MalformedRequestException
   {
	   // Stays null when the reply is neither a result nor a challenge, so callers must check for
	   // null.
	   CResult rst = null;
	   //构造接入认证消息
	   AuthenRequest msg = new AuthenRequest();
       msg.setMessageType(AuthenMessage.AUTHEN_REQUEST);
       
       //用户ID
       ID id = new ID();
       id.setName(username);
       // The password travels inside the serialized XML; that is why only the request length is
       // logged.
       id.setPassword(loginPasswd);
       msg.setId(id);
       
       //目标应用
       AppTarget target = new AppTarget();
       target.setHostName("application");
       target.setIpAddr(clientIP);
       // A port of 0 or less leaves the AppTarget port at its default.
       if (clientPort > 0)
           target.setPort(clientPort);
       // "ssl" is only written into the message; the transport is whatever socket the caller
       // passed, and getSocket makes a plain one.
       target.setProtocol("ssl");
       msg.setTarget(target);
       
       //客户端信息
       com.ralsarex.fa.lcap.Client client = new com.ralsarex.fa.lcap.Client();
       client.setIpAddr(clientIP);
       client.setHostName("authen_client");
       client.setTypeVersion("3.1");
       client.setClientType("api-java");
       client.setComment("authen_client");
       msg.setClient(client);
       
       //用户接入地址
       UserLocation loc = new UserLocation();
       loc.setHostName("useraddress");
       loc.setIpAddr(userIP);
       msg.setLocation(loc);
       
       //发出认证消息
       AuthenMessage result = sendAuthenRequest(socket, msg, timeout);
       
       if (result.getMessageType() == AuthenMessage.AUTHEN_RESULT)
       {
    	   AuthenResult authenResult = (AuthenResult)result;
           rst = new CResult();
           // The username comes from the ID in the reply, not from the argument; a reply without
           // an ID would throw here.
           rst.setUsername(result.getId().getName());
           // The code is sent as text and parsed as an int; "0" gives 0, and a non-numeric code
           // throws NumberFormatException.
           rst.setResultCode(Integer.parseInt(authenResult.getResult().getCode()));
           rst.setResultMsg(CResultCode.getCnRstMsg(authenResult.getResult().getCode()));
           rst.setAuthenMode(authenResult.getResult().getAuthenMode());
       }
       else if (result.getMessageType() == AuthenMessage.AUTHEN_CHALLENGE)
       {
           AuthenChallenge challenge = (AuthenChallenge)result;

           rst = new CResult();
           rst.setResultCode(0); //质询码默认为0
           rst.setUsername(challenge.getId().getName());
           // This session id must be passed to doAgainChallenge so the server can tie the dynamic
           // password to this attempt.
           rst.setSessionId(challenge.getSessionId());

           //根据质询类型，进行后续处理
           Iterator iterator = challenge.getChallenges().iterator();
           while (iterator.hasNext())
           {
               Challenge cha = (Challenge)iterator.next();
               if (cha.getClass() == DynamicPwdChallenge.class)
               {
                   DynamicPwdChallenge dpc = (DynamicPwdChallenge)cha;
                   rst.setChaType(dpc.getType());
                   // "smscha" is the type that doAgainChallenge sends back, so again marks that a
                   // second step is expected.
                   if("smscha".equals(dpc.getType()))
                       rst.setAgain(true);
               }
           }
       }
       
       return rst;
   }
   
   /**
    * cashbox(金匣子)认证接入
    * @param type 消息类型
    * @param socket Socket任何类型的长连接
    * @param clientIP 认证接入端IP
    * @param clientPort 认证接入端开放端口
    * @param userIP 用户接入IP
    * @param username 用户名
    * @param keyOpCode 用户操作的口令卡ID
    * @param keyDataCode 用户的口令卡动态口令
    * @param timeout 超时
    * @param authenMode 认证类型（cashbox、dynamicpin:组合令牌）
    * @return
    * @throws Exception
    * @throws MalformedRequestException
    */
   public CResult doCBAuth(int type,Socket socket, String clientIP, int clientPort,
           String userIP, String username, String password, String keyOpCode,
           String keyDataCode, String hostName, int timeout, String authenMode) 
   throws Exception, MalformedRequestException
   {
	   CResult rst = null;
	   
	   //构造接入认证消息
	   AuthenRequest msg = new AuthenRequest();
       // Unlike doAuth, the caller chooses the message type, so one method issues every kind of
       // cashbox request.
       msg.setMessageType(type);
       
       //用户ID
       ID id = new ID();
       id.setName(username);
       // Each ID field is set only when its argument is non-null; otherwise ID keeps its default.
       // hostName goes into the account type.
       if (authenMode != null)
       {
    	   id.setAuthenMode(authenMode);
       }
       if (keyOpCode != null)
       {
    	   id.setKeyOpCode(keyOpCode);
       }
       if (keyDataCode != null)
       {
    	   id.setKeyDataCode(keyDataCode);
       }
       if (password != null)
       {
    	   id.setPassword(password);
       }
       if(hostName != null) {
    	   id.setAccountType(hostName);
       }
       msg.setId(id);
       
       //目标应用
       AppTarget target = new AppTarget();
       target.setHostName("application");
       target.setIpAddr(clientIP);
       if (clientPort > 0)
           target.setPort(clientPort);
       target.setProtocol("ssl");
       msg.setTarget(target);
       
       //客户端信息
       com.ralsarex.fa.lcap.Client client = new com.ralsarex.fa.lcap.Client();
       client.setIpAddr(clientIP);
       client.setHostName("authen_client");
       client.setTypeVersion("3.1");
       client.setClientType("api-java");
       client.setComment("authen_client");
       msg.setClient(client);
       
       //用户接入地址
       UserLocation loc = new UserLocation();
       loc.setHostName("useraddress");
       loc.setIpAddr(userIP);
       msg.setLocation(loc);
       
       //发出认证消息
       AuthenMessage result = sendAuthenRequest(socket, msg, timeout);
       
       if (result.getMessageType() == AuthenMessage.AUTHEN_RESULT)
       {
    	   AuthenResult authenResult = (AuthenResult)result;
    	   
           rst = new CResult();
           rst.setResultType(result.getMessageType());
           // Here the username is the argument, not the one in the reply as in doAuth.
           rst.setUsername(username);
           rst.setResultCode(Integer.parseInt(authenResult.getResult().getCode()));
           rst.setResultMsg(CResultCode.getCnRstMsg(authenResult.getResult().getCode()));
       }
       else if (result.getMessageType() == AuthenMessage.AUTHEN_CASHBOX_CHALLENGE)
       {
    	   //操作端接入成功，获取登陆认证码
           AuthenChallenge challenge = (AuthenChallenge)result;

           rst = new CResult();
           rst.setResultType(result.getMessageType());
           rst.setUsername(challenge.getId().getName());
           rst.setSessionId(challenge.getSessionId());

           //根据质询类型，进行后续处理
           Iterator iterator = challenge.getChallenges().iterator();
           while (iterator.hasNext())
           {
               Challenge cha = (Challenge)iterator.next();
               if (cha.getClass() == DynamicPwdChallenge.class)
               {
                   DynamicPwdChallenge dpc = (DynamicPwdChallenge)cha;
                   rst.setChaType(dpc.getType());
                   // The username field is overwritten with the challenge text, so for these
                   // replies CResult carries the challenge, not the user name.
                   rst.setUsername(dpc.getChallenge());
                   // Code and message are set only inside the loop; a challenge list with no
                   // DynamicPwdChallenge leaves the CResult code at its default.
                   rst.setResultCode(Integer.valueOf(ResultCode.RST_CB_APPROVER.getCode()));
                   rst.setResultMsg(CResultCode.getCnRstMsg(ResultCode.RST_CB_APPROVER.getCode()));
               }
           }
       }else if (result.getMessageType() == AuthenMessage.AUTHEN_LOCALCASHBOX_CHALLENGE)
       {
    	   //操作端接入成功
           AuthenChallenge challenge = (AuthenChallenge)result;

           rst = new CResult();
           rst.setResultType(result.getMessageType());
           rst.setUsername(challenge.getId().getName());
           rst.setSessionId(challenge.getSessionId());

           //根据质询类型，进行后续处理
           Iterator iterator = challenge.getChallenges().iterator();
           while (iterator.hasNext())
           {
               Challenge cha = (Challenge)iterator.next();
               if (cha.getClass() == DynamicPwdChallenge.class)
               {
                   DynamicPwdChallenge dpc = (DynamicPwdChallenge)cha;
                   rst.setChaType(dpc.getType());
                   rst.setUsername(dpc.getChallenge());
                   rst.setResultCode(Integer.valueOf(ResultCode.RST_CB_APPROVER.getCode()));
                   rst.setResultMsg(CResultCode.getCnRstMsg(ResultCode.RST_CB_APPROVER.getCode()));
               }
           }
       }else if(result.getMessageType() == AuthenMessage.AUTHEN_SMSCASHBOX_CHALLENGE){

    	   //操作端接入成功，短信发送成功
           AuthenChallenge challenge = (AuthenChallenge)result;

           rst = new CResult();
           rst.setResultType(result.getMessageType());
           rst.setUsername(challenge.getId().getName());
           rst.setSessionId(challenge.getSessionId());

           //根据质询类型，进行后续处理
           Iterator iterator = challenge.getChallenges().iterator();
           while (iterator.hasNext())
           {
               Challenge cha = (Challenge)iterator.next();
               if (cha.getClass() == DynamicPwdChallenge.class)
               {
                   DynamicPwdChallenge dpc = (DynamicPwdChallenge)cha;
                   rst.setChaType(dpc.getType());
                   rst.setUsername(dpc.getChallenge());
                   rst.setResultCode(Integer.valueOf(ResultCode.RST_CB_OP_INPUT_SMS_CODE.getCode()));
                   rst.setResultMsg(CResultCode.getCnRstMsg(ResultCode.RST_CB_OP_INPUT_SMS_CODE.getCode()));
               }
           }
       }else if(result.getMessageType() == AuthenMessage.AUTHEN_SMSLOCALCASHBOX_CHALLENGE){
    	   //协助端接入成功，短信发送成功
           AuthenChallenge challenge = (AuthenChallenge)result;

           rst = new CResult();
           rst.setResultType(result.getMessageType());
           rst.setUsername(challenge.getId().getName());
           rst.setSessionId(challenge.getSessionId());

           //根据质询类型，进行后续处理
           Iterator iterator = challenge.getChallenges().iterator();
           while (iterator.hasNext())
           {
               Challenge cha = (Challenge)iterator.next();
               if (cha.getClass() == DynamicPwdChallenge.class)
               {
                   DynamicPwdChallenge dpc = (DynamicPwdChallenge)cha;
                   rst.setChaType(dpc.getType());
                   rst.setUsername(dpc.getChallenge());
                   rst.setResultCode(Integer.valueOf(ResultCode.RST_CB_COOP_INPUT_SMS_CODE.getCode()));
                   rst.setResultMsg(CResultCode.getCnRstMsg(ResultCode.RST_CB_COOP_INPUT_SMS_CODE.getCode()));
               }
           }
    	   
       }
       
       // A reply type matching none of the branches returns null.
       return rst;
   }
   
   /**
    * cashbox(金匣子)再次接入
    * @param type
    * @param socket
    * @param clientIP
    * @param clientPort
    * @param userIP
    * @param username
    * @param password
    * @param sessionId
    * @param timeout
    * @return
    * @throws Exception
    * @throws MalformedRequestException
    */
   public CResult doAgainCBAuth(int type,Socket socket, String clientIP, int clientPort,
           String userIP, String username,String password,String sessionId, int timeout) 
   throws Exception, MalformedRequestException
   {
	   CResult rst = null;
	   //构造接入认证消息
	   AuthenResponse authenResponse = new AuthenResponse();
	   // The type comes from the caller, as in doCBAuth, so the same response builder serves each
	   // cashbox step.
	   authenResponse.setMessageType(type);
       
       //用户ID
       ID id = new ID();
       id.setName(username);
       authenResponse.setId(id);
       
       //客户端信息
       com.ralsarex.fa.lcap.Client client = new com.ralsarex.fa.lcap.Client();
       client.setIpAddr(clientIP);
       client.setHostName("authen_client");
       client.setTypeVersion("3.1");
       client.setClientType("api-java");
       client.setComment("authen_client");
       authenResponse.setClient(client);
       
       //用户接入地址
       UserLocation loc = new UserLocation();
       loc.setHostName("useraddress");
       loc.setIpAddr(userIP);
       authenResponse.setLocation(loc);
       
       // The session id from the earlier challenge is what links this response to the first
       // request.
       authenResponse.setSessionId(sessionId);
       //认证响应
       DynamicPwdResponse response = new DynamicPwdResponse();
       // A single "cashbox" response goes out, with an empty password unless one is given.
       response.setAuthNumber(1);
       response.setPassword("");
       response.setType("cashbox");
       response.setChallenge("");
       ArrayList responses = new ArrayList();
       responses.add(response);
       
       if(password != null){
    	   // Setting the password after the object was added to the list still takes effect,
    	   // because the list holds the same object.
    	   response.setPassword(password);
       }
       authenResponse.setResponses(responses);
       
       //发出认证消息
       AuthenMessage result = sendAuthenRequest(socket, authenResponse, timeout);
       
       // Unlike doCBAuth, a CResult exists before the branches, so an unmatched reply type returns
       // one with default fields instead of null; the challenge branches replace it.
       rst = new CResult();
       if (result.getMessageType() == AuthenMessage.AUTHEN_RESULT)
       {
    	   AuthenResult authenResult = (AuthenResult)result;
           rst.setResultType(result.getMessageType());
           rst.setResultCode(Integer.parseInt(authenResult.getResult().getCode()));
           rst.setResultMsg(CResultCode.getCnRstMsg(authenResult.getResult().getCode()));
           // The username is taken from the argument.
           rst.setUsername(username);
       }else if (result.getMessageType() == AuthenMessage.AUTHEN_SMSCASHBOX_CHALLENGE){
    	   //操作端接入成功，短信发送成功
           AuthenChallenge challenge = (AuthenChallenge)result;

           rst = new CResult();
           rst.setResultType(result.getMessageType());
           rst.setUsername(challenge.getId().getName());
           // These branches keep the user name from the reply and, unlike doCBAuth, do not
           // overwrite it with the challenge text.
           rst.setSessionId(challenge.getSessionId());
           //根据质询类型，进行后续处理
           Iterator iterator = challenge.getChallenges().iterator();
           while (iterator.hasNext())
           {
               Challenge cha = (Challenge)iterator.next();
               if (cha.getClass() == DynamicPwdChallenge.class)
               {
                   DynamicPwdChallenge dpc = (DynamicPwdChallenge)cha;
                   rst.setChaType(dpc.getType());
                   rst.setResultCode(Integer.valueOf(ResultCode.RST_CB_OP_INPUT_SMS_CODE.getCode()));
                   rst.setResultMsg(CResultCode.getCnRstMsg(ResultCode.RST_CB_OP_INPUT_SMS_CODE.getCode()));
               }
           }
       }else if(result.getMessageType() == AuthenMessage.AUTHEN_SMSLOCALCASHBOX_CHALLENGE){
    	   //协助端接入成功，短信发送成功
           AuthenChallenge challenge = (AuthenChallenge)result;

           rst = new CResult();
           rst.setResultType(result.getMessageType());
           rst.setUsername(challenge.getId().getName());
           rst.setSessionId(challenge.getSessionId());
           //根据质询类型，进行后续处理
           Iterator iterator = challenge.getChallenges().iterator();
           while (iterator.hasNext())
           {
               Challenge cha = (Challenge)iterator.next();
               if (cha.getClass() == DynamicPwdChallenge.class)
               {
                   DynamicPwdChallenge dpc = (DynamicPwdChallenge)cha;
                   rst.setChaType(dpc.getType());
                   rst.setResultCode(Integer.valueOf(ResultCode.RST_CB_COOP_INPUT_SMS_CODE.getCode()));
                   rst.setResultMsg(CResultCode.getCnRstMsg(ResultCode.RST_CB_COOP_INPUT_SMS_CODE.getCode()));
               }
           }
    	   
       }
       
       return rst;
   }
   
   /**
    * 再次发起质询
    * @param socket
    * @param clientIP
    * @param clientPort
    * @param userIP
    * @param username
    * @param dynPassword
    * @param sessionId
    * @param timeout
    * @return
    * @throws Exception
    * @throws MalformedRequestException 
    */
   public CResult doAgainChallenge(Socket socket, String clientIP, int clientPort,
           String userIP, String username, String dynPassword, String sessionId, int timeout) 
	throws Exception, MalformedRequestException
   {
	   //构造接入认证消息
	   AuthenResponse authenResponse = new AuthenResponse();
	   // The type is fixed here, and the response kind below is "smscha", matching the challenge
	   // that doAuth flags with again.
	   authenResponse.setMessageType(AuthenMessage.AUTHEN_RESPONSE);
       
       //用户ID
       ID id = new ID();
       id.setName(username);
       authenResponse.setId(id);
       
       //客户端信息
       com.ralsarex.fa.lcap.Client client = new com.ralsarex.fa.lcap.Client();
       client.setIpAddr(clientIP);
       client.setHostName("authen_client");
       client.setTypeVersion("3.1");
       client.setClientType("api-java");
       client.setComment("authen_client");
       authenResponse.setClient(client);
       
       //用户接入地址
       UserLocation loc = new UserLocation();
       loc.setHostName("useraddress");
       loc.setIpAddr(userIP);
       authenResponse.setLocation(loc);
       
       //会话ID
       authenResponse.setSessionId(sessionId);
       
       //认证响应
       DynamicPwdResponse response = new DynamicPwdResponse();
       // One response carries the dynamic password the user entered for the session from doAuth.
       response.setAuthNumber(1);
       response.setPassword(dynPassword);
       response.setType("smscha");
       response.setChallenge("");
       ArrayList responses = new ArrayList();
       responses.add(response);
       
       authenResponse.setResponses(responses);
       
       //发出认证消息
       CResult cResult = new CResult();
       
       AuthenMessage reply = this.sendAuthenRequest(socket, authenResponse, timeout);
       if(reply != null) {
    	   // Every non-null reply is cast to AuthenResult; a reply of any other class ends in a
    	   // ClassCastException.
    	   AuthenResult authenResult = (AuthenResult)reply;
    	   cResult.setResultCode(Integer.parseInt(authenResult.getResult().getCode()));
    	   cResult.setResultMsg(CResultCode.getCnRstMsg(authenResult.getResult().getCode()));
    	   cResult.setUsername(username);
       }
       
       // If the reply is null, the CResult is returned with only its default fields.
       return cResult;
   }
}
