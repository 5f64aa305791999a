/*
 * Serves two unrelated roles. A singleton default uncaught-exception handler prints the stack
 * trace and then hands off to whichever handler was installed before it. The static dealException
 * maps a caught exception to a code and label string. dealException compares exact runtime
 * classes, so a subclass does not match its parent's branch and can fall through to the message
 * tests or to the unknown code. Each ERR_ constant pairs a numeric code with a label.
 */
package com.lansatro.base.util;

import android.content.Context;
import android.database.sqlite.SQLiteDiskIOException;
import android.database.sqlite.SQLiteException;

import java.io.EOFException;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.ConnectException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

import org.xml.sax.SAXParseException;

/**
 * 异常捕获
 */
public class HsitException extends Exception implements Thread.UncaughtExceptionHandler {

	private static final long serialVersionUID = -3016130710112071202L;

	/**
	 * The single handler created by getInstance.
	 */
	private static HsitException mException;

	/** 系统默认的未捕获异常处理器 */
	private Thread.UncaughtExceptionHandler mDefaultHandler;

	/**
	 * 未捕获异常
	 */
	public static final String ERR_TYPE_UNKNOWN = "未捕获异常";
	/**
	 * Codes are not in numeric order. SocketException and EOFException both report 10012.
	 */
	public static final int ERR_CODE_UNKNOWN = 10001;
	/**
	 * 空指针异常
	 */
	public static final String ERR_TYPE_NULL_POINT = "空指针异常";
	public static final int ERR_CODE_NULL_POINT = 10002 ;
	/**
	 * 文件不存在
	 */
	public static final String ERR_TYPE_FILE_NOT_FOUND = "文件不存在";
	public static final int ERR_CODE_FILE_NOT_FOUND = 10003 ;
	/**
	 * 与服务器连接中断
	 */
	public static final String ERR_TYPE_SOCKET_ECONNRESET = "与服务器连接中断";
	public static final int ERR_CODE_SOCKET_ECONNRESET = 10012 ;
	/**
	 * 非法状态异常
	 */
	public static final String ERR_TYPE_ILLEGAL_STATE = "非法状态异常";
	public static final int ERR_CODE_ILLEGAL_STATE = 10006 ;
	/**
	 * 网络数据读取超时异常
	 */
	public static final String ERR_TYPE_SOCKET_TIMEOUT = "网络数据读取超时";
	public static final int ERR_CODE_SOCKET_TIMEOUT = 10005 ;
	/**
	 * 网络连接发生异常
	 */
	public static final String ERR_TYPE_CONNECT = "网络连接发生异常";
	public static final int ERR_CODE_CONNECT = 10007 ;
	/**
	 * XML数据解析失败
	 */
	public static final String ERR_TYPE_ORG_XML_SAX_SAXPARSE = "XML数据解析失败";
	public static final int ERR_CODE_ORG_XML_SAX_SAXPARSE = 10008 ;
	/**
	 * 文件操作失败
	 */
	public static final String ERR_TYPE_IO = "文件操作失败";
	public static final int ERR_CODE_IO = 10010 ;
	/**
	 * 域名解析失败
	 */
	public static final String ERR_TYPE_UNKNOWN_HOST = "域名解析失败";
	public static final int ERR_CODE_UNKNOWN_HOST = 10004 ;
	/**
	 * SQLite异常
	 */
	public static final String ERR_TYPE_ANDROID_DATABASE_SQLITE = "SQLite异常";
	public static final int ERR_CODE_ANDROID_DATABASE_SQLITE = 10009 ;
	/**
	 * 数组越界异常
	 */
	public static final String ERR_TYPE_INDEX_OUT_OF_BOUNDS = "数组越界异常";
	public static final int ERR_CODE_INDEX_OUT_OF_BOUNDS = 10011 ;
	/**
	 * 数据流已关闭
	 */
	public static final String ERR_TYPE_IO_EOF = "数据流已关闭";
	public static final int ERR_CODE_IO_EOF = 10013 ;
	
	/**
	 * 数据库读取失败
	 */
	public static final String ERR_TYPE_SQLITE_DISK_IO = "数据库读取失败";
	public static final int ERR_CODE_SQLITE_DISK_IO = 10014 ;
	
	/**
	 * 数据库列名错误异常
	 */
	public static final String ERR_TYPE_SQLITE_NO_SUCH_COLUMN = "数据库列名错误";
	public static final int ERR_CODE_SQLITE_NO_SUCH_COLUMN = 10015 ;
	
	/**
	 * 数据库表名错误异常
	 */
	public static final String ERR_TYPE_SQLITE_NO_SUCH_TABLE = "数据库表名错误";
	public static final int ERR_CODE_SQLITE_NO_SUCH_TABLE = 10016 ;
	
	/**
	 * Synchronized, so concurrent first calls still create only one instance.
	 */
	public static synchronized HsitException getInstance() {
		if (mException == null) {
			mException = new HsitException();
		}
		return mException;
	}

	private HsitException() {

	}

