/*
 * Finds dictionary files in the memory-card data folder and keeps them in mLibraries, keyed by
 * folder path and then by file name. It also indexes them in mSrc and mDst by their source and
 * target language. Whether a dictionary is selected is saved with BooleanPrefs under the key
 * "select-dict:" plus its path, so the choice outlives each scan. synchronize() must run before
 * the getters return anything, since it is the only shown route that fills the tables. The current
 * dictionary is saved as a path and turned back into an object through getDictionaryFrom, and only
 * counts while it is still selected.
 */
package vn.welvorio.lvtd.library;

import android.os.Environment;
import android.preference.PreferenceManager;
import android.util.Log;

import java.io.File;
import java.io.FilenameFilter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.InvalidParameterException;
import java.util.ArrayList;
import java.util.Dictionary;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.LinkedList;
import java.util.List;

import vn.welvorio.lvtd.App;
import vn.welvorio.lvtd.BooleanPrefs;

public class Library {
	/**
	 * Each of the three link and save-path arrays holds three entries in the same order: fre-vie,
	 * vie-fre, vie-vie.
	 */
	public static String mLinkDataMtd_tgdd[] = new String[]{
		"http://203.0.113.5:9000/rpc/download/data/fre-vie.db",
		"http://203.0.113.5:9000/rpc/download/data/vie-fre.db",
		"http://203.0.113.5:9000/rpc/download/data/vie-vie.db",
	};
	public static String mLinkDataMtd_lv[] = new String[]{
		"http://download.dictionary.example/mobile/MTD_MOBILE_DATA/fre-vie.db",
		"http://download.dictionary.example/mobile/MTD_MOBILE_DATA/vie-fre.db",
		"http://download.dictionary.example/mobile/MTD_EBOOK/data/vie-vie.db"
	};
	/**
	 * The download links in use; this points at the second link array, not the first.
	 */
	public static String[] mLinkDataMtd = mLinkDataMtd_lv;
	public static String[] mSaveDataMtd = new String[]{"/welvorio/data/fre-vie.db",
		"/welvorio/data/vie-fre.db",
		"/welvorio/data/vie-vie.db"};
	public static int lenght[] = new int[]{19321856,8552448,11268096};

	/**
	 * Accepts a file whose lowercased name ends with a dot plus an entry of
	 * DictionaryFile.FileExts, so "A.DB" matches "db". The entry itself is not lowercased, so it
	 * must be lowercase to match.
	 */
	private FilenameFilter extFilter = new FilenameFilter() {
		public boolean accept(File dir, String filename) {
			boolean result = false;
			for (String ext : DictionaryFile.FileExts) {
				ext = '.' + ext;
				if (filename.toLowerCase().endsWith(ext)) {
					result = true;
					break;
				}
			}
			return result;
		}
	};


	/**
	 * Folder path, then file name, to the dictionary found in that folder.
	 */
	private Hashtable<String, Hashtable<String, DictionaryFile>> mLibraries = new Hashtable<String, Hashtable<String, DictionaryFile>>();
	/**
	 * Language key from the dictionary info, then file name; mDst is built the same way from the
	 * target language.
	 */
	private Hashtable<String, Dictionary<String, DictionaryFile>> mSrc = new Hashtable<String, Dictionary<String, DictionaryFile>>();
	private Hashtable<String, Dictionary<String, DictionaryFile>> mDst = new Hashtable<String, Dictionary<String, DictionaryFile>>();

	private App app;
	public String[] listAnpla = new String[]{"F-V","V-F","V-V"};
	public Library(App myApp) {
		app = myApp;
	}

	public void synchronize() {
		collectsDictionaries(app.OptionMemoryMode.getValue());
	}

	/**
	 * Scans only when external storage is mounted; the first-time flag is cleared either way.
	 */
	private void collectsDictionaries(int flags) {
		// Luu tru tren sdcard
		if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
		}
		else {
			collectsFrom(app.getSDDataPath());
		}

