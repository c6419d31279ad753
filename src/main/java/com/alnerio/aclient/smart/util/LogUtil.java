package com.alnerio.aclient.smart.util;

import android.util.Log;

import com.alnerio.aclient.smart.common.Constants;
import com.alnerio.aclient.smart.common.SuperConfig;
import com.alnerio.aclient.smart.main.MaintainMgr;

import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Date;

/**
 * 此类为日志调试工具类，该类提供相同的日志输出方法，输出方法分两种，一种不带 Throwable 参数，
 * 一种带Throwable参数，这种主要用于抛出异常后，记录异常日志信息；<br>
 * 通过 {@link Constants#DEBUG_MODE} 变量区分开发环境中的DEBUG_MODE模式和发布环境下的非DEBUG_MODE模式；
 * 当处于DEBUG_MODE模式时，此log类将日志输出到LogCat并保存到文件；非DEBUG_MODE模式时，
 * 仅在开启保存Pull日志时保存tag为"Pull"的日志到文件。
 */
public class LogUtil 
{
	/**
	 * Read once when the class loads; if it is null, Pull logs are never saved.
	 */
	public static SuperConfig superConfig=MaintainMgr.getSuperConfig();
	
	public static boolean isSavePullLog(String tag){
		return superConfig!=null&&superConfig.getUserOptions().isSupportSavePullLog()&&"Pull".equals(tag);
	}
	/**
	* 在开发环境下的调试模式中，以warn等级输出调试信息(Log.w)。
	* 发布环境下的非调试模式中，不输出调试信息。
	* @param tag
	* @param msg
	*/
	public static void w( String tag, String msg) 
	{
		// In debug mode every call goes to LogCat and to the file. Otherwise only the tag "Pull"
		// is written, to the file only and never to LogCat, and only when the user option is on.
		if (Constants.DEBUG_MODE)
		{
			Log.w(tag, msg);// 用当前的路径保存日志文件
			saveLogFile(tag,msg);
		}else if(isSavePullLog(tag)){
			saveLogFile(tag,msg);
		}
	}
	/**
	 * 在开发环境下的调试模式中，以warn等级输出调试信息(Log.w)。
	 * 发布环境下的非调试模式中，不输出调试信息。
	 * @param tag
	 * @param msg
	 * @param tr
	 */
	public static void w(String tag, String msg, Throwable tr) 
	{
		if (Constants.DEBUG_MODE)
		{
			Log.w(tag, msg, tr);// 用当前的路径保存日志文件
			// The Throwable goes only to LogCat; the file gets only the message.
			saveLogFile(tag,msg);
		}else if(isSavePullLog(tag)){
			saveLogFile(tag,msg);
		}
	}
	
	/**
	 * 在开发环境下的调试模式中，以info等级输出调试信息(Log.i)。 发布环境下的非调试模式中，不输出调试信息。
	 * 
	 * @param tag
	 * @param msg
	 */
	public static void i(String tag, String msg) 
	{
		if (Constants.DEBUG_MODE)
		{
			Log.i(tag, msg);// 用当前的路径保存日志文件
			saveLogFile(tag,msg);
		}else if(isSavePullLog(tag)){
			saveLogFile(tag,msg);
		}
	}
	/**
	 * 在开发环境下的调试模式中，以info等级输出调试信息(Log.i)。 发布环境下的非调试模式中，不输出调试信息。
	 * @param tag
	 * @param msg
	 * @param tr
	 */
	public static void i(String tag, String msg, Throwable tr) 
	{
		if (Constants.DEBUG_MODE)
		{
			Log.i(tag, msg, tr);// 用当前的路径保存日志文件
			saveLogFile(tag,msg);
		}else if(isSavePullLog(tag)){
			saveLogFile(tag,msg);
		}
	}
	
