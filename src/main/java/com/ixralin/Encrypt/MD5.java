/*
 * Computes MD5 digests of files, strings and byte slices and returns them either as raw 16-byte
 * arrays or as 32-character uppercase hex strings. Every overload builds its own MessageDigest,
 * feeds one to three inputs in order and converts the result through bufferToHex and
 * appendHexPair. Failures are swallowed: depending on the overload, the caller gets null or ""
 * instead of an exception.
 */
package com.ixralin.Encrypt;

import com.ixralin.Charset.CharTools;

import java.io.File;
import java.io.FileInputStream;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.security.MessageDigest;

public class MD5 {
	/**
	 * Uppercase digits, so every hex result is uppercase.
	 */
	protected static char hexDigits[] = { '0', '1', '2', '3', '4', '5', '6',
			'7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F' };

	public static String getFileMD5String(File file) {
		try {
			MessageDigest messagedigest = MessageDigest.getInstance("MD5");
			messagedigest.reset();
			FileInputStream in = new FileInputStream(file);
			FileChannel ch = in.getChannel();
			// Maps the whole file read-only instead of streaming it; any exception, including a
			// missing file, ends in the null return below.
			MappedByteBuffer byteBuffer = ch.map(FileChannel.MapMode.READ_ONLY,
					0, file.length());
			messagedigest.update(byteBuffer);

			String md5Str = bufferToHex(messagedigest.digest());
			byteBuffer.flip();

			ch.close();
			in.close();
			return md5Str;
		} catch (Exception exception) {

		}

		return null;
	}

	public static String MD5File(String filelocation) {
		try {
			File f = new File(filelocation);
			if (!f.isFile()) {
				return null;
			}
			MessageDigest digest = null;
			FileInputStream in = null;
			byte buffer[] = new byte[2048];
			int len = 0;
			// 采用信息摘要算法，输入流为文件所产生的流
			in = new FileInputStream(filelocation);
			digest = MessageDigest.getInstance("MD5");
			// 每次读入一定量的数据，更新信息摘要对象
			len = in.read(buffer);
			// Records whether the first read got no data; an empty file returns null rather than
			// the digest of zero bytes.
			boolean fileIsNull = len <= 0;
			while (len > 0) {
				digest.update(buffer, 0, len);
				len = in.read(buffer);
			}
			in.close();
			// 完成哈希计算，得到result
			if(fileIsNull){
				return null;
			}
			return bufferToHex(digest.digest());
		} catch (Exception e) {
			return null;
		}
	}

	public static String getMD5String(String s) {
		// Uses the platform default charset, so the same text can hash differently on platforms
		// with other defaults.
		return getMD5String(s.getBytes());
	}
	/**
	 * 返回加密后的密码
	 * @param sUser 用户名
	 * @param sPass 用户密码
	 * @return 加密后的密码
	 */
	public static String getEncPassWord( String sUser, String sPass) {
		try {
			// Hashes "user:pass" followed by a fixed literal suffix, encoded as UTF-8.
			String sSrc = new StringBuilder(String.valueOf(sUser)).append(":").append(sPass).append("PASSWORD_SALT").toString();
			byte[] src = sSrc.getBytes("utf-8");
			byte[] md51 = getMD5Byte(src, 0, src.length);
			// The second digest covers only bytes 8 to 15 of the first 16-byte digest.
			byte[] md52 = getMD5Byte(md51, 8, 8);

			CharTools.Memcpy(md51, md52, 8, 8, 8);
			return CharTools.md5BytesToString(md51);
		} catch (Exception e) {
			return "";
		}
	}

	public static String getMD5String(String s, String sKey) {
		return getMD5String(s.getBytes(), sKey.getBytes());
	}

	public static String getMD5String(String sSrc, String sKey1, String sKey2) {
		if(sSrc == null)
			return null;
		byte[] data1 = sSrc.getBytes();
		// Empty keys become null and are then skipped by the nine-argument overload; a null key
		// string throws, because length() is called on it.
		byte[] data2 = sKey1.length() == 0?null:sKey1.getBytes();
		byte[] data3 = sKey2.length() == 0? null:sKey2.getBytes();
		
		return getMD5String(data1, 0, data1.length, data2, 0, data2 == null ? 0 : data2.length, 
							data3, 0, data3 == null ? 0 : data3.length);
	}

	
	public static String getMD5String(String sData, byte[] data2,int offset,int nLen, String sKey2) {
		byte[] data1 = sData.getBytes();
		byte[] data3 = sKey2.getBytes();

		// Hashes, in order, the bytes of sData, the slice of data2, then the bytes of sKey2.
		return getMD5String(data1, 0, data1.length, data2, offset,nLen, data3, 0, data3.length);
	}
	
