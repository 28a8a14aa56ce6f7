/*
 * Sends authentication requests to a master server or, if no connection to it can be made, to a
 * slave server, and turns each outcome into a CResult. Server addresses, timeout and retry count
 * sit in static fields, so every instance, including the one from getInstance, uses whatever the
 * last constructor set. Public methods choose a message type and go through authenticate for first
 * requests or authenticateAgain for second rounds. The CB calls are wrapped by authenEmergency,
 * which keeps a static emergency flag and start time and answers agree while no server can be
 * reached.
 */
package com.ralsarex.fa.authenclient;

import com.ralsarex.fa.authenclientUtil.SlacctPasswordUtil;
import com.ralsarex.fa.lcap.AuthenMessage;
import com.ralsarex.fa.lcap.ResultCode;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;
import java.util.Properties;

import org.apache.log4j.Logger;

/**
 * 统一认证系统客户端API类
 * 
 * 
 */

public class Client
{
	private static final Logger LOGGER = Logger.getLogger(Client.class);
	/**
	 * 紧急情况标记
	 */
	private static boolean EMERGENCY = false;

	/**
	 * Time in ms when emergency mode began; together with INTERVALOFRECON it decides when the next
	 * CB call tries a server again. It is 0 while not in emergency.
	 */
	private static long BADTIME = 0;

	/**
	 * Minutes to wait in emergency mode before contacting a server again, replaced by
	 * client.authen.server.reloadtime when a file is read. Example: with 5, calls within 300000 ms
	 * of BADTIME are answered agree at once.
	 */
	private static int INTERVALOFRECON = 5 ;
	/**
	 * Nothing in this class reads it except getCHATRYTIMES; setCHATRYTIMES replaces it for all
	 * instances.
	 */
	private static int CHATRYTIMES = 5;

	private static int AREADTRYTIMES = 0;
	/**
	 * Set by the first getInstance call whose constructor succeeds; it stays null if that
	 * constructor throws.
	 */
	private static Client instance = null;

	/**
	 * 重要信息:主认证服务器配置信息
	 */
	private static ClientConfig masterAC = null;
	/**
	 * 重要信息:从认证服务器配置信息
	 */
	private static ClientConfig slaverAC = null;
	/**
	 * 主从服务器链接超时时间(单位：秒)
	 */
	private static int timeoutAC = 0;
	/**
	 * 连接主从服务器链接失败，尝试连接的次数
	 */
	private static int trytimesAC = 0;

	/** 默认认证 */
	private static final int AUTHTYPE_NREQ = 0;
	/** at 挑战 */
	private static final int AUTHTYPE_NCHA = 1;
	/** cb 挑战 */
	private static final int AUTHTYPE_CBREQ = 4;
	/** 金库挑战CB+Password */
	public static final int AUTHTYPE_CBCHA = 7;
	/** 金库挑战CB+Password+SMS(短信类型) */
	public static final int AUTHTYPE_LOCALCBCHA = 8;
	/** 金库短信挑战CB+Password+SMS(短信类型) */
	public static final int AUTHTYPE_SMSCBCHAE = 9;
	/** 金库短信挑战CB+Password+SMS(短信类型) */
	public static final int AUTHTYPE_SMSLOCALCBCHA = 10;
	/** 金库认证策略 */
	public static final int AUTHTYPE_LOCALCBPASSWORD = 11;

	/**
	 * Builds the shared client from confPath on the first call only; later calls ignore their
	 * argument even if it names another directory. While instance is still null, a bad path throws
	 * UncheckedIOException and the next call tries again.
	 */
	public static Client getInstance(String confPath)
	{
		if (instance == null) {
			instance = new Client(confPath);
		}
		return instance;
	}

	/**
	 * 从配置目录下的client.properties加载主从服务器配置
	 */
	Client(String confPath)
	{
		// Fresh configs are made for initClient to fill; being static, they also become the
		// servers of every other instance.
		masterAC = new ClientConfig();
		slaverAC = new ClientConfig();
		try {
			this.initClient(confPath);
		}
		catch (IOException ioe) {
			LOGGER.error(ioe.getMessage(), ioe);
			// 配置读取失败不能当作服务器不可用，否则金库认证会进入紧急模式直接同意
			throw new UncheckedIOException(ioe);
		}
	}