	/**
	 * This replaces the default handler for all threads. The previous handler is kept, so an
	 * uncaught exception is printed and then handed on to it.
	 */
	public void init(Context context) {
		// Without this guard a second init would record this object as the previous handler, and
		// uncaughtException would then call itself without end.
		if (Thread.getDefaultUncaughtExceptionHandler() != this) {
			mDefaultHandler = Thread.getDefaultUncaughtExceptionHandler();
		}
		Thread.setDefaultUncaughtExceptionHandler(this);
	}

	@Override
	public void uncaughtException(Thread thread, Throwable throwable) {
		// 打印异常信息
		throwable.printStackTrace();
		// 交由系统默认处理器结束程序
		if (mDefaultHandler != null) {
			// With no previous handler, the exception is only printed.
			mDefaultHandler.uncaughtException(thread, throwable);
		}
	}

	/**
	 * 处理异常信息，返回错误代码与错误信息
	 * 
	 * @param exception
	 * @return String
	 */
	public static String dealException(Exception exception) {

		// Returns text such as "异常代码：10002, 错误信息：空指针异常" for a NullPointerException. The exception
		// is printed either way.
		int errCode;
		String errType;

		// 未捕获异常
		errCode = ERR_CODE_UNKNOWN;
		// These defaults stand when no branch below matches.
		errType = ERR_TYPE_UNKNOWN;

		// 空指针异常
		if (exception.getClass().equals(NullPointerException.class)) {

			errCode = ERR_CODE_NULL_POINT;
			errType = ERR_TYPE_NULL_POINT;

		}
		// 文件未找到异常
		else if (exception.getClass().equals(FileNotFoundException.class)) {

			errCode = ERR_CODE_FILE_NOT_FOUND;
			errType = ERR_TYPE_FILE_NOT_FOUND;

		}
		// 域名解析异常
		else if (exception.getClass().equals(UnknownHostException.class)) {

			errCode = ERR_CODE_UNKNOWN_HOST;
			errType = ERR_TYPE_UNKNOWN_HOST;

		}
		// 读取超时异常
		else if (exception.getClass().equals(SocketTimeoutException.class)) {

			errCode = ERR_CODE_SOCKET_TIMEOUT;
			errType = ERR_TYPE_SOCKET_TIMEOUT;

		}
		// 非法状态异常
		else if (exception.getClass().equals(IllegalStateException.class)) {

			errCode = ERR_CODE_ILLEGAL_STATE;
			errType = ERR_TYPE_ILLEGAL_STATE;

		}
		// 连接无效异常
		else if (exception.getClass().equals(ConnectException.class)) {

			// ConnectException subclasses SocketException, but exact matching sends it here and
			// not to the SocketException branch.
			errCode = ERR_CODE_CONNECT;
			errType = ERR_TYPE_CONNECT;

		}
		// XML解析发生异常
		else if (exception.getClass().equals(SAXParseException.class)) {

			errCode = ERR_CODE_ORG_XML_SAX_SAXPARSE;
			errType = ERR_TYPE_ORG_XML_SAX_SAXPARSE;

		}
		// 文件操作失败
		else if (exception.getClass().equals(IOException.class)) {

			errCode = ERR_CODE_IO;
			errType = ERR_TYPE_IO;

		}
		// 数组越界异常
		else if (exception.getClass().equals(IndexOutOfBoundsException.class)) {

			errCode = ERR_CODE_INDEX_OUT_OF_BOUNDS;
			errType = ERR_TYPE_INDEX_OUT_OF_BOUNDS;

		}
		// 与服务器连接中断
		else if (exception.getClass().equals(SocketException.class)) {

			errCode = ERR_CODE_SOCKET_ECONNRESET;
			errType = ERR_TYPE_SOCKET_ECONNRESET;

		}
		// 与服务器连接中断
		else if (exception.getClass().equals(EOFException.class)) {

			// EOFException is reported with the same code and label as a socket reset.
			errCode = ERR_CODE_SOCKET_ECONNRESET;
			errType = ERR_TYPE_SOCKET_ECONNRESET;

		}
		// 数据库读取失败
		else if (exception.getClass().equals(SQLiteDiskIOException.class)) {

			errCode = ERR_CODE_SQLITE_DISK_IO;
			errType = ERR_TYPE_SQLITE_DISK_IO;

		}
		// 数据库列名错误
		else if (exception.getMessage() != null && exception.getMessage().contains("no such column")) {

			errCode = ERR_CODE_SQLITE_NO_SUCH_COLUMN;
			errType = ERR_TYPE_SQLITE_NO_SUCH_COLUMN;

		}
		// 数据库表名错误
		else if (exception.getMessage() != null && exception.getMessage().contains("no such table")) {

			errCode = ERR_CODE_SQLITE_NO_SUCH_TABLE;
			errType = ERR_TYPE_SQLITE_NO_SUCH_TABLE;

		}
		// SQLite异常
		else if (exception.getClass().equals(SQLiteException.class)) {

			// A plain SQLiteException reaches 10009 only when its message has neither phrase; "no
			// such table: t" gives 10016 instead.
			errCode = ERR_CODE_ANDROID_DATABASE_SQLITE;
			errType = ERR_TYPE_ANDROID_DATABASE_SQLITE;

		}
		
		// 打印错误信息
		exception.printStackTrace();

		// 返回错误消息
		return "异常代码：" + errCode + ", 错误信息：" + errType;
	}
}
