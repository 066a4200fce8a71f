/*
 * Implements LocalFileStorage by forwarding each call to the Android Context, so every filename is
 * a plain name inside the application's private files directory.
 */
package com.mivavan.storage;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;

/**
 * FileStorage wrapper for Android, backed by the application's private files directory.
 *
 */
public class AndroidFileStorage implements LocalFileStorage {

	private Context context;

	public AndroidFileStorage(Context context) {
		this.context = context;	
	}

	@Override
	public String[] fileList() {
		return context.fileList();
	}

	@Override
	public FileOutputStream openFileOutput(String filename) throws FileNotFoundException {
		// MODE_PRIVATE replaces any existing content of the file and keeps it readable only by
		// this application.
		return context.openFileOutput(filename, Context.MODE_PRIVATE);
	}

	@Override
	public File getFile(String filename) {
		// Returns the path inside the private files directory whether or not the file exists yet.
		return context.getFileStreamPath(filename);
	}

	@Override
	public FileInputStream openFileInput(String filename) throws FileNotFoundException {
		return context.openFileInput(filename);
	}

	@Override
	public boolean delete(String filename) {
		return context.deleteFile(filename);
	}
}