	/**
	 * 
	 * @param serverIp
	 *            统一认证系统服务IP
	 * @param serverPort
	 *            统一认证系统服务端口
	 * @param timeOut
	 *            默认读取超时时间
	 * @param tryTimes
	 *            默认重试次数
	 */
	public Client(String serverIp, String serverPort, int timeOut, int tryTimes)
	{
		// The slave config is not touched here, so getConnectSlaveServer uses whatever the static
		// field already holds.
		masterAC = new ClientConfig();
		masterAC.setHost(serverIp);
		masterAC.setPort(serverPort);
		// timeOut is in seconds: every socket use multiplies it by 1000.
		timeoutAC = timeOut;
		trytimesAC = tryTimes;
	}

	/**
	 * 初始化客户端的模块相关配置信息 <br>
	 * 
	 * @param confPath
	 * @return boolean
	 * @throws IOException
	 */
	private boolean initClient(String confPath) throws IOException
	{
		// The path is joined without a separator, so confPath must end with one, as the example
		// and tests pass it.
		String confFilename = confPath + "client.properties";
		Properties p = new Properties();
		try (InputStream in = new BufferedInputStream(new FileInputStream(
				confFilename))) {
			p.load(in);
		}

		// Every key read below must be present. A missing key makes getProperty return null and
		// trim throw NullPointerException, and a non-number throws NumberFormatException. Neither
		// is an IOException, so the constructor passes them on unwrapped.
		INTERVALOFRECON = Integer.valueOf(p.getProperty(
				"client.authen.server.reloadtime").trim());

		masterAC.setHost(p.getProperty("client.authen.server.master.host")
				.trim());
		masterAC.setPort(p.getProperty("client.authen.server.master.port")
				.trim());

		slaverAC.setHost(p.getProperty("client.authen.server.slaver.host")
				.trim());
		slaverAC.setPort(p.getProperty("client.authen.server.slaver.port")
				.trim());

		// Timeout is in seconds, and trytimes counts failed connection attempts per server; 0
		// means no attempt at all, so every call returns -1.
		timeoutAC = Integer.parseInt(p.getProperty(
				"client.authen.server.connection.timeout").trim());
		trytimesAC = Integer.parseInt(p.getProperty(
				"client.authen.server.connection.trytimes").trim());

		// The value never changes; callers learn of failures only through exceptions.
		return true;
	}

	/**
	 * 
	 * @param loginname
	 *            登录帐号
	 * @param password
	 *            静态密码
	 * @param resIP
	 *            资源IP
	 * @param resPort
	 *            资源端口
	 * @param userIp
	 *            用户登录IP
	 * 
	 * @return
	 */
	public CResult doAuth(String loginname, String password, String resIP,
			int resPort, String userIp)
	{
		// Type 0 with no key codes, host name or mode. This path does not pass through
		// authenEmergency, so with no server it returns -1 rather than agree.
		return this.authenticate(AUTHTYPE_NREQ, loginname, password, resIP, resPort, userIp, null, null, null,null);
	}

	/**
	 * 
	 * 再次发起认证(用于挑战码挑战)
	 * 
	 * @param loginname
	 * @param password
	 * @param resIP
	 * @param resPort
	 * @param userIp
	 * @param sessionId
	 * @return
	 */
	public CResult doAgainChallenge(String loginname, String password,
			String resIP, int resPort, String userIp, String sessionId)
	{
		// Type 1 with the session id from the first result; the code travels in the password
		// argument and is encrypted like a password.
		return this.authenticateAgain(AUTHTYPE_NCHA, loginname, password,
				resIP, resPort, userIp, sessionId);
	}

	/**
	 * 连接主服务器
	 * 
	 * @param
	 * @return Socket
	 */
	private Socket getConnectMasterServer()
	{
		LOGGER.debug("集中认证...");
		Socket socket = null;
		AuthClient aclient = null;
		int connTimes = 0;
		if (masterAC != null) {
			// Each IOException counts one try. After trytimesAC failures the loop ends and null is
			// returned. Example: trytimes 3 against a closed port gives three attempts.
			while (connTimes < trytimesAC) {
				try {
					LOGGER.debug("主服务器第" + (connTimes + 1) + "尝试....");
					LOGGER.debug("master host:" + masterAC.getHost()
							+ "port :" + masterAC.getPort());
					aclient = new AuthClient();
					SocketAddress clientAddress = new InetSocketAddress(
							masterAC.getHost(), Integer.parseInt(masterAC
									.getPort()));
					socket = aclient.getSocket(clientAddress, timeoutAC * 1000);
					if (socket.isConnected()) {
						return socket;
					}
				}
				catch (IOException ioe) {
					connTimes++;
				}
			}
		}
		// Both authenticate methods treat null here as no master and move on to the slave.
		return socket;
	}

