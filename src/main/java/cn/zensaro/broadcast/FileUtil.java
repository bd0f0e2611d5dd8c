/*
 * Builds the file-system paths for the broadcast cache and does small file jobs: saving a bitmap
 * as PNG, copying, reading a whole file and deleting a tree. The static initializer fills the
 * strings table, builds the image and thumb suffixes, and reads the external storage root into
 * rootDir, all before any method runs. The build*Path methods all go through joinPath, which puts
 * a fixed strings entry after the root path and skips empty segments. The entry name is formed by
 * prefixing appkey to fileName.
 */
package cn.zensaro.broadcast;

import android.graphics.Bitmap;
import android.os.Environment;
import android.text.TextUtils;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import cn.zensaro.log.Logger;

public final class FileUtil {

	/**
	 * Public and not final, so other code can replace this external storage root after class
	 * loading.
	 */
	public static String rootDir;

	private final static String[] strings = new String[11];
	private final static String imageSuffix;
	private final static String thumbSuffix;
	static {
		String s = "";
		int i = 0;
		int v = -1;
		// 两个后缀共用的前缀：分隔符 + strings[4] + 分隔符
		String prefix = "";
		String thumb = null;
		String image;
		decode:
		while (true) {
			char[] c = s.toCharArray();
			int len = c.length;
			boolean x = len <= 1;
			int y = 0;
			while (true) {
				if (x) {
					int o = y;
					char c1 = c[y];
					int t = o % 5;
					// The key for each character depends only on its position modulo 5. The states
					// store strings[0] through strings[10], then build the thumb suffix and the
					// image suffix.
					c[y] = ((char) (c1 ^ (t != 0 ? t != 1 ? t != 2 ? t != 3 ? 12 : 44 : 35 : 67 : 116)));
					y = o + 1;
					x = false;
					continue;
				} else if (len > y) {
					x = true;
					continue;
				}

				String w = new String(c).intern();
				switch (v) {
					case 0:
						strings[i] = w;
						s = "";
						v = 1;
						i = 2;
						break;
					case 1:
						strings[i] = w;
						s = "";
						v = 2;
						i = 3;
						break;
					case 2:
						strings[i] = w;
						s = "";
						v = 3;
						i = 4;
						break;
					case 3:
						strings[i] = w;
						s = "";
						v = 4;
						i = 5;
						break;
					case 4:
						strings[i] = w;
						s = "";
						v = 5;
						i = 6;
						break;
					case 5:
						strings[i] = w;
						s = "";
						v = 6;
						i = 7;
						break;
					case 6:
						strings[i] = w;
						s = "";
						v = 7;
						i = 8;
						break;
					case 7:
						strings[i] = w;
						s = "";
						v = 8;
						i = 9;
						break;
					case 8:
						strings[i] = w;
						v = 9;
						i = 10;
						s = "";
						break;
					case 9:
						strings[i] = w;
						// strings[4] must already be stored, which it is by state 3, before the
						// shared prefix is built from it.
						prefix = new StringBuilder().append(File.separator).append(strings[4]).append(File.separator).toString();
						s = "";
						v = 10;
						break;
					case 10:
						thumb = prefix + w;
						s = "";
						v = 11;
						break;
					case 11:
						image = prefix + w;
						break decode;
					default:
						strings[i] = w;
						s = "";
						v = 0;
						i = 1;
						break;
				}

				break;
			}

		}
		thumbSuffix = thumb;
		imageSuffix = image;
		rootDir = Environment.getExternalStorageDirectory() + "";
	}

