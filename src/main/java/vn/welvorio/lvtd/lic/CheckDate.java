/*
 * Keeps a trial start time as a hidden file in top-level folders of external storage. The value is
 * the current epoch milliseconds, encrypted with DES using a key made from a constant plus the
 * device IMEI from License, then Base64-encoded. WriteInfoDateLicense writes the file only when no
 * folder already has one. The trial checks read it back, add the trial length in days and compare
 * the result with the current time.
 */
package vn.welvorio.lvtd.lic;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import java.io.File;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

import org.kobjects.base64.Base64;

@SuppressWarnings("unused")
public class CheckDate
{

	private static final String KEY_STRING = "KEY_PLACEHOLDER";
	public static String FileName = ".evc.store";
	
	private Context mContext;
	private License mLicense;
	
	public static int MTD = 1;	
	public static int PICTURE = 2;
	public static int TEST = 3;
	public static int GRAMMAR = 4;

	public CheckDate(Context context)
	{
		super();
		this.mContext = context;
		mLicense = new License(mContext);
	}

	/**
	 * Returns null if anything throws, such as key building or the cipher.
	 */
	public String encrypt(String in)
	{
		String out = null;
		try
		{
			byte[] input = in.getBytes("UTF8");

			if (input != null)
			{
				DESKeySpec keySpec = new DESKeySpec((KEY_STRING + mLicense.getImei()).getBytes("UTF8"));
				SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
				SecretKey key = keyFactory.generateSecret(keySpec);
				Cipher cipher = Cipher.getInstance("DES");
				cipher.init(Cipher.ENCRYPT_MODE, key);

				byte[] output = cipher.doFinal(input);
				out = Base64.encode(output);
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

		return out;
	}

	public String decrypt(String in)
	{
		String out = null;
		try
		{
			// new String uses the platform charset while encrypt used UTF-8; the stored text is
			// decimal digits, so both give the same result.
			byte[] input = Base64.decode(in);
	
			if (input != null)
			{
				DESKeySpec keySpec = new DESKeySpec((KEY_STRING + mLicense.getImei()).getBytes("UTF8"));
				SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
				SecretKey key = keyFactory.generateSecret(keySpec);
				Cipher cipher = Cipher.getInstance("DES");
				cipher.init(Cipher.DECRYPT_MODE, key);
				byte[] output = cipher.doFinal(input);
				out = new String(output);
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

		return out;
	}
    //check day to using trial
	public boolean CheckDateTrial(int day_to_using)
	{
		try
		{
			File root = new File (Environment.getExternalStorageDirectory().getAbsolutePath());
			//scan storage card
			File[] files = root.listFiles();
			for (File aFile : files)
			{
				
				if (aFile.isDirectory())
				{
					File datefile = new File(aFile, FileName);
					//check file exist
					if (datefile.exists())
					{
						long enddate = Long.valueOf(decrypt(FileIO.getFileContents(datefile)))+day_to_using*24L*60L*60L*1000L;
						long presentday = System.currentTimeMillis();
						//check condition of date to run (limit time)
						if (enddate > presentday)
							return true;
					}
				}
			}
			return false;
		}
		catch (Exception e)
		{
			return false;
		}
	}
	
	//get remaining days
	public int get_RemainingDays(int day_to_using){
		try
		{
			File root = new File (Environment.getExternalStorageDirectory().getAbsolutePath());
			//scan storage card
			File[] files = root.listFiles();
			for (File aFile : files)
			{
				
				if (aFile.isDirectory())
				{
					File datefile = new File(aFile, FileName);
					//check file exist
					if (datefile.exists())
					{
						long enddate = Long.valueOf(decrypt(FileIO.getFileContents(datefile)))+day_to_using*24L*60L*60L*1000L;
						long presentday = System.currentTimeMillis();
						//check condition of date to run (limit time)
						if (enddate > presentday){
							long fgm = (enddate-presentday);
							fgm = fgm/1000;
							fgm = fgm/60;
							fgm = fgm/60;
							fgm = fgm/24;
							return (int) fgm + 1;
						}
						return 0;
					}
				}
			}
			return 0;
		}
		catch (Exception e)
		{
			return day_to_using;
		}
	}

	/**
	 * True also when nothing was written; false only when the check or the write throws.
	 */
	public boolean WriteInfoDateLicense()
	{
		try
		{
			
			if (isWriteDate())
			{
				WriteDate();
			}
			
		}
		catch (Exception e)
		{
			return false;
		}
		return true;
	}

	/**
	 * Writes a freshly read and encrypted timestamp to each folder, stopping after the third. A
	 * null folder list throws here, which WriteInfoDateLicense catches.
	 */
	public void WriteDate()
	{
		File root = new File(Environment.getExternalStorageDirectory().getAbsolutePath());
		
		File[] files = root.listFiles();
		int count = 0;
		for (File aFile : files)
		{
			if (aFile.isDirectory())
			{
				FileIO.write(aFile.getAbsolutePath() + "/" + FileName,
						encrypt(String.valueOf(System.currentTimeMillis())));
				Log.d("save file", aFile.getAbsolutePath() + "***********");
				count++;
				if(count > 2)
					return;
			}
			
		}
		
		
	}

	/**
	 * True only when no top-level folder has the file. An error gives false, so nothing gets
	 * written.
	 */
	public boolean isWriteDate()
	{
		try
		{
			File root = new File(Environment.getExternalStorageDirectory().getAbsolutePath());

			File[] files = root.listFiles();
			for (File aFile : files)
			{
				if (aFile.isDirectory())
				{
					File datefile = new File(aFile, FileName);
					if (datefile.exists())
						return false;
				}
			}
		}
		catch (Exception e)
		{
			Log.e("kiem tra file ton tai", e.toString());
			return false;
		}
		return true;
	}

	

}