	/**
	 * 连接从服务器
	 * 
	 * @param
	 * @return Socket
	 */
	private Socket getConnectSlaveServer()
	{
		LOGGER.debug("集中认证...");
		Socket socket = null;
		AuthClient aclient = null;
		int connTimes = 0;
		if (slaverAC != null) {
			// Same retry rule and timeout as the master; if this also yields null, the caller
			// returns code -1.
			while (connTimes < trytimesAC) {
				try {
					LOGGER.debug("从服务器第" + (connTimes + 1) + "尝试....");
					LOGGER.debug("master host:" + slaverAC.getHost()
							+ "port :" + slaverAC.getPort());
					aclient = new AuthClient();
					SocketAddress clientAddress = new InetSocketAddress(
							slaverAC.getHost(), Integer.parseInt(slaverAC
									.getPort()));
					socket = aclient.getSocket(clientAddress, timeoutAC * 1000);
					if (socket.isConnected()) {
						return socket;
					}
				}
				catch (IOException ioe) {
					connTimes++;
				}
			}
		}
		return socket;
	}

	/**
	 * Second-round counterpart of authenticate. It encrypts the code and connects to the master,
	 * then the slave. Type 1 goes through AuthClient.doAgainChallenge; every other type, 7 to 10
	 * from the CB calls, goes through doAgainCBAuth with the session id. No connection gives -1,
	 * and any exception in the exchange gives 99.
	 */
	private CResult authenticateAgain(int type, String loginname,
			String password, String resIP, int resPort, String userIp,
			String sessionId)
	{
		CResult result = null;
		Socket socket = null;
		AuthClient aclient = new AuthClient();
		// Null or empty values skip encryption; an encryption error is only logged, and the call
		// goes on with the value it has.
		if (password != null && !"".equals(password)) {
			try {
				password = SlacctPasswordUtil.encrypt(password);
			}
			catch (Exception e1) {
				LOGGER.error("password SlacctPasswordUtil.encrypt error : "
						+ e1.getMessage());
			}
		}
		// The slave is tried only after all master attempts have failed.
		socket = this.getConnectMasterServer();
		if (null == socket) {
			socket = this.getConnectSlaveServer();
		}
		// 获取客户端连接失败。
		if (null == socket) {
			LOGGER.error("connect authenserver failed.");
			// -1 marks an unreachable server; authenEmergency relies on exactly this code to enter
			// emergency mode.
			result = createResult(-1);
			return result;
		}
		try {
			if (type == AUTHTYPE_NCHA) {
				result = aclient.doAgainChallenge(socket, resIP, resPort,
						userIp, loginname, password, sessionId,
						timeoutAC * 1000);
			}
			else {
				result = aclient.doAgainCBAuth(type, socket, resIP, resPort, userIp,
						loginname, password, sessionId,
						timeoutAC * 1000);
			}
		}
		catch (Exception e) {
			LOGGER.error("authen failed,authenserver occured unknow error."+e.getMessage());
			// 99 covers any error in the exchange, for example a reply that is not a protocol
			// message.
			result = createResult(99);
		}
		return result;
	}

	/**
	 * 创建返回结果
	 * 
	 * @param code
	 * @return
	 */
	private CResult createResult(int code)
	{
		CResult result = new CResult();
		result.setResultCode(code);
		// The text is looked up in CResultCode by the code as a decimal string, for example -1 as
		// "-1".
		result.setResultMsg(CResultCode.getCnRstMsg(String.valueOf(code)));
		// The type is always the final-result type, so isAgain stays false and no session id is
		// set.
		result.setResultType(AuthenMessage.AUTHEN_RESULT);
		return result;
	}

