package vn.welvorio.lvtd.library;

import java.io.File;

/**
 * A dictionary: an SQLite file named source-destination (fre-vie.db).
 */
public class DictionaryFile {
	public static String[] FileExts = new String[] { "db" };

	/** Languages of a dictionary; empty when its name does not give them. */
	public static class DictionaryInfo {
		public String Src = "";
		public String Dst = "";
	}

	private File mFile;
	private DictionaryInfo mInfo = new DictionaryInfo();

	private DictionaryFile(File file) {
		mFile = file;
		String name = file.getName();
		String[] langs = name.substring(0, name.lastIndexOf('.')).split("-");
		if (langs.length == 2) {
			mInfo.Src = langs[0];
			mInfo.Dst = langs[1];
		}
	}

	/** A dictionary for a file with one of FileExts, else null. */
	public static DictionaryFile obtains(File file) {
		for (String ext : FileExts) {
			if (file.getName().toLowerCase().endsWith("." + ext)) {
				return new DictionaryFile(file);
			}
		}
		return null;
	}

	public String getFileName() {
		return mFile.getName();
	}

	public String getPath() {
		return mFile.getAbsolutePath();
	}

	public DictionaryInfo getDictionaryInfo() {
		return mInfo;
	}
}
