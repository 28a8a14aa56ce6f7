/*
 * Wraps calls to a remote authentication server. The constructor reads a ClientConfig, plus an
 * optional timeout and try count, from a map; missing or non-numeric values fall back to 30000 ms
 * and 3 tries. Each public call encrypts a non-empty password with SlacctPasswordUtil, opens a
 * socket to the configured host and port (retrying on I/O failure), then hands the socket and
 * arguments to a new AuthClient. Failures come back as a built CResult instead of an exception:
 * code 99 for encryption or exchange errors, and -1 when no socket is obtained. Fields are set
 * only in the constructor, and each call creates its own socket and AuthClient.
 */
package com.ralsarex.fa.authenclient;

import com.ralsarex.fa.authenclientUtil.SlacctPasswordUtil;
import com.ralsarex.fa.lcap.AuthenMessage;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;
import java.util.Map;

import org.apache.log4j.Logger;

public class SingleAuthClient {

	private static final Logger LOGGER = Logger.getLogger(SingleAuthClient.class);
	
	private ClientConfig authClientConfig;
	
	private int timeoutMs;
	
	private int tryTimes;
	
	public static final String KEY_CLIENT_CONFIG = ClientConfig.class.getName();
	public static final String KEY_TIMEOUT_MS = "timeoutMs";
	public static final String KEY_TRY_TIMES = "tryTimes";
	public static final int DEFAULT_TIMEOUT_MS = 30000;
	public static final int DEFAULT_TRY_TIMES = 3;
	
	/**
	 * 参数配置map。<br>
	 * 同时key SingleAuthClient.KEY_CLIENT_CONFIG值的类型必须为ClientConfig（com.ralsarex.fa.authenclient.ClientConfig）
	 * @param confMap
	 */
	public SingleAuthClient(Map<String, Object> confMap){
		if(confMap==null || confMap.size()<1){
			throw new RuntimeException("参数map不能为空");
		}
		Object clientConfigObj = confMap.get(KEY_CLIENT_CONFIG);
		if(clientConfigObj==null || !(clientConfigObj instanceof ClientConfig)){
			throw new RuntimeException("参数map必须包含ClientConfig对象");
		}
		
		this.authClientConfig = (ClientConfig) clientConfigObj;
		// String.valueOf turns an absent key into "null", which parseInt rejects, so the default
		// is used; an Integer 5000 becomes "5000" and then 5000.
		this.timeoutMs = parseInt(String.valueOf(confMap.get(KEY_TIMEOUT_MS)), DEFAULT_TIMEOUT_MS);
		this.tryTimes = parseInt(String.valueOf(confMap.get(KEY_TRY_TIMES)), DEFAULT_TRY_TIMES);
	}
	
	private int parseInt(String intStr, int defaultInt){
		int intVal = defaultInt;
		try {
			// Any parse failure keeps the default silently. Zero or negative values are accepted
			// as given.
			intVal = Integer.parseInt(intStr);
		} catch (Exception e) {
		}
		return intVal;
	}
	
	private Socket getAuthClientSocket(){
		Socket socket = null;
		
		// only I/O failures count as a connection attempt
		int connTimes=0;
		// With tryTimes of 0 or less the body never runs and null is returned, which callers turn
		// into code -1.
		while(connTimes<tryTimes){
		try {
			AuthClient aclient = new AuthClient();
			// A non-numeric port throws NumberFormatException, not IOException, so it goes to the
			// general handler and returns null without a retry.
			SocketAddress clientAddress = new InetSocketAddress(authClientConfig.getHost(), Integer.parseInt(authClientConfig.getPort()));
			socket = aclient.getSocket(clientAddress, timeoutMs);
			if(socket.isConnected()){
				break;
			}
		} catch(IOException ioe){
			// connTimes is logged before it is incremented, so the first failure logs 0.
			LOGGER.error("can't connect to auth server ("+connTimes+")", ioe);
			connTimes++;
			continue;
		} catch (Exception e) {
			LOGGER.error("something error", e);
			return null;
		}
		}
		
		// If every attempt threw, socket was never assigned and is still null here.
		return socket;
	}
	
	/**
	 * 当连接不上远程服务器，或远程服务器异常时，构造一个系统错误的result。<br>
	 * 返回中，resultCode=代码code, resultMsg=对应的msg, resultType=3。<br>
	 * 如有需要，请在客户端特殊处理。（如重新发起请求，拔号避开此服务器）
	 * @param code
	 * @return
	 */
	private CResult createResult(int code){
		CResult result = new CResult();
		result.setResultCode(code);
		// The message is looked up by the code's string form, e.g. -1 becomes "-1".
		result.setResultMsg(CResultCode.getCnRstMsg(String.valueOf(code)));
		result.setResultType(AuthenMessage.AUTHEN_RESULT);
		
		return result;
	}
	
	/**
	 * 和鉴权服务器进行鉴权操作，返回鉴权结果。<br>
	 * 注意：当鉴权发生异常时，返回的结果将自动构造上resultCode=99, resultType=3。如有需要，请客户端在特殊处理。（如重新发起请求，拔号避开此服务器）
	 * @param loginname 用户输入登陆帐号
	 * @param password 用户输入登陆密码
	 * @param resIP
	 * @param resPort
	 * @param userIp 用户IP
	 * @return
	 */
	public CResult doAuth(String loginname, String password, String resIP, int resPort, String userIp){
		// A null or empty password is passed on unencrypted.
		if(password!=null && !"".equals(password)){
			try {
				password = SlacctPasswordUtil.encrypt(password);
			} catch (Exception e) {
				LOGGER.error("password SlacctPasswordUtil.encrypt error", e);
				return createResult(99);
			}
		}
		
		// The connection is only opened after encryption succeeds, so an encryption failure never
		// opens a socket.
		Socket socket = getAuthClientSocket();
		if(socket==null){
			return createResult(-1);
		}
		
		AuthClient aclient = new AuthClient();
		CResult result = null;
		try {
			result = aclient.doAuth(socket, resIP, resPort, userIp, loginname, 
					password, timeoutMs);
		} catch(Exception e){
			LOGGER.error("something error", e);
			return createResult(99);
		}
		
		return result;
	}
	
	/**
	 * 和鉴权服务器进行Challenge认证操作，返回鉴权结果。<br>
	 * 注意：当鉴权发生异常时，返回的结果将自动构造上resultCode=99, resultType=3。如有需要，请客户端在特殊处理。（如重新发起请求，拔号避开此服务器）
	 * @param loginname 用户输入登陆帐号
	 * @param password 用户输入登陆密码
	 * @param resIP
	 * @param resPort
	 * @param userIp 用户IP
	 * @param sessionId 鉴权开始时返回的sessionid
	 * @return
	 */
	public CResult doAgainChallenge(String loginname, String password, String resIP, int resPort, String userIp, String sessionId){
		// Same flow as doAuth, with sessionId also forwarded to AuthClient.
		if(password!=null && !"".equals(password)){
			try {
				password = SlacctPasswordUtil.encrypt(password);
			} catch (Exception e) {
				LOGGER.error("password SlacctPasswordUtil.encrypt error", e);
				return createResult(99);
			}
		}
		
		Socket socket = getAuthClientSocket();
		if(socket==null){
			return createResult(-1);
		}
		
		AuthClient aclient = new AuthClient();
		CResult result = null;
		try {
			result = aclient.doAgainChallenge(socket, resIP, resPort, 
					userIp, loginname, password, sessionId, timeoutMs);
		} catch(Exception e){
			LOGGER.error("something error", e);
			return createResult(99);
		}
		
		return result;
	}
}