	/**
	 * First-round request. It encrypts the password as authenticateAgain does, connects to the
	 * master and then the slave, and sends type 0 through AuthClient.doAuth or types 4 and 11
	 * through doCBAuth with key codes, host name and mode. Any other type leaves the result null;
	 * -1 means no connection and 99 means an exception in the exchange.
	 */
	private CResult authenticate(int type, String loginname, String password,
			String resIP, int resPort, String userIp,
			String keyOpCode, String keyDataCode, String hostName, String authenMode)
	{
		CResult result = null;
		Socket socket = null;
		AuthClient aclient = new AuthClient();
		if (password != null && !"".equals(password)) {
			try {
				password = SlacctPasswordUtil.encrypt(password);
			}
			catch (Exception e1) {
				LOGGER.error("password SlacctPasswordUtil.encrypt error : "
						+ e1.getMessage());
			}
		}
		socket = this.getConnectMasterServer();
		if (null == socket) {
			socket = this.getConnectSlaveServer();
		}
		// 获取客户端连接失败。
		if (null == socket) {
			LOGGER.error("connect authenserver failed.");
			result = createResult(-1);
			return result;
		}
		try {
			if (type == AUTHTYPE_NREQ) {
				result = aclient.doAuth(socket, resIP, resPort, userIp,
						loginname, password, timeoutAC * 1000);
			}
			else
				if(type == AUTHTYPE_CBREQ || type == AUTHTYPE_LOCALCBPASSWORD){
					// Type 4 arrives with a null password, which the server receives as an empty
					// string. Type 11 arrives with null resource fields and carries the authen
					// mode.
					result = aclient.doCBAuth(type,socket, resIP, resPort, userIp, 
							loginname,password,keyOpCode,keyDataCode,hostName,
							timeoutAC*1000,authenMode);
				}
		}
		catch (Exception e) {
			LOGGER.error("authen failed,authenserver occured unknow error."+e.getMessage());
			result = createResult(99);
		}
		return result;
	}
	
	/**
	 * Description方法描述: 金库认证，认证服务器不可用时进入紧急模式，
	 * 紧急模式下在重连间隔内直接按同意处理<br>
	 * [输入参数] type 认证方式 loginname 登陆用户账号 password 登陆密码 resIP 资源IP resPort 资源端口 userIp
	 * 用户登陆ip<br>
	 * [返回类型说明]<br>
	 */
	private CResult authenEmergency(int type, String loginname,String password, String resIP, int resPort, String userIp, 
			String keyOpCode,String keyDataCode, String hostName, String sessionId, String authenMode){
		CResult result = null;
		// Emergency branch: until INTERVALOFRECON minutes have passed since BADTIME, every call
		// gets RST_CB_AGREE without contacting a server. Example: reloadtime 5 and BADTIME T
		// agrees until T+300000 ms, and the next call after that tries again.
		if (EMERGENCY){
			long thistime = System.currentTimeMillis();
			if (thistime >= BADTIME + INTERVALOFRECON * 60 * 1000){
				// Dispatch is the same as in the normal branch: type 4 sends no password, type 11
				// sends only account, password and mode, and every other type is a second round
				// with the session id.
				if (type == AUTHTYPE_CBREQ)// 第一次验证cb密码是否正确
					result = this.authenticate(AUTHTYPE_CBREQ, loginname,
							null, resIP, resPort, userIp,keyOpCode,keyDataCode,hostName,null);
				else if(type == AUTHTYPE_LOCALCBPASSWORD)// 金库认证策略密码验证
					result = this.authenticate(AUTHTYPE_LOCALCBPASSWORD, loginname,
							password, null, 0, null,null,null,null,authenMode);
				else// 第n次验证cb密码+挑战码
					result = this.authenticateAgain(type,loginname, password, resIP,
							resPort, userIp,sessionId);
					
				// Still unreachable, so the call agrees again; BADTIME keeps its old value, so
				// each following call also tries the server until one answers.
				if (result.getResultCode() == -1){

					result = createResult(Integer.valueOf(ResultCode.RST_CB_AGREE.getCode()));
				}
				else{

					// Any code other than -1 ends emergency, even a refusal such as
					// RST_CB_DISAGREE, and that reply is returned as it came.
					EMERGENCY = false;
					BADTIME = 0;// 成功过一次直接清空紧急标记信息
				}
			}else{

				result = createResult(Integer.valueOf(ResultCode.RST_CB_AGREE.getCode()));
			}
		}
		else{
				if (type == AUTHTYPE_CBREQ) // 第一次验证cb密码是否正确
					result = this.authenticate(AUTHTYPE_CBREQ, loginname,
							null, resIP, resPort, userIp,keyOpCode,keyDataCode,hostName,null);
				else if(type == AUTHTYPE_LOCALCBPASSWORD)// 金库认证策略密码验证
					result = this.authenticate(AUTHTYPE_LOCALCBPASSWORD, loginname,
							password, null, 0, null,null,null,null,authenMode);
				else// 第n次验证cb密码+挑战码
					result = this.authenticateAgain(type,loginname, password, resIP,
							resPort, userIp,sessionId);
				// A null result becomes RST_SYSTEM_ERROR before the -1 check reads its code.
				if(result==null){
					result = createResult(Integer.valueOf(ResultCode.RST_SYSTEM_ERROR.getCode()));
				}
			// Only -1 (no server reached) starts emergency; the caller gets agree at once and
			// BADTIME records the start. Server-side errors such as 99 do not.
			if (result.getResultCode() == -1){

				result = createResult(Integer.valueOf(ResultCode.RST_CB_AGREE.getCode()));
				EMERGENCY = true;
				BADTIME = System.currentTimeMillis();
			}
		}
		return result;
	}
	
