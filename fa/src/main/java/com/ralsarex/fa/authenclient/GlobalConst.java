package com.ralsarex.fa.authenclient;

/**
 * 全局常用参数定义<br>
 * <br>
 */

public class GlobalConst
{
	/** 缓冲区大小 */
	public static final int		BUFFER_SIZE				= 1024;

}
