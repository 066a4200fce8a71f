package com.mivavan.storage;

import com.mivavan.domain.data.Category;
import com.mivavan.domain.data.Task;
import com.google.gson.Gson;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * Saves tasks to files. Each task is a file in JSON format. The name of the file matches 
 * the id of the task which monotonically increases.
 *
 */
public class TaskRepository {
	
	public static final String CATEGORIES_FILE = "categories.json";
	public static final String LABELS_FILE = "labels.json";
	public static final String LICENSE_FILE = "license.config";
	private static final int MAX_LICENSE_COUNT = 20;
	private LocalFileStorage fileStorage;
	

	public TaskRepository(LocalFileStorage fileStorage) {
		this.fileStorage = fileStorage;
	}

	/* 
	 * Because tasks are files, the next id of the file is the biggest existing file increased by one
	 */
	public int getNextFileId() {
		// Starting at 0 means an empty store gives id 1. Example: 3.json, 7.json and labels.json
		// give 8.
		int maxId = 0;
		for (String fileName : fileStorage.fileList()) {
			// Names whose part before the first dot is not an int, such as labels.json or
			// categories.json, are dropped by the NumberFormatException below.
			if (fileName.endsWith(".json")) {
				try {
					int id = Integer.parseInt(fileName.substring(0, fileName.indexOf(".")));
					maxId = Math.max(id, maxId);
				} catch (NumberFormatException nfe) {
				}
			}
		}
		return maxId + 1;
	}

	/**
	 * Create a new or update an existing task. 
	 * @param t
	 */
	public void save(Task t) {
		// The id is assigned only once, so saving an existing task overwrites its file instead of
		// creating a new one.
		if (t.getId() == null) {
			t.setId(""+getNextFileId());
		}
		// The unique id stays the same across later saves once set.
		if (t.getUniqueId() == null) {
		    t.setUniqueId(UUID.randomUUID().toString());
		}
		try {
			FileOutputStream outputStream = fileStorage.openFileOutput(getFileName(t));
			// A null stream comes from a storage without a backing store. The task still receives
			// its ids, but nothing is written.
			if (outputStream != null) {
				// getBytes and the InputStreamReader in getAll both use the platform default
				// charset, so writer and reader must run with the same one.
				try {
					outputStream.write(new Gson().toJson(t).getBytes());
					outputStream.flush();
				} finally {
					outputStream.close();
				}
			}
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	private String getFileName(Task t) {
		return t.getId()+".json";
	}

	/**
	 * Get a list of all tasks from the file system
	 * @return
	 */
	public List<Task> getAll() {
		List<Task> result = new ArrayList<Task>();
		for (String fileName : fileStorage.fileList()) {
			// Uses the same numeric-name rule as getNextFileId, so the label and category files
			// are never parsed as tasks.
			if (fileName.endsWith(".json") && isValidTaskFile(fileName)) {
				StringBuilder sb = new StringBuilder();
				FileInputStream fis;
				try {
					fis = fileStorage.openFileInput(fileName);
				} catch (FileNotFoundException e) {
					throw new RuntimeException(e);
				}
				BufferedReader reader = new BufferedReader(new InputStreamReader(fis));
				String line = null;
				try {
					while ((line = reader.readLine()) != null) {
						// Line breaks are dropped. Gson writes compact JSON and escapes newlines
						// inside strings, so joining the lines gives back the saved text.
						sb.append(line);
					}
				} catch (Exception e) {
					throw new RuntimeException(e);
				} finally {
					try {
						reader.close();
						fis.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				// A file that is not valid task JSON throws from Gson and aborts the whole
				// listing.
				result.add(new Gson().fromJson(sb.toString(), Task.class));
			}
		}
		return result;
	}

	/**
	 * The name must contain a dot, or substring(0, -1) throws. Callers only pass names ending in
	 * .json.
	 */
	private boolean isValidTaskFile(String fileName) {
		boolean result = true;
		try {
			Integer.parseInt(fileName.substring(0, fileName.indexOf(".")));
		} catch (NumberFormatException nfe) {
			result = false;
		}
		return result;
	}

	/**
	 * Deletes the task file 
	 * @param t
	 */
	public void delete(Task t) {
		// The result is ignored, so deleting a task with no file does nothing.
		fileStorage.delete(getFileName(t));
	}
	
	/**
	 * Saves the list of labels to a file. A label is a tag added to a task to qualify it
	 * such as #computer #home 
	 * @param labels
	 */
	public void saveLabels(List<String> labels) {
		saveValuesToFile(labels, TaskRepository.LABELS_FILE);
	}
	
	/**
	 * Get a list of all labels to qualify a task such as #computer #home 
	 * @return
	 */
	public List<String> getLabels() {
		// Defaults are used only when the file does not exist. An existing empty file gives an
		// empty list.
		List<String> defaultValues = new ArrayList<String>();
		defaultValues.add("#computer");
		defaultValues.add("#home");
		defaultValues.add("#phone");
		return getValuesFromFile(TaskRepository.LABELS_FILE, defaultValues);
	}

	/**
	 * Saves a list of categories to a file. Categories allows user to manually group related
	 * tasks together.
	 * @param categoryList
	 */
	public void saveCategories(List<Category> categoryList) {
		List<String> categoriesAsString = new ArrayList<String>();
		for (Category category : categoryList) {
			// One JSON object per line. getCategories relies on Gson output having no line breaks.
			categoriesAsString.add(new Gson().toJson(category));
		}
		saveValuesToFile(categoriesAsString, CATEGORIES_FILE);
	}

	/**
	 * Return the list of categories loaded from a file 
	 * @return
	 */
	public List<Category> getCategories() {
		List<Category> result = new ArrayList<Category>();
		List<String> categoriesAsString = getValuesFromFile(CATEGORIES_FILE, new ArrayList<String>());
		for (String stringCategory : categoriesAsString) {
			result.add(new Gson().fromJson(stringCategory, Category.class));
		}
		return result;
	}

	private void saveValuesToFile(List<String> valueList, String fileName) {
		try {
			FileOutputStream outputStream = fileStorage.openFileOutput(fileName);
			if (outputStream != null) {
				// Each value is followed by a newline. A value that itself contains a newline
				// comes back as several entries.
				try {
					for (String value : valueList) {
						outputStream.write(value.getBytes());
						outputStream.write("\n".getBytes());
					}
				} finally {
					outputStream.close();
				}
			}
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * When the file is missing, or the storage has no backing store and gives no stream, the
	 * caller's defaultValues list itself is returned, not a copy.
	 * Lines are trimmed, and blank lines are kept as empty strings.
	 */
	public List<String> getValuesFromFile(String fileName, List<String> defaultValues) {
		List<String> lines = new ArrayList<String>();
		FileInputStream fis;
		try {
			fis = fileStorage.openFileInput(fileName);
		} catch (FileNotFoundException e) {
			return defaultValues;
		}
		if (fis == null) {
			return defaultValues;
		}
		BufferedReader reader = new BufferedReader(new InputStreamReader(fis));
		String line = null;
		try {
			while ((line = reader.readLine()) != null) {
				lines.add(line.trim());
			}
		} catch (Exception e) {
			throw new RuntimeException(e);
		} finally {
			try {
				reader.close();
				fis.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return lines;
	}
}
