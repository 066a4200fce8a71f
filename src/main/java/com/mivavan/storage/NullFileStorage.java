package com.mivavan.storage;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

/**
 * Storage provider without a backing store: it lists no files and returns no streams.
 *
 */
public class NullFileStorage implements LocalFileStorage {

	@Override
	public String[] fileList() {
		// Empty array, not null, so callers can loop over the result without a check.
		return new String[] {};
	}

	@Override
	public File getFile(String filename) {
		return null;
	}

	/**
	 * Returns null instead of throwing; TaskRepository checks for null and skips the write.
	 */
	@Override
	public FileOutputStream openFileOutput(String filename) {
		return null;
	}

	@Override
	public FileInputStream openFileInput(String filename) {
		return null;
	}

	@Override
	public boolean delete(String filename) {
		// Reports success even though nothing is deleted.
		return true;
	}

}
