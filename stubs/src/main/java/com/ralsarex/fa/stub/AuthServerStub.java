package com.ralsarex.fa.stub;

import com.ralsarex.fa.authenclientUtil.SlacctPasswordUtil;
import com.ralsarex.fa.lcap.AuthMessageParser;
import com.ralsarex.fa.lcap.AuthenChallenge;
import com.ralsarex.fa.lcap.AuthenMessage;
import com.ralsarex.fa.lcap.AuthenResponse;
import com.ralsarex.fa.lcap.AuthenResult;
import com.ralsarex.fa.lcap.DynamicPwdChallenge;
import com.ralsarex.fa.lcap.ID;
import com.ralsarex.fa.lcap.Result;
import com.ralsarex.fa.lcap.ResultCode;

import java.io.ByteArrayInputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.UUID;

/**
 * Stand-in for the unified authentication server, which cannot be had here: enough of it to try
 * the client library on this machine.<br>
 * 只监听127.0.0.1，端口由命令行给出；每个连接读取一个请求(一次读取)，
 * 以UTF-8写回一个应答后关闭。用户来自users.properties，短信和金库的验证码打印在控制台上，代替发送短信。
 */
public class AuthServerStub
{
	private final Properties users = new Properties();

	/** 会话ID -> 验证码 */
	private final Map<String, String> sessions = new HashMap<String, String>();

	private final SecureRandom random = new SecureRandom();

	public static void main(String[] args) throws Exception
	{
		int port = Integer.parseInt(args[0]);
		AuthServerStub stub = new AuthServerStub();
		try (Reader in = new InputStreamReader(AuthServerStub.class.getResourceAsStream("/users.properties"), "UTF-8")) {
			stub.users.load(in);
		}
		ServerSocket server = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
		System.out.println("authentication server stand-in on 127.0.0.1:" + port);
		while (true) {
			try (Socket socket = server.accept()) {
				byte[] buffer = new byte[8192];
				int nRead = socket.getInputStream().read(buffer);
				AuthenMessage request = (AuthenMessage) AuthMessageParser.parserAuthenMsg(new ByteArrayInputStream(buffer, 0, nRead));
				socket.getOutputStream().write(stub.answer(request).toXMLString().toString().getBytes("UTF-8"));
			}
			catch (Exception e) {
				System.out.println("request not answered: " + e);
			}
		}
	}

	/**
	 * 根据请求计算应答
	 */
	private AuthenMessage answer(AuthenMessage msg) throws Exception
	{
		String name = msg.getId().getName();
		int type = msg.getMessageType();
		if (msg instanceof AuthenResponse) {
			AuthenResponse response = (AuthenResponse) msg;
			String code = sessions.remove(response.getSessionId());
			String password = SlacctPasswordUtil.decryption(response.getResponses().iterator().next().getPassword());
			if (type == AuthenMessage.AUTHEN_RESPONSE) {
				if (code == null) {
					return result(name, ResultCode.RST_UKEY_NO_SESSION);
				}
				return result(name, code.equals(password) ? ResultCode.RST_PASSED : ResultCode.RST_SMSPWD_ERROR);
			}
			// 金库挑战响应(7-10)
			return result(name, password.equals(code) ? ResultCode.RST_CB_AGREE : ResultCode.RST_CB_DISAGREE);
		}
		if (type == AuthenMessage.AUTHEN_CASHBOX_REQUEST) {
			String approver = users.getProperty(name + ".approver");
			if (approver == null) {
				return result(name, ResultCode.RST_CB_NORELATION);
			}
			return challenge(AuthenMessage.AUTHEN_CASHBOX_CHALLENGE, name, "cashbox", approver);
		}
		// 静态密码认证(0)与金库认证策略密码(11)
		String password = users.getProperty(name + ".password");
		if (password == null) {
			return result(name, ResultCode.RST_USER_ILLEGAL);
		}
		if (!SlacctPasswordUtil.match(password, msg.getId().getPassword())) {
			return result(name, ResultCode.RST_FIXEDPWD_ERROR);
		}
		if (type == AuthenMessage.AUTHEN_REQUEST && "true".equals(users.getProperty(name + ".sms"))) {
			return challenge(AuthenMessage.AUTHEN_CHALLENGE, name, "smscha", "");
		}
		return result(name, ResultCode.RST_PASSED);
	}

	/**
	 * 新建会话和6位验证码，验证码打印在控制台上
	 */
	private AuthenChallenge challenge(int type, String name, String chaType, String value)
	{
		String sessionId = UUID.randomUUID().toString();
		String code = String.format("%06d", random.nextInt(1000000));
		sessions.put(sessionId, code);
		System.out.println(chaType + " code for " + name + ": " + code);

		AuthenChallenge msg = new AuthenChallenge();
		msg.setMessageType(type);
		msg.setId(id(name));
		msg.setSessionId(sessionId);
		DynamicPwdChallenge challenge = new DynamicPwdChallenge();
		challenge.setAuthNumber(1);
		challenge.setMinPwdSize(code.length());
		challenge.setType(chaType);
		challenge.setChallenge(value);
		msg.addChallenge(challenge);
		return msg;
	}

	private static AuthenResult result(String name, ResultCode code)
	{
		AuthenResult msg = new AuthenResult();
		msg.setId(id(name));
		Result result = new Result();
		result.setResult(String.valueOf(code == ResultCode.RST_PASSED || code == ResultCode.RST_CB_AGREE));
		result.setCode(code.getCode());
		result.setStateMsg(code.getRstMsg());
		msg.setResult(result);
		return msg;
	}

	private static ID id(String name)
	{
		ID id = new ID();
		id.setName(name);
		return id;
	}
}
