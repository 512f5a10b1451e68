/*
 * Groups static file helpers used under the app's internal files directory. They recursively
 * delete or measure directory trees, copy streams into files or strings, and format byte counts.
 * Three getters create static_html and its app_page and local_app_page subfolders on first use.
 * getPage finds a cached page folder by reading the URL from each folder's ver.ini, sortFilesList
 * orders files by the trailing number in their names, and Gson turns JSON files or strings into
 * objects, giving null on failure.
 */
package com.velvalix.frame.diandu.utils;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class PRFileUtil {
	private static final String TAG = "PRFileUtil";
	
	public final static String APP_PAGE = "app_page";
	final static String LOCAL_APP_PAGE = "local_app_page";
	final static String APP_CACHE = "app_cache";
    final static String STATIC_HTML_DIR = "static_html";

	
	/**
	 * Encodes content in the given charset, then writes the bytes through inputStreamToFile,
	 * replacing any current file contents.
	 */
	public static void StringToFile(String content, File outFile, String encoding)
			throws IOException {
		InputStream in = new ByteArrayInputStream(content.getBytes(encoding));
		inputStreamToFile(in, outFile);
		in.close();
	}

	/**
	 * Deletes depth first and stops at the first child that fails, returning false and leaving the
	 * rest in place. It is also called on plain files, which skip straight to delete.
	 */
	public static boolean deleteDir(File dir) {
		if (dir.isDirectory()) {
			String[] children = dir.list();
			if (children != null) {
				for (int i = 0; i < children.length; i++) {
					boolean success = deleteDir(new File(dir, children[i]));
					if (!success) {
						return false;
					}
				}
			}
		}

		return dir.delete();
	}

    /**
     * Unlike deleteDir, failed deletes are ignored and nothing is returned; a null, missing or
     * non-directory argument does nothing.
     */
    public static void deleteDirWihtFile(File dir) {
        if (dir == null || !dir.exists() || !dir.isDirectory())
            return;
        for (File file : dir.listFiles()) {
                if (file.isFile())
                        file.delete(); // 删除所有文件
                else if (file.isDirectory())
                        deleteDirWihtFile(file); // 递规的方式删除文件夹
        }
        dir.delete();// 删除目录本身
}

/**
 * Percent-encodes for URLs. Spaces become %20, characters from 1 to 0x7e stay as they are
 * (including / ? &), and every other char becomes its UTF-8 bytes as uppercase %XX. Empty or null
 * input gives "".
 */
public static String encodeString(String input) {
    if (TextUtils.isEmpty(input)) {
        return "";
    }
    StringBuilder sb = new StringBuilder();
    for (int i = 0; i < input.length(); i++) {
        char c = input.charAt(i);
        switch (c) {
            case ' ':
                sb.append("%20");
                break;

            default:
                if (c > 0 && c <= 0x7e) {
                    sb.append(c);
                } else {
                    byte[] bytes = new byte[0];
                    try {
                        bytes = Character.toString(c).getBytes("UTF-8");
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    for (byte b : bytes) {
                        // Java bytes are signed, so 256 is added to negatives. For 'é' the UTF-8
                        // bytes are 0xC3 and 0xA9, read as -61 and -87, which become 195 and 169,
                        // giving "%C3%A9".
                        int value = b;
                        if (value < 0) {
                            value += 256;
                        }
                        sb.append("%");
                        sb.append(Integer.toHexString(value).toUpperCase());
                    }
                }
        }

    }
    return sb.toString();
}

	public static String fileToString(File file, String encoding)
			throws IOException {
		InputStream in = new FileInputStream(file);
		try {
			return inputStreamToString(in, encoding);
		} finally {
			in.close();
		}
	}

	/**
	 * Uses powers of 1000, not 1024, with two decimals. For example, 999 gives "999B", 1500 gives
	 * 1.5 and then "1.50K", and 2500000 gives "2.50M".
	 */
	public static String formatLengthString(long size) {
		DecimalFormat df = new DecimalFormat(".00");

		float sizeFloat = size;
		if (sizeFloat < 1000) {
			return size + "B";
		} else if (sizeFloat < 1000 * 1000) {
			sizeFloat /= 1000;
			return df.format(sizeFloat) + "K";
		} else if (sizeFloat < 1000 * 1000 * 1000) {
			sizeFloat /= 1000 * 1000;
			return df.format(sizeFloat) + "M";
		} else {
			sizeFloat /= 1000 * 1000 * 1000;
			return df.format(sizeFloat) + "G";
		}
	}

	/**
	 * Sums file lengths through all subfolders. A null argument, a plain file, or a folder that
	 * cannot be listed counts as 0.
	 */
	public static long getDirSize(final File dir) {
		if (dir == null) {
			return 0;
		}
		if (!dir.isDirectory()) {
			return 0;
		}
		long dirSize = 0;
		File[] files = dir.listFiles();
		if (files != null) {
			for (File file : files) {
				if (file.isFile()) {
					dirSize += file.length();
				} else if (file.isDirectory()) {
					dirSize += getDirSize(file); // 递归调用继续统计
				}
			}
		}
		return dirSize;
	}

	/**
	 * A failed mkdirs is only logged; the File is returned anyway and may not exist.
	 */
	public static File getLocalAppPageDir(Context context) {
		File localAppPageDir = new File(getStaticHtmlDir(context), LOCAL_APP_PAGE);
		if (!localAppPageDir.exists()) {
            if(!localAppPageDir.mkdirs()) {
                Log.e(TAG, "can't create dir: "+localAppPageDir.getAbsolutePath());
            }
		}
		return localAppPageDir;
	}

	/**
	 * Returns the name of the first subfolder whose ver.ini has a SYSTEM URL whose first value
	 * equals url. An https url also matches its http form. Any exception, such as an unlistable
	 * folder or an empty value list, is caught and gives null.
	 */
	public static String getPage(File getPageDir, String url) {
		if (TextUtils.isEmpty(url)) {
			return null;
		}
        String httpUrl = "";
        if(url.startsWith("https")){
             httpUrl = url.replaceFirst("https","http");
        }
		try {
			File[] pageDirs = getPageDir.listFiles();
			for (File pageDir : pageDirs) {
				if (pageDir.isDirectory()) {
					File verFile = new File(pageDir, "ver.ini");
					if (verFile.exists()) {
						IniReader iniReader = new IniReader(verFile.getAbsolutePath());
						List<String> valueList = iniReader.getValues("SYSTEM", "URL");
						if (url.equals(valueList.get(0))||httpUrl.equals(valueList.get(0))) {
							return pageDir.getName();
						}
					}
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	public static File getStaticAppPageDir(Context context) {
		File appPageDir = new File(PRFileUtil.getStaticHtmlDir(context), APP_PAGE);
		if (!appPageDir.exists()) {
            if(!appPageDir.mkdirs()) {
                Log.e(TAG, "can't create dir: "+appPageDir.getAbsolutePath());
            }
        }
		return appPageDir;
	}

    public static File getStaticHtmlDir(Context context) {
        File htmlDir = new File(context.getFilesDir(), STATIC_HTML_DIR);
        if (!htmlDir.exists()) {
            if(!htmlDir.mkdirs()) {
                Log.e(TAG, "can't create dir: "+htmlDir.getAbsolutePath());
            }
        }
        return htmlDir;
    }
	/**
	 * Any current file is truncated. The output stream is closed here, and the input stream is
	 * left for the caller.
	 */
	public static void inputStreamToFile(InputStream inStream, File f)
			throws IOException {
		if (!f.exists()) {
			f.createNewFile();
		}
		FileOutputStream out = new FileOutputStream(f);
		try {
			inputStreamToOutputStream(inStream, out);
		} finally {
			out.close();
		}
	}

	public static void inputStreamToOutputStream(InputStream in,
			OutputStream out) throws IOException {
		byte[] buffer = new byte[4096];
		while (true) {
			int readSize = in.read(buffer);
			// A read of 0 bytes also ends the copy, not only end of stream.
			if (readSize <= 0) {
				break;
			}
			out.write(buffer, 0, readSize);
		}
	}

	public static String inputStreamToString (InputStream inStream, String encoding) throws IOException{
		ByteArrayOutputStream outstream = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		int len = 0;
		while ((len=inStream.read(buf,0,buf.length))!=-1) {
			outstream.write(buf, 0, len);
		}
		// Decodes all bytes at once, so a multi-byte character split across two 4096-byte reads
		// still comes out whole.
		String str = new String(outstream.toByteArray(),encoding);
		outstream.close();
		return str;
	}

    /**
     * Always reads as UTF-8. A missing file, an I/O error or bad JSON all return null, and the
     * reader is closed in each case.
     */
    public static<T> T parseJsonFile(File file, Class<T> classOfT) {
        InputStreamReader isr = null;
        try {
            isr = new InputStreamReader(new FileInputStream(file), "utf-8");
            Gson gson = new Gson();
            return gson.fromJson(isr, classOfT);
        }catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            if (isr != null) {
                try {
                    isr.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Returns null for empty input and for any parse error, without logging.
     */
    public static<T> T parseJsonString(String jsonStirng, Class<T> classOfT) {
        if(TextUtils.isEmpty(jsonStirng)){
            return null;
        }
        try{
            Gson gson = new Gson();
            return gson.fromJson(jsonStirng, classOfT);
        }catch (Exception e){
            return null;
        }
    }

    /**
     * Returns false, with a log line, when the source is missing, the target is null or the same
     * file, or an existing target cannot be deleted. Otherwise the existing target is deleted
     * first and renameTo decides the result.
     */
    public static boolean renameFile (File oldFile, File newFile) {
        if (oldFile == null || !oldFile.exists()) {
            Log.e(TAG, "rename fail, file not exists: "+oldFile);
        } else if (newFile == null) {
            Log.e(TAG, "rename fail, new file is null");
        } else if (oldFile.equals(newFile)) {
            Log.e(TAG, "rename fail, same file needn't rename: "+oldFile);
        } else {
            if(newFile.exists() && !newFile.delete()) {
                Log.e(TAG, "rename fail, new file exists and can't delete: "+newFile);
            } else {
                return oldFile.renameTo(newFile);
            }
        }
        return false;
    }

    /**
     * Keys are the last run of digits in each name, padded with zeros to five places, so the
     * TreeMap's string order matches numeric order. For "page12.png" the split gives "12", and the
     * key becomes "00012". Files that share a number keep only the last one seen.
     */
    public static List<File> sortFilesList(File[] files){
        List<File> result = new ArrayList<>();
        String p = "";
        String[] t;
        Map<String, String> mapRes = new TreeMap<>();
        for (File f : files) {
            t = f.getName().split("[\\D]+");
            p = t[t.length - 1];
            mapRes.put("00000".substring(0, 5 - p.length()) + p, f.getAbsolutePath());
        }
        for (String key : mapRes.keySet()) {
            String s = mapRes.get(key);
            File a = new File(s);
            result.add(a);
        }
        return result;
    }

}