	public static File saveBitmapToFile(Bitmap bitmap, String path) {
		// A null bitmap or path returns null. Any other call returns the File object even if
		// writing failed, so callers cannot tell failure from success by the result.
		if (bitmap == null || path == null){
			return null;
		}
		File file = new File(path);
        BufferedOutputStream bos = null;
        try {
            // Parent directories are created only when the target file does not exist yet.
            if (!file.exists()) {
                file.getParentFile().mkdirs();
            }
            bos = new BufferedOutputStream(new FileOutputStream(file));
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, bos);
        } catch (IOException e) {
            Logger.error(strings[0], strings[5], e);
        } finally {
            if (bos != null) {
                try {
                    bos.close();
                } catch (IOException e) {
                    Logger.debug(strings[0], e.getMessage(), e);
                }
            }
        }
        return file;
	}

	public static File getOrCreateFile(String path, String fileName) {
    	// Only the directory is created; the returned file itself is not created on disk.
    	File file = new File(path);
        if (!file.exists()) {
            file.mkdirs();
        }
        return new File(path, fileName);
    }

    private static String joinPath(String rootPath, String... paths) {
        // strings[10] always follows the root. Null or empty segments are skipped, so
        // joinPath("/a", "u", "", "f") yields "/a/" + strings[10] + "/u/f".
        String j = rootPath + File.separator + strings[10];
        for (String p : paths) {
            if (!TextUtils.isEmpty(p)) {
                j = j + File.separator + p;
            }
        }
        return j;
    }
    
    private static void deleteRecursively(File file) {
    	// Children are deleted before their parent because a directory can only be removed once it
    	// is empty. A failed delete is only logged and does not stop the walk.
    	if (file.isDirectory()) {
            for (File child : file.listFiles()) {
                deleteRecursively(child);
            }
        }

        if (!file.delete()) {
            Logger.debug(strings[0], new StringBuilder(strings[1]).append(file).toString());
        }
    }
    
    // copy file
    public static void copyFile(File src, File dst) throws IOException {
    	Logger.debug(strings[0], new StringBuilder(strings[8]).append(src).append(strings[7]).append(dst).toString());
    	// Parent directories are created only when dst is missing. An existing dst is truncated
    	// and overwritten by FileOutputStream.
    	if (!dst.exists()) {
    		dst.getParentFile().mkdirs();
    	}
        InputStream in = null;
        OutputStream out = null;
        try {
            in = new FileInputStream(src);
            out = new FileOutputStream(dst);
            // Transfer bytes from in to out
            byte[] buf = new byte[1024];
            int len;
            // The loop stops when read returns -1 at end of stream. IOExceptions reach the caller
            // after the finally block closes whichever streams were opened.
            while ((len = in.read(buf)) > 0) {
                out.write(buf, 0, len);
            }
        } finally {
            if (in != null) {
                in.close();
            }
            if (out != null) {
                out.close();
            }
        }
    }
    
    // del cache file
    public static void deleteCacheFile(String path, String username, String appkey, String fileName, String user) {
    	// When fileName is empty or appkey is null, the path stays as this literal and no joined
    	// path is built.
    	String p = ""; 
    	if (!TextUtils.isEmpty(fileName) && appkey != null) {
    		// The appkey is prefixed directly onto the file name with no separator, so "k" and
    		// "f.png" become "kf.png".
    		fileName = appkey + "" + fileName;
    		p = joinPath(
    				path,
    				username,
    				user,
    				fileName
    		);
        }
    	File file = new File(p);
    	deleteRecursively(file);
    }
    
    /**
     * Reads the whole file into memory through a 1 KB buffer. Returns null when the file is
     * missing or an IOException occurs.
     */
    public static byte[] readFileBytes(String path) {
        try {
            File passFile = new File(path);
            FileInputStream fis = new FileInputStream(passFile);
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            int temp;
            byte[] bytes = new byte[1024];
            while ((temp = fis.read(bytes)) != -1) {
                bos.write(bytes, 0, temp);
            }
            fis.close();
            bos.close();
            return bos.toByteArray();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }
    
    public static String appendCachePath(String path) {
        // imageSuffix already starts with a separator, strings[4] and another separator, so path
        // needs no trailing separator.
        return path + imageSuffix;
    }

    public static String buildCachePath(String path, String tag) {
        String j = appendCachePath(path) + File.separator + tag;
        return j;
    }
    
    public static String buildImagePath(String path, String username, String appkey, String fileName, String user) {
		String p = "";
		// The image path ends with the strings[4] and strings[3] segments; the thumb path below
		// differs only in ending with strings[9].
		if (!TextUtils.isEmpty(fileName) && appkey != null) {
			fileName = appkey + "" + fileName;
			p = joinPath(
					path,
					username,
                    user,
					fileName,
					strings[4],
					strings[3]
			);
		}
		return p;
	}
    
    public static String appendTempPath(String path) {
        // Same shape as appendCachePath, but with the thumb suffix.
        return path + thumbSuffix;
    }

    public static String buildTempPath(String path, String tag) {
        String j = appendTempPath(path) + File.separator + tag;
        return j;
    }
    
    public static String buildThumbPath(String path, String username, String appkey, String fileName, String user) {
		String p = "";
		if (!TextUtils.isEmpty(fileName) && appkey != null) {
			fileName = appkey + "" + fileName;
			p = joinPath(
					path,
					username,
                    user,
					fileName,
					strings[4],
					strings[9]
			);
		}
		return p;
	}
    
    public static String buildDataPath(String path, String username, String appkey, String fileName, String user) {
        String p = "";
        // Data and media paths add a single final segment, strings[2] and strings[6], after the
        // prefixed file name.
        if (!TextUtils.isEmpty(fileName) && appkey != null) {
            fileName = appkey + "" + fileName;
            p = joinPath(
                    path,
                    username,
                    user,
                    fileName,
                    strings[2]
            );
        }
        return p;
    }

    public static String buildMediaPath(String path, String username, String appkey, String fileName, String user) {
        String p = "";
        if (!TextUtils.isEmpty(fileName) && appkey != null) {
            fileName = appkey + "" + fileName;
            p = joinPath(
                    path,
                    username,
                    user,
                    fileName,
                    strings[6]
            );
        }
        return p;
    }

}
