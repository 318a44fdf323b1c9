/*
 * Treats a marker file in the app data folder as a one-shot flag. The check first makes sure the
 * folder exists, then tries to open the file, and deletes it if it opens, so the next check
 * returns false. deleteFile reports every problem by throwing IllegalArgumentException, which
 * doesSetupFileExist does not catch.
 */
package com.talvator.backlight.testbed;

import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

public class SetupFile {

	private final static String TAG = "SetupFile";

	public final static String appDataFolderName = "/sdcard/data/com.talvator.backlight";
	public final static String resetFileName = "/setup";
	public final static String sdCardLocation = "/sdcard";
	
	public Boolean doesSetupFileExist() {

		FileInputStream file_handle;
		Boolean writeDefaultSetup = true;
		
		try {
			createAppDataFolder();
			// Opening is only an existence test; a missing or unopenable path goes straight to the
			// false branch.
			file_handle = new FileInputStream( appDataFolderName + resetFileName );
			try {
				file_handle.close();
			} catch (IOException e) {
				// the file was opened, so it exists; a failed close changes nothing
			}
			//delete the file, as it is valid.
			deleteFile(appDataFolderName + resetFileName);
			writeDefaultSetup = true;
		} catch (FileNotFoundException e) {
			// FileInputStream also throws this when the path is a directory or unreadable, so
			// those cases count as absent.
			writeDefaultSetup = false;
		} 
		
		return writeDefaultSetup;
		
	}
	
	private void createAppDataFolder() {
		try {
			File sdDir = new File( sdCardLocation );  
			// Without /sdcard no folder is made, the open fails, and the result is false.
			if (sdDir.exists()) {
				File appDataFolder = new File( appDataFolderName );
				
		        // if the directory does not exist, create it
		        if(!appDataFolder.exists() && !appDataFolder.isDirectory()) {
		            boolean appFolderCreated = appDataFolder.mkdirs();
		            // Failure is only logged; the following open then decides the result.
		            if (!appFolderCreated) {
		            	Log.d(TAG, ">>>Could not create the app data folder.  Does the folder already exist?");  
		            }
		        }				
			}      
	    }catch(IllegalArgumentException iae){
	    	Log.e(TAG, ">>>Attempt at creating directory failed." + iae);
	    }		
	}
	
	public boolean deleteFile(String fileToDelete) { 
		boolean success = true;
		File f = new File( fileToDelete );
		
		// Checks run in order, and the first failing one throws.
		if (!f.exists()) {
			throw new IllegalArgumentException("Delete: no such file or directory: " + fileToDelete);
		}
		if (!f.canWrite()){
			throw new IllegalArgumentException("Delete: write protected: " + fileToDelete);
		}
		// Directories are not deleted
		if (f.isDirectory()){
			throw new IllegalArgumentException("File is a directory: " + fileToDelete);
		}
		// Attempt to delete it
		success = f.delete();
		if (!success){
			throw new IllegalArgumentException("Delete: deletion failed");
		}
		
		// Reached only after a successful delete, so a normal return always means success.
		return true;
	}
	
}