	public static byte[] getMM5Byte(String sSrc) {
		byte[] bytes = sSrc.getBytes();
		MessageDigest messagedigest;
		try {
			messagedigest = MessageDigest.getInstance("MD5");
			messagedigest.reset();
			messagedigest.update(bytes);
			// Returns the raw 16-byte digest, or null if MD5 is unavailable.
			return messagedigest.digest();//完成哈希计算，获得密文    
		} catch (Exception e) {
			return null;
		}
	}
	
	public static String getMD5String(byte[] bytes) {
		try {
			MessageDigest messagedigest = MessageDigest.getInstance("MD5");
			messagedigest.reset();
			messagedigest.update(bytes);
			return bufferToHex(messagedigest.digest());
		} catch (Exception e) {
			return "";
		}
	}

	public static String getMD5String(byte[] bytes1, byte[] bytes2) {
		try {
			MessageDigest messagedigest = MessageDigest.getInstance("MD5");
			messagedigest.reset();
			messagedigest.update(bytes1);
			if (bytes2 != null)
				messagedigest.update(bytes2);
			return bufferToHex(messagedigest.digest());
		} catch (Exception e) {
			return "";
		}
	}
	
	public static byte[] getMd5Char(byte[] bytes1, int offset1,int len1,
									byte[] bytes2, int offset2, int len2,
									byte[] bytes3, int offset3, int len3) {
		try {
			MessageDigest messagedigest = MessageDigest.getInstance("MD5");
			messagedigest.reset();
			messagedigest.update(bytes1,offset1,len1);
			// The second slice is skipped when it is null or its length is not positive; the third
			// is skipped only when it is null.
			if (bytes2 != null && len2 > 0)
				messagedigest.update(bytes2, offset2, len2);
			if (bytes3 != null )
				messagedigest.update(bytes3, offset3, len3);
			return messagedigest.digest();
		} catch (Exception e) {
			return null;
		}
	}
	/**
	 * Same input order and skipping rules as getMd5Char, but returns hex text and "" on failure.
	 */
	public static String getMD5String(byte[] bytes1, int offset1,int len1,
										byte[] bytes2, int offset2, int len2,
										byte[] bytes3, int offset3, int len3) {
		try {
			MessageDigest messagedigest = MessageDigest.getInstance("MD5");
			messagedigest.reset();
			messagedigest.update(bytes1,offset1,len1);
			if (bytes2 != null && len2 > 0)
				messagedigest.update(bytes2, offset2, len2);
			if (bytes3 != null )
				messagedigest.update(bytes3, offset3, len3);
			return bufferToHex(messagedigest.digest());
		} catch (Exception e) {
			return "";
		}
	}

	public static String getMD5String(byte[] bytes, int offset, int nLen,String sSignKey) {
		try {
			MessageDigest messagedigest = MessageDigest.getInstance("MD5");
			messagedigest.reset();
			// The slice is hashed first and the key bytes after it, so swapping the order changes
			// the result.
			messagedigest.update(bytes, offset, nLen);
			byte[] key = sSignKey.getBytes();
			if (key != null)
				messagedigest.update(key);
			return bufferToHex(messagedigest.digest());
		} catch (Exception e) {
			return "";
		}
	}

	public static byte[] getMD5Byte(byte[] bytes, int offset, int len) {
		try {
			MessageDigest messagedigest = MessageDigest.getInstance("MD5");
			messagedigest.reset();
			messagedigest.update(bytes, offset, len);
			return messagedigest.digest();
		} catch (Exception e) {
			return null;
		}
	}

	private static String bufferToHex(byte bytes[]) {
		return bufferToHex(bytes, 0, bytes.length);
	}

	private static String bufferToHex(byte bytes[], int m, int n) {
		// Each byte becomes two characters, so a 16-byte digest gives 32 characters.
		StringBuffer stringbuffer = new StringBuffer(2 * n);
		int k = m + n;
		for (int l = m; l < k; l++) {
			appendHexPair(bytes[l], stringbuffer);
		}
		return stringbuffer.toString();
	}

	private static void appendHexPair(byte bt, StringBuffer stringbuffer) {
		// Masking before the shift keeps the index between 0 and 15 for negative bytes; for 0xA7
		// (-89), 0xA0 >> 4 = 10 gives 'A' and 0x7 gives '7'.
		char c0 = hexDigits[(bt & 0xf0) >> 4];// 取字节中高 4 位的数字转换

		char c1 = hexDigits[bt & 0xf];// 取字节中低 4 位的数字转换
		stringbuffer.append(c0);
		stringbuffer.append(c1);
	}
	
	/**
	 * 检测密码是否正确
	 * @param password 需要检测的密码
	 * @param md5PwdStr 原密码的MD5编码
	 * */
	public static boolean checkPassword(String password, String md5PwdStr) {  
		
		String s = getMD5String(password);  
		
		// The comparison is case-sensitive against uppercase hex, so a stored lowercase hash never
		// matches.
		return s.equals(md5PwdStr);  
	}  
}
