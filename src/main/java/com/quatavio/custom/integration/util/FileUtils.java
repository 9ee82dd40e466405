package com.quatavio.custom.integration.util;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Locale;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.apache.log4j.Logger;

/**
 * FileUtils offers various static helper methods to perform file tasks
 * 
 * 
 */
public class FileUtils {

	private static final Logger LOG = Logger.getLogger(FileUtils.class);

	/**
	 * This is always "/", unlike File.separator, which depends on the platform.
	 */
	public static final String separator = "/";

	/**
	 * Helper method to write the contents of an InputStream as a file into
	 * the folder of choice.
	 * 
	 * If the file is a .zip file then it will be exploded as required along the
	 * way.
	 * 
	 * @param parentFolder
	 *            File
	 * @param fileName
	 *            String
	 * @param is
	 *            InputStream
	 * @throws FileNotFoundException
	 *             if the path and filename could not be found
	 * @throws IOException
	 *             if an InputStream could not be read or written to or a file
	 *             could not be created
	 */
	public static final void extractResource(File parentFolder, String fileName, InputStream is)
			throws FileNotFoundException, IOException {

		File f = new File(parentFolder, fileName);
		// The folder must exist before the file can be written into it.
		parentFolder.mkdirs();

		// Write all information from the InputStream as a file
		ClassLoaderUtils.writeStreamToFile(is, f);

		// If this is a zip file then explode automatically
		if (fileName.toLowerCase(Locale.ROOT).endsWith(".zip")) {
			explodeArchive(parentFolder, f);
			// The archive is removed once exploded, so only its contents remain in parentFolder.
			// The result of delete is ignored.
			f.delete();
		}
	}

	/**
	 * Helper method to obtain a Zip file (archive) and explode it to the target
	 * directory provided.
	 * 
	 * @param targetDir
	 *            File
	 * @param sourceFile
	 *            File
	 * @throws FileNotFoundException
	 *             if the path and filename could not be found
	 * @throws IOException
	 *             if a resource could not be read by the ZipFile
	 */
	public static void explodeArchive(File targetDir, File sourceFile)
			throws FileNotFoundException, IOException {

		ZipFile zipFile = null;

		try {
			LOG.info("Exploding archive [" + sourceFile + "]");

			// Open the archive for reading
			zipFile = new ZipFile(sourceFile, ZipFile.OPEN_READ);

			Enumeration<?> zipEntries = zipFile.entries();

			String targetPath = targetDir.getCanonicalPath() + File.separator;

			while (zipEntries.hasMoreElements()) {

				ZipEntry entry = (ZipEntry) zipEntries.nextElement();
				String name = entry.getName();

				File targetFile = new File(targetDir, name);

				// Skip entries that would end up outside of the target directory
				if (!targetFile.getCanonicalPath().startsWith(targetPath)) {
					LOG.warn("Skipping archive entry [" + name + "] outside of the target directory");
					continue;
				}

				File parent = targetFile.getParentFile();
				// Parent folders are created even for directory entries, so nested entries can be
				// written in any order.
				parent.mkdirs();

				// If this is not a folder we need to write the file and its
				// contents
				if (!entry.isDirectory()) {
					ClassLoaderUtils.writeStreamToFile(zipFile.getInputStream(entry), targetFile);
				} else {
					targetFile.mkdirs();
				}
			}

		} finally {

			// Closing in finally releases the archive even when an entry fails to extract.
			if (null != zipFile)
				zipFile.close();

		}
	}

	/**
	 * A helper method to get the path of the temporary-file directory,
	 * ending with a separator.
	 * 
	 * @param filePath
	 *            String
	 * @return String
	 */
	public static final String getTempFolderAsParent(String filePath) throws IOException {

		// Setup base files here
		File tempFile = File.createTempFile(getRandomFileName(""), null);
		String tempPath = tempFile.getAbsolutePath();
		tempFile.delete();
		// Only the directory part is kept, with its trailing separator: /tmp/0.42.tmp gives /tmp/.
		// The temp file itself serves just to learn that directory.
		String parent = tempPath.substring(0, tempPath.lastIndexOf(File.separator) + 1);

		return parent;
	}

	/**
	 * Builds a random file name ending with the given extension.
	 * 
	 * @param extension
	 *            String
	 * @return String
	 */
	public static final String getRandomFileName(String extension) {
		// For 0.42 and ".txt" this gives "0.42.txt". The number's text is always at least three
		// characters, which createTempFile requires of a prefix.
		return Math.random() + extension;
	}

}
