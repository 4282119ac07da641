package com.amazon.KCRHTMLValidator;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;

/**
 * File helpers used by the validator: paths, directories, UTF-8 text files and the list of pages
 */
public class FileUtil {

	public static String CombinePath(String... parts) {
		return Paths.get(parts[0], Arrays.copyOfRange(parts, 1, parts.length)).toString();
	}

	/**
	 * An existing directory is left as it is; the parent must exist.
	 */
	public static void createDirectory(String path) throws IOException {
		File dir = new File(path);
		if(!dir.isDirectory() && !dir.mkdir())
			throw new IOException("Could not create directory "+path);
	}

	public static String readFromFile(String path) throws IOException {
		return new String(Files.readAllBytes(Paths.get(path)), StandardCharsets.UTF_8);
	}

	public static void writeToFile(String path, String text) throws IOException {
		Files.write(Paths.get(path), text.getBytes(StandardCharsets.UTF_8));
	}

	/**
	 * Deletes each path, a directory with its contents; a missing path is skipped.
	 */
	public static void deleteFile(String... paths) {
		for(String path : paths)
			delete(new File(path));
	}

	private static void delete(File file) {
		File[] children = file.listFiles();
		if(children != null)
			for(File child : children)
				delete(child);
		file.delete();
	}

	/**
	 * Names of the .html files in the directory.
	 */
	public static String[] getFiles(String dir) {
		return new File(dir).list(new OnlyExt("html"));
	}

	public static boolean isWindowsPlatform() {
		return System.getProperty("os.name").startsWith("Windows");
	}
}
