package com.mivavan.storage;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;

/**
 * Files can be saved to multiple locations/kinds of storage. This interface can be implemented
 * by different providers, such as standard Java File or Android File.
 *
 */
public interface LocalFileStorage {

	/**
	 * Get a list of the files in this directory
	 * @return
	 */
	public String[] fileList();
	
	/**
	 * Get a file descriptor for this filename in this directory
	 * @param filename
	 * @return
	 */
	public File getFile(String filename);
	
	/**
	 * Open a file in this directory
	 * @param filename
	 * @return
	 * @throws FileNotFoundException
	 */
	public FileOutputStream openFileOutput(String filename) throws FileNotFoundException;
	
	/**
	 * Return the input stream for this file
	 * @param filename
	 * @return
	 * @throws FileNotFoundException
	 */
	public FileInputStream openFileInput(String filename) throws FileNotFoundException;
	
	/**
	 * Delete the given file
	 * @param filename
	 * @return
	 */
	public boolean delete(String filename);
}
