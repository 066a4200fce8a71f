/*
 * Implements LocalFileStorage on a plain file-system directory: each filename is resolved relative
 * to the directory fixed at construction.
 */
package com.mivavan.storage;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;

public class DefaultLocalFileStorage implements LocalFileStorage {
	
	private File directory;

	public DefaultLocalFileStorage(String directoryName) {
		directory = new File(directoryName);
		// Checked only once, at construction: a missing path or a regular file fails here with
		// IllegalArgumentException, but a directory removed later is not detected.
		if (!directory.isDirectory()) {
			throw new IllegalArgumentException(directoryName + " is not a valid directory");
		}	
	}

	@Override
	public String[] fileList() {
		return directory.list();
	}

	@Override
	public File getFile(String filename) {
		return new File(directory, filename);
	}

	@Override
	public FileOutputStream openFileOutput(String filename) throws FileNotFoundException {
		// FileOutputStream creates a missing file and truncates an existing one.
		return new FileOutputStream(new File(directory, filename));	
	}

	@Override
	public FileInputStream openFileInput(String filename) throws FileNotFoundException {
		return new FileInputStream(new File(directory, filename)); 
	}

	@Override
	public boolean delete(String filename) {
		return new File(directory, filename).delete();
	}
}
