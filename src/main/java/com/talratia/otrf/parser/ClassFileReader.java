/*
 * Opens a dex file, or an APK or other zip file, and parses it with options for the given API
 * level. The first two bytes are compared with "PK", the zip signature. Any other start is read as
 * a dex file, and for a zip only the classes.dex entry is parsed. Every stream and the zip file
 * are closed in finally blocks.
 */
package com.talratia.otrf.parser;

import com.talratia.otrf.model.ClassFile;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public final class ClassFileReader {

	/**
	 * Reads a dex file, or the classes.dex of an APK or other zip file.
	 */
	public static ClassFile readFile(File file, int apiLevel) throws IOException {
		ParseOptions options = new ParseOptions(apiLevel);
		InputStream in = new FileInputStream(file);
		try {
			if (in.read() != 'P' || in.read() != 'K') {
				in.close();
				in = new FileInputStream(file);
				return ClassFile.fromStream(options, in);
			}
		} finally {
			in.close();
		}
		ZipFile zipFile = new ZipFile(file);
		try {
			ZipEntry entry = zipFile.getEntry("classes.dex");
			if (entry == null) {
				throw new IOException("no classes.dex in " + file);
			}
			InputStream dex = zipFile.getInputStream(entry);
			try {
				return ClassFile.fromStream(options, dex);
			} finally {
				dex.close();
			}
		} finally {
			zipFile.close();
		}
	}
}
