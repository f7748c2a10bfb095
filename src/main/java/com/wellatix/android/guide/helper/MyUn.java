package com.wellatix.android.guide.helper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.SequenceInputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class MyUn {

	public static void main(String[] args) {
		new MyUn().execute();
	}

	public void execute() {
		File runDir = new File("D:\\projects \\guide-mobile\\DBU\\tmp\\unzipper");
		String[] outputDir = runDir.list();
		// the parts in numeric order (shorter names first, so part 9 comes before part 10), as paths
		// inside the run folder
		Arrays.sort(outputDir,
				Comparator.comparingInt(String::length).thenComparing(Comparator.<String>naturalOrder()));
		for (int i = 0; i < outputDir.length; i++)
			outputDir[i] = new File(runDir, outputDir[i]).getPath();
		unzipSplitted(outputDir,runDir.getPath()+"\\unzip");

	}

	/**
	 * Treats every file in the list as one consecutive part of a single ZIP archive, joins them in
	 * list order and extracts the result into targetDir. Returns true on every path.
	 */
	private boolean unzipSplitted(String[] filenamesList, String targetDir) {
		// Sub Method 1: initialize FileInputStreams.
		ArrayList<FileInputStream> fises = new ArrayList<FileInputStream>();
		// Iterate throuth filenamesList from method params; an entry that can't be opened is skipped
		for (String filename : filenamesList)
			try {
				fises.add(new FileInputStream(filename));
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}

		// Sub Method 2: extract all ZIP-files from InputStreams to Directory
		byte[] buffer = new byte[8192];
		try {
			// Create Directory
			File folder = new File(targetDir);
			if (!folder.exists()) {
				folder.mkdir();
			}
			
			// SequenceInputStream reads the parts back to back, so an entry spanning two part
			// files decodes as one stream.
			ZipInputStream zis = new ZipInputStream(new SequenceInputStream(
					Collections.enumeration(fises)));

			ZipEntry ze = zis.getNextEntry();
			while (ze != null) {
				String fileName = ze.getName();
				File newFile = new File(targetDir + File.separator + fileName);

				// skip entries that would be written outside the target directory
				if (!newFile.getCanonicalPath().startsWith(folder.getCanonicalPath() + File.separator)) {
					ze = zis.getNextEntry();
					continue;
				}
				
				// Entries may come before their directory entries, so parent folders are created
				// first.
				new File(newFile.getParent()).mkdirs();
				if (!ze.isDirectory()) {
					FileOutputStream fos = new FileOutputStream(newFile);
					try {
						int len;
						while ((len = zis.read(buffer)) > 0) {
							fos.write(buffer, 0, len);
						}
					} finally {
						fos.close();
					}
				} else {
					newFile.mkdir();
				}
				ze = zis.getNextEntry();
			}
			zis.closeEntry();
			zis.close();
			return true;
		} catch (IOException e) {
			e.printStackTrace();
		}

		return true;
    }
}