	/**
	 * 在开发环境下的调试模式中，以debug等级输出调试信息(Log.d)。
	 * 发布环境下的非调试模式中，不输出调试信息。
	 * @param tag
	 * @param msg
	 */
	public static void d(String tag, String msg)
	{
		if (Constants.DEBUG_MODE)
		{
			Log.d(tag, msg);// 用当前的路径保存日志文件
			saveLogFile(tag,msg);
		}else if(isSavePullLog(tag)){
			saveLogFile(tag,msg);
		}
	}
	
	/**
	 * 在开发环境下的调试模式中，以debug等级输出调试信息(Log.d)。
	 * 发布环境下的非调试模式中，不输出调试信息。
	 * @param tag
	 * @param msg
	 * @param tr
	 */
	public static void d(String tag, String msg, Throwable tr)
	{
		if (Constants.DEBUG_MODE)
		{
			Log.d(tag, msg, tr);// 用当前的路径保存日志文件
			saveLogFile(tag,msg);
		}else if(isSavePullLog(tag)){
			saveLogFile(tag,msg);
		}
	}
	
	/**
	 * 在开发环境下的调试模式中，以error等级输出调试信息(Log.e)。
	 * 发布环境下的非调试模式中，不输出调试信息。
	 * @param tag
	 * @param msg
	 */
	public static void e(String tag, String msg)
	{
		if (Constants.DEBUG_MODE)
		{
			Log.e(tag, msg);// 用当前的路径保存日志文件
			saveLogFile(tag,msg);
		}else if(isSavePullLog(tag)){
			saveLogFile(tag,msg);
		}
	}
	
	/**
	 * 在开发环境下的调试模式中，以error等级输出调试信息(Log.e)。
	 * 发布环境下的非调试模式中，不输出调试信息。
	 * @param tag
	 * @param msg
	 * @param tr
	 */
	public static void e(String tag, String msg, Throwable tr)
	{
		if (Constants.DEBUG_MODE)
		{
			Log.e(tag, msg, tr);// 用当前的路径保存日志文件
			saveLogFile(tag,msg);
		}else if(isSavePullLog(tag)){
			saveLogFile(tag,msg);
		}
	}
	
	/**
	 * 在开发环境下的调试模式中，以verbose等级输出调试信息(Log.v)。
	 * 发布环境下的非调试模式中，不输出调试信息。
	 * @param tag
	 * @param msg
	 */
	public static void v( String tag, String msg) 
	{
		if (Constants.DEBUG_MODE)
		{
			Log.v(tag, msg);// 用当前的路径保存日志文件
			saveLogFile(tag,msg);
		}else if(isSavePullLog(tag)){
			saveLogFile(tag,msg);
		}
	}
	/**
	* 在开发环境下的调试模式中，以verbose等级输出调试信息(Log.v)。
	* 发布环境下的非调试模式中，不输出调试信息。
	* @param tag
	* @param msg
	* @param tr
	*/
	public static void v(String tag, String msg, Throwable tr) 
	{
		if (Constants.DEBUG_MODE)
		{
			Log.v(tag, msg, tr);// 用当前的路径保存日志文件
			saveLogFile(tag,msg);
		}else if(isSavePullLog(tag)){
			saveLogFile(tag,msg);
		}
	}
	/**
	 * 保存日志信息到文件
	 */
	private static void saveLogFile(String name,String content)
	{
		// Without an SD card nothing is written and no error is reported.
		if(FunctionUtil.isSDCardExist()){
			try
			{
				// One file per tag, appended to; for example, tag "Pull" writes to
				// FULL_APP_PATH/Pull.log.
				String file=Constants.FULL_APP_PATH + "/" + name +".log";
				FileWriter fw = new FileWriter(file,true);            // 写日志
				try
				{
					// 日志时间
			        fw.write(FunctionUtil.getTimeString(new Date()) + "-");
					fw.write(content);
					fw.write("\n");
					fw.flush();
				} finally
				{
					fw.close();
				}
				// 写日志完成
			}catch (FileNotFoundException e)
			{
				// I/O failures are only printed, so a logging call never throws to its caller.
				e.printStackTrace();
			} catch (IOException e)
			{
				e.printStackTrace();
			} 
		}
	}
}