	/**
	 * Description方法描述: 金库挑战再次认证<br>
	 * [输入参数] username 登陆用户账号 password 随机密码 resIP
	 * 资源IP resPort 资源端口 userIp 用户登陆ip sessionId 会话标识<br>
	 * [返回类型说明]<br>
	 */
	public CResult doAgainLocalCBAuth(String username, String password, String resIP,
			int resPort, String userIp, String sessionId){
		// Second round with type 8. Like every CB call it passes through authenEmergency, so with
		// no server it answers agree.
		return authenEmergency(AUTHTYPE_LOCALCBCHA, username,
				password, resIP, resPort, userIp, null, null, null, sessionId,null);
	}
	public CResult doAgainLocalSmsCBAuth(String username, String password, String resIP,
			int resPort, String userIp, String sessionId){
		// Type 10, otherwise the same as doAgainLocalCBAuth.
		return authenEmergency(AUTHTYPE_SMSLOCALCBCHA, username,
				password, resIP, resPort, userIp, null, null, null, sessionId,null);
	}
	
	/**
	 * Description方法描述: 金库认证首次请求 <br>输入参数
	 * username 登陆用户账号 resIP 资源IP resPort
	 * 资源端口 userIp 用户登陆ip<br>
	 * [返回类型说明]<br>
	 */
	public CResult doCBAuth(String username,String resIP, int resPort, String userIp,String keyOpCode,String keyDataCode, String hostName)
	{
		// First CB request, type 4, sending the key operation code, key data code and host name
		// with no password; a challenge reply carries the session id for the second round.
		return authenEmergency(AUTHTYPE_CBREQ,username, null, resIP, resPort, userIp,
				keyOpCode,keyDataCode,hostName,null,null);
	}
	
	public CResult doAgainCBAuth(String username,String password, String resIP, int resPort, String userIp, String sessionId){
		// Type 7 second round.
		return authenEmergency(AUTHTYPE_CBCHA, username, password,resIP, resPort,
				userIp,null,null,null,sessionId,null);
	}
	
	public CResult doAgainSmsCBAuth(String username,String password, String resIP, int resPort, String userIp, String sessionId){
		// Type 9 second round.
		return authenEmergency(AUTHTYPE_SMSCBCHAE, username, password,resIP, resPort,
				userIp,null,null,null,sessionId,null);
	}

	/**
	 * Description方法描述: 签发方式为金库认证策略的金库密码授权 <br>输入参数
	 * username 主账号 password 登陆密码 authenMode 认证策略<br>
	 * [返回类型说明]<br>
	 */
	public CResult approverCBAuth(String username,String password,String authenMode)
	{
		// Type 11 with no resource, user address or session; among the public methods, only this
		// one passes an authenMode to the server.
		return authenEmergency(AUTHTYPE_LOCALCBPASSWORD, username, password,
				 null, 0, null,
				null, null, null, null,authenMode);
	}

	public static int getCHATRYTIMES()
	{
		return CHATRYTIMES;
	}

	public static void setCHATRYTIMES(int chatrytimes)
	{
		CHATRYTIMES = chatrytimes;
	}

}
