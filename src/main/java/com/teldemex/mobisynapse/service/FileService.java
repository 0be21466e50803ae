/*
 * Lists, counts, creates, renames and deletes files and folders by path. Listing methods fall back
 * to the external storage root when the folder name is null or empty, and wrap each readable entry
 * in a DMFile. Listing follows the order listFiles returns, and removeDMFiles reports its outcome
 * with the three result codes defined below.
 */
package com.teldemex.mobisynapse.service;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import com.teldemex.mobisynapse.domain.DMFile;
import com.teldemex.mobisynapse.util.FileUtil;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class FileService {
	
    /**
     * Number of directory entries scanned per page in the paged listing.
     */
    private static final int PAGE_SIZE = 20;
	
	/**
	 * Result codes returned by removeDMFiles: none removed, all removed, or some removed.
	 */
	private static final int RESULT_OF_FILE_DELETE_FAILED = 0;
	private static final int RESULT_OF_FILE_DELETE_SUCCESS = 1;
	private static final int RESULT_OF_FILE_DELETE_PARTY_SUCCESS = 2;	

    public static List<DMFile> getDMFiles(String folderName, int page, Context context) {
    	if(folderName==null ||folderName.equals("")){
    		folderName = Environment.getExternalStorageDirectory().getPath();
    	}
    	List<DMFile> dmFiles = new ArrayList<DMFile>();
    	File fileFolder = new File(folderName);
    	File[] files = fileFolder.listFiles();
		if(files != null && files.length > 0) {
	    	// Page p covers entries p*20 up to but not including (p+1)*20, clamped to the list.
	    	// For example, with 45 entries, page 2 gives 40 to 45, and page 3 starts at 60, which
	    	// is clamped to 45, so the page is empty. Unreadable entries are skipped, so a page
	    	// can hold fewer than 20 items.
	    	int begin=page*PAGE_SIZE;
	    	int end=(page + 1)*PAGE_SIZE;
	    	end=files.length>end?end:files.length;
	    	begin=begin>end?end:begin;
	    	for(int i=begin;i<end;i++){
	    		File file=files[i];   
				if(file.canRead()) {
					DMFile dmFile = new DMFile(file);   
					dmFiles.add(dmFile);
				}
			}    		
    	}    
		
		return dmFiles;
    }
    
    public static int getCount(String folderName, Context context) {
    	int count = 0;
    	if(folderName==null ||folderName.equals("")){
    		folderName = Environment.getExternalStorageDirectory().getPath();
    	}
    	try{    	
	    	File fileFolder = new File(folderName);
	    	// A missing folder makes listFiles return null, and the resulting exception turns the
	    	// count into 0. Unreadable entries are counted here even though the listings skip
	    	// them.
	    	count = fileFolder.listFiles().length;
    	}catch(Exception e){
    		count = 0;
    	}
		
		return count;
    }

    public static List<DMFile> getDMFiles(String folderName, Context context) {
    	if(folderName==null ||folderName.equals("")){
    		folderName = Environment.getExternalStorageDirectory().getPath();
    	}
    	List<DMFile> dmFiles = new ArrayList<DMFile>();
    	File fileFolder = new File(folderName);
    	File[] files = fileFolder.listFiles();
		if(files != null && files.length > 0) {
			for(File file : files) {
				if(file.canRead()) {
					DMFile dmFile = new DMFile(file);   
					dmFiles.add(dmFile);
				}
			}
    	}
		
		return dmFiles;
    }
    
    public static boolean createDMFile(DMFile dmfile, Context context){
    	boolean result = false;
    	File toCreateFile = new File(dmfile.getFullName());
    	Log.d("iShareSync", "===================>create file:" + toCreateFile.exists());
    	try {
			// Returns false when the path already exists. mkdir creates only the last folder, so a
			// missing parent makes it fail.
			if (!toCreateFile.exists()) {
				if (dmfile.isFile()) {			
					result = toCreateFile.createNewFile();    
				} else {
					result = toCreateFile.mkdir();
				}
			}		
		} catch (IOException e) {
			Log.e("iShareSync", "===================>create file failed:" + e.toString());
		}
		
		return result;
    }
    
    public static boolean updateDMFile(DMFile oldDMFile, DMFile newDMFile, Context context){
    	boolean result = false;
    	File oldFile = new File(oldDMFile.getFullName());
    	File newFile = new File(newDMFile.getFullName());
    	// Renames only when the target is absent and the source exists. Otherwise it returns false
    	// without touching either file.
    	if (!newFile.exists() && oldFile.exists()) {
    		result = oldFile.renameTo(newFile);
		}
		
		return result;
    }
	
	public static boolean fileExist(String fileFullName, Context context){
		File file = new File(fileFullName);
		return file.exists();
	}

    public static boolean removeDMFile(String fileFullName, Context context){
    	boolean result = false;
    	File file = new File(fileFullName);
    	try {
    		// A path that is already absent counts as removed.
    		if (!file.exists()) {
    			result = true;
    		} else {
    			result = file.delete();
    		}
		} catch (Exception e) {
			
		}
    	 	
		return result;
    }
    
    public static int removeDMFiles(String[] fullFileNameLst, Context context){
    	int result = RESULT_OF_FILE_DELETE_FAILED; 
    	if (fullFileNameLst == null || fullFileNameLst.length == 0) {
    		return result;
		}
    	
    	int count = 0;
    	// Stops at the first failure, so later names are not attempted. For example, with five
    	// names where the third fails, count is 2 and the result is the partial code.
    	for(int i=0; i<fullFileNameLst.length; i++){
    		if(FileUtil.removeFile(fullFileNameLst[i])){
    			count++;
    		}else{
    			break;
    		}
    	}
    	if(count > 0 && count < fullFileNameLst.length){
    		result = RESULT_OF_FILE_DELETE_PARTY_SUCCESS ;
    	}else if(count == 0){
    		result = RESULT_OF_FILE_DELETE_FAILED; 
    	}else{
    		result = RESULT_OF_FILE_DELETE_SUCCESS; 
    	}
		
		return result;
    }
    
    public static boolean addFolder(String folderName, Context context){
    	boolean result = false;
    	try {    		
    		File file = new File(folderName);
    		// An existing folder counts as success. mkdirs also creates missing parents, and it
    		// returns false when a plain file already holds the name.
    		if(file.exists() && file.isDirectory()){
    			result = true;
    		}else{
    			result = file.mkdirs();
    		}
		} catch (Exception e) {
			
		}
		
		return result;		
    }
}
