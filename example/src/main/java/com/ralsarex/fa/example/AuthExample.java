/*
 * Runs one login against the servers named in client.properties under the directory in args[0],
 * using account args[1] and password args[2], and prints the result. When the reply asks for a
 * second round, it reads a code from standard input and sends it back with the session id from the
 * first result.
 */
package com.ralsarex.fa.example;

import com.ralsarex.fa.authenclient.CResult;
import com.ralsarex.fa.authenclient.Client;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

/**
 * 示例：用Client做静态密码认证，需要短信验证码时从标准输入读取后再次认证。<br>
 * 参数：配置目录(以/结尾，含client.properties) 用户名 密码
 */
public class AuthExample
{
	public static void main(String[] args) throws IOException
	{
		Client client = Client.getInstance(args[0]);
		CResult result = client.doAuth(args[1], args[2], "127.0.0.1", 0, "127.0.0.1");
		print(result);
		if (result.isAgain()) {
			System.out.print("SMS code: ");
			String code = new BufferedReader(new InputStreamReader(System.in)).readLine();
			// The same account name goes again, and the session id ties the typed code to the
			// first attempt.
			print(client.doAgainChallenge(args[1], code, "127.0.0.1", 0, "127.0.0.1", result.getSessionId()));
		}
	}

	private static void print(CResult result)
	{
		System.out.println("code: " + result.getResultCode() + ", message: " + result.getResultMsg()
				+ ", type: " + result.getResultType());
	}
}