		// Kiem tra day la lan dau trong phien unistall/install
		new BooleanPrefs(app,"first-time",true).setValue(false);
	}

	/**
	 * Reads the disk directly and needs no earlier synchronize(); true only if the folder exists
	 * and holds at least one file passing extFilter.
	 */
	public boolean checkData(){
		File folder = new File(app.getSDDataPath());
        boolean isDataExist = false;
        if (folder.exists() && folder.isDirectory()) {
            File[] listOfFiles = folder.listFiles(extFilter);
            if (listOfFiles != null && listOfFiles.length > 0){
                isDataExist = true;
            }
        }
       return isDataExist;
    }

	private void collectsFrom(String path) {
		File process = new File(path);

		// The table is registered before the folder is checked, so getDictionariesFrom returns an
		// empty table, not null, for a folder that is missing.
		Hashtable<String, DictionaryFile> libraries = mLibraries.get(path);
		if (libraries == null) {
			libraries = new Hashtable<String, DictionaryFile>();
			mLibraries.put(path, libraries);
		}

		if (process.isDirectory()) {
			Log.i("[Library]", process.getAbsolutePath());

			File[] files = process.listFiles(extFilter);
			// listFiles returns null on an I/O error, and then nothing is added.
			if (files != null)
				processCandidates(libraries, files);
		} else {
			// A missing folder is created but not scanned on this pass.
			process.mkdirs();
		}
	}
	
	public void setSelectAll(){
		List<DictionaryFile> lsdict = getAllDictionaries();
		for (DictionaryFile dictf : lsdict){
			setSelected(dictf, true);
		}
	}
	
	private void processCandidates(Hashtable<String, DictionaryFile> candidates, File[] files) {
		for (File file : files) {
			DictionaryFile dictfile = DictionaryFile.obtains(file);
			if (dictfile != null) {
				// Auto-selects only a file new to this folder's table that has no saved choice
				// yet, so a dictionary the user turned off stays off on later scans.
				if (candidates.get(dictfile.getFileName()) == null
						&& !PreferenceManager.getDefaultSharedPreferences(app).contains("select-dict:" + dictfile.getPath())) {
					setSelected(dictfile, true);
				}
				if (!isContained(dictfile)) {
					addDict(candidates, dictfile);
				}
			}
		}
	}

	private boolean isContained(DictionaryFile dictfile) {
		return mLibraries.get(dictfile.getPath()) != null;
	}

	private void putDict(Hashtable<String, Dictionary<String, DictionaryFile>> values, String key, DictionaryFile dictfile) {
		// A null or blank key goes under "unknown". Other keys are trimmed, so " fre " and "fre"
		// share one bucket. A second file with the same file name replaces the first.
		if (key == null || key.trim().equals("")) {
			Dictionary<String, DictionaryFile> dict = values.get("unknown");
			if (dict == null) {
				dict = new Hashtable<String, DictionaryFile>();
				dict.put(dictfile.getFileName(), dictfile);
				values.put("unknown", dict);
			}
			else {
				dict.put(dictfile.getFileName(), dictfile);
			}
		}
		else {
			Dictionary<String, DictionaryFile> dict = values.get(key.trim());
			if (dict == null) {
				dict = new Hashtable<String, DictionaryFile>();
				dict.put(dictfile.getFileName(), dictfile);
				values.put(key.trim(), dict);
			}
			else {
				dict.put(dictfile.getFileName(), dictfile);
			}
		}
	}

	private void addDict(Hashtable<String, DictionaryFile> candidates, DictionaryFile dictfile) {
		candidates.put(dictfile.getFileName(), dictfile);

		putDict(mSrc, dictfile.getDictionaryInfo().Src, dictfile);
		putDict(mDst, dictfile.getDictionaryInfo().Dst, dictfile);
	}

	public final Hashtable<String, DictionaryFile> getDictionariesFrom(String path) {
		return mLibraries.get(path);
	}

	/**
	 * Flattens every folder's table. The order follows Hashtable enumeration, not the order of
	 * discovery.
	 */
	public final List<DictionaryFile> getAllDictionaries() {
		LinkedList<DictionaryFile> files = new LinkedList<DictionaryFile>();

		Enumeration<String> paths = mLibraries.keys();
		while (paths.hasMoreElements()) {
			String key = paths.nextElement();
			Hashtable<String, DictionaryFile> dictset = mLibraries.get(key);
			Enumeration<DictionaryFile> dicts = dictset.elements();
			while (dicts.hasMoreElements()) {
				DictionaryFile dict = dicts.nextElement();
				files.add(dict);
			}
		}

		return files;
	}

	public final List<DictionaryFile> getAllSelectedDictionaries() {
		LinkedList<DictionaryFile> files = new LinkedList<DictionaryFile>();

		Enumeration<String> paths = mLibraries.keys();
		while (paths.hasMoreElements()) {
			String key = paths.nextElement();
			Hashtable<String, DictionaryFile> dictset = mLibraries.get(key);
			Enumeration<DictionaryFile> dicts = dictset.elements();
			while (dicts.hasMoreElements()) {
				DictionaryFile dict = dicts.nextElement();
				if (isSelected(dict))
					files.add(dict);
			}
		}

		return files;
	}

	/**
	 * Returns null if the memory-card folder was never scanned, and otherwise a new list, which
	 * may be empty.
	 */
	public final List<DictionaryFile> getDictionaryOnMemoryCard() {
		Hashtable<String, DictionaryFile> dictset = getDictionariesFrom(app.getSDDataPath());
		List<DictionaryFile> ret = null;

		if (dictset == null) return ret;

		Enumeration<DictionaryFile> enums = dictset.elements();
		ret = new ArrayList<DictionaryFile>(dictset.size());
		while (enums.hasMoreElements()) {
			ret.add(enums.nextElement());
		}

		return ret;
	}

	/**
	 * Returns null when there is no table for the phone data path; the shown scan fills only the
	 * memory-card path.
	 */
	public final List<DictionaryFile> getDictionaryOnPhone() {
		Hashtable<String, DictionaryFile> dictset = getDictionariesFrom(app.getPhoneDataPath());
		List<DictionaryFile> ret = null;
		
		if (dictset == null) return ret;
		
		Enumeration<DictionaryFile> enums = dictset.elements();
		ret = new ArrayList<DictionaryFile>(dictset.size());
		while (enums.hasMoreElements()) {
			ret.add(enums.nextElement());
		}
		
		return ret;
	}
	
	/**
	 * A dictionary with no saved choice counts as not selected.
	 */
	public boolean isSelected(DictionaryFile dictfile) {
		boolean ret = false;
		if (dictfile == null) {
			return ret;
		}
		else {
			String key = "select-dict:" + dictfile.getPath();
			BooleanPrefs pref = new BooleanPrefs(app, key, false);
			ret = pref.getValue();
		}

		return ret;
	}

	public boolean isSelected(String path) {
		boolean ret = false;
		if (path == null) {
			return ret;
		}
		else {
			String key = "select-dict:" + path;
			BooleanPrefs pref = new BooleanPrefs(app, key, false);
			ret = pref.getValue();
		}

		return ret;
	}
	
	/**
	 * A null dictfile throws NullPointerException here.
	 */
	public void setSelected(DictionaryFile dictfile, boolean selected) {
		String key = "select-dict:" + dictfile.getPath();
		BooleanPrefs pref = new BooleanPrefs(app, key, false);
		pref.setValue(selected);
	}
	
	/**
	 * Removes the matching data root and one leading slash, then looks the rest up by file name.
	 * For example, with phone root "/p", the path "/p/fre-vie.db" looks up "fre-vie.db". The phone
	 * root is tested first, and a path under neither root yields null.
	 */
	public DictionaryFile getDictionaryFrom(String path) {
		if (path == null) {
			throw new InvalidParameterException();
		}

		String filename = "";
		Hashtable<String, DictionaryFile> dicts = null;

		// tu dien tren phone memory
		if (path.startsWith(app.getPhoneDataPath())) {
			dicts = mLibraries.get(app.getPhoneDataPath());
			filename = path.substring(app.getPhoneDataPath().length());
		}
		// tu dien tren sd card
		else if (path.startsWith(app.getSDDataPath())) {
			dicts = mLibraries.get(app.getSDDataPath());
			filename = path.substring(app.getSDDataPath().length());
		}

		if (filename.startsWith("/")) {
			filename = filename.substring(1);
		}

		return dicts == null ? null : dicts.get(filename);
	}
	
	public void setCurrentDictionary(DictionaryFile dictfile) {
		if (dictfile == null) {
			throw new InvalidParameterException();
		}
		
		app.OptionCurrentDictionary.setValue(dictfile.getPath());
	}
	
	/**
	 * Null when the saved path matches no scanned dictionary or that dictionary is no longer
	 * selected. A null saved path makes getDictionaryFrom throw.
	 */
	public DictionaryFile getCurrentDictionary() {
		DictionaryFile df = getDictionaryFrom(app.OptionCurrentDictionary.getValue());
		if (!isSelected(df)) {
			df = null;
		}
		return df;
	}

	/**
	 * Sends a HEAD request and is true only for a 200 reply. Redirects are not followed, so a 3xx
	 * counts as missing. Any exception, including the 30-second connect timeout, gives false.
	 */
	public static boolean  exists(String URLName){
		boolean ret = false;
		HttpURLConnection con = null;
	    try {
	        Log.i("is exists url", URLName);
	        con =  (HttpURLConnection) new URL(URLName).openConnection();
	        con.setInstanceFollowRedirects(false);
	        con.setConnectTimeout(30000);
	        con.setRequestMethod("HEAD");
	     
	        if (con.getResponseCode() == HttpURLConnection.HTTP_OK) {
	           ret = true;
	        }
	    }
	    catch (Exception e) {
	        e.printStackTrace();
	    }
	    finally {
	        if (con != null)
	            con.disconnect();
	    }
	    return ret;
	}



}
