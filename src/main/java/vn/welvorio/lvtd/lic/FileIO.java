package vn.welvorio.lvtd.lic;

import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;

/** Whole-file text reads and writes for CheckDate's date file. */
public class FileIO {

	public static String getFileContents(File file) throws IOException {
		return new String(Files.readAllBytes(file.toPath()), "UTF8");
	}

	/** Creates or replaces the file with the text. */
	public static void write(String path, String text) {
		try {
			OutputStream out = new FileOutputStream(path);
			try {
				out.write(text.getBytes("UTF8"));
			} finally {
				out.close();
			}
		} catch (IOException e) {
			Log.e("FileIO", "write " + path, e);
		}
	}
}
