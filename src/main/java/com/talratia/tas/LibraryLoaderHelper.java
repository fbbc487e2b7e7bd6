/*
 * Loads native libraries, falling back to copying them out of the installed APK into a private app
 * directory and loading the copies. LoadNativeLibrary tries the system loader first, and on
 * failure loadExtractedLibrary loads the copy. On first need that copy comes from
 * extractLibrariesFromApk, which extracts every name in libraryNames and finds each under
 * lib/<abi>/ with findLibraryEntry. The static fields are shared process-wide and extraction runs
 * at most once, so names added with AddToLibsList after that point are never extracted.
 */
package com.talratia.tas;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Build;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class LibraryLoaderHelper {
	public static final String LOG_TAG = LibraryLoaderHelper.class.getSimpleName();
	public static final String LIB_DIR_NAME = "lib";

	/**
	 * Base names in extraction order, seeded by the static block; duplicates are kept, and a
	 * repeated name is simply extracted again over the first copy.
	 */
	public static List<String> libraryNames = null;
	
	static {
		// Names omit the lib prefix and .so suffix, which System.mapLibraryName adds, so
		// ssl.1.0.2k becomes libssl.1.0.2k.so.
		String[] default_libraryNames = {"gnustl_shared", "crypto.1.0.2k",
		"ssl.1.0.2k", "cares.1.10.0", "taz.4.4.0.32", "taz_full.4.4.0.32" };
		
		libraryNames =new ArrayList<String>();
		libraryNames.addAll(Arrays.asList(default_libraryNames));
	}
	

	/**
	 * Set once any library is loaded from an extracted copy and never cleared here.
	 */
	public static boolean sNativeLibraryHackWasUsed = false;

	public static void AddToLibsList(String[] lsit ){
		libraryNames.addAll(Arrays.asList(lsit));
	}
	/**
	 * Set before extraction starts, so a failed extraction is not retried in the same process.
	 */
	public static boolean workaroundAttempted = false;

	/**
	 * With a null context, or if the fallback also fails, the original UnsatisfiedLinkError is
	 * rethrown.
	 */
	public static void LoadNativeLibrary(Context appContext, String libraryName) {
		try {
			System.loadLibrary(libraryName);
		} catch (UnsatisfiedLinkError e) {
			if (appContext == null || !loadExtractedLibrary(appContext, libraryName)) {
				throw e;
			}
		}
	}

	// Looks the library up under each supported ABI folder of the APK.
    public static ZipEntry findLibraryEntry(ZipFile zipFile, String libraryName) {
        final String libraryFileName = System.mapLibraryName(libraryName);
        String folderTag;

        ZipEntry libraryEntry = null;
        String abi_type = "";
        
        ArrayList<String> abis = new ArrayList<String>(Arrays.asList(Build.SUPPORTED_ABIS));
        abis.add("armeabi");  //support for old armv5 libs
        abis.add("armeabi-v7a");

        // Folders are checked in device preference order and the first hit wins; if none matches,
        // the null from the last lookup is returned.
        for (String curr_folderTag : abis) {
            abi_type = curr_folderTag;
            folderTag = "lib/" + abi_type + "/";
            libraryEntry =
                    zipFile.getEntry(folderTag + libraryFileName);
            StringBuilder sb = new StringBuilder();
            sb.append(zipFile.getName());
            sb.append(libraryEntry != null ? " found in " : " not found in ");
            sb.append(folderTag + libraryFileName);
            if (libraryEntry != null) break;
        }

        return libraryEntry;
    }	
	
	// Deletes the given directory and the files directly inside it.
	public static void deleteWorkaroundDir(File libPath) {
		deleteDirectory(libPath);
	}

	public static boolean extractLibrariesFromApk(Context appContext) {
		if (workaroundAttempted) {
			return false;
		}
		workaroundAttempted = true;

		// getDir creates the directory, and getWorkaroundLibFile calls it again below, which
		// recreates it after this deletion so createNewFile has a parent.
		File appLibPath = getWorkaroundLibDir(appContext);
		if (appLibPath.exists()) {
			assert(appLibPath.isDirectory());
			// Remain libraries may be corrupted, delete it.
			deleteDirectory(appLibPath);
		}

		try {
			ApplicationInfo ai = appContext.getApplicationInfo();
			ZipFile apkFile = new ZipFile(new File(ai.sourceDir), ZipFile.OPEN_READ);
			for (String libraryName : libraryNames) {
				ZipEntry zipEntry = null;

                zipEntry = findLibraryEntry(apkFile, libraryName);

				if (zipEntry == null) {
					// Not packaged in the APK for any supported ABI.
					continue;
				}
				File libFile = getWorkaroundLibFile(appContext, libraryName);
				try {
					// createNewFile returns false when a leftover file exists; it is deleted and
					// recreated once, and a second failure aborts through the IOException handler.
					if (!libFile.createNewFile()) {
						// Remain library may be corrupted, just delete it.
						libFile.delete();
						if (!libFile.createNewFile()) {
							throw new IOException();
						}
					}
					InputStream in = null;
					FileOutputStream out = null;
					try {
						in = apkFile.getInputStream(zipEntry);
						out = new FileOutputStream(libFile);
						byte[] buffer = new byte[16384]; //Arbitrary size
						int len;
						while((len = in.read(buffer)) > 0) {
							out.write(buffer, 0, len);
						}
					} finally {
						// The nested finally closes the output even if closing the input throws.
						try {
							if (in != null) {
								in.close();
							}
						} finally {
							if (out != null) {
								out.close();
							}
						}
					}
					// The false second argument grants read and execute to all users, not only the
					// owner.
					libFile.setReadable(true, false);
					libFile.setExecutable(true, false);
					libFile.setWritable(true);
				} catch (IOException e) {
					// Remove the partially written library and release the APK before giving up.
					if (libFile.exists()) {
						libFile.delete();
					}
					apkFile.close();
					throw e;
				}
			}
			apkFile.close();
			return true;
		} catch (IOException e) {
			//delete partially extracted library
			deleteDirectory(appLibPath);
		}
		return false;
	}

	/**
	 * A copy left by an earlier extraction is loaded directly, and extraction runs only when the
	 * file is missing. Returns false if extraction is declined or fails, or if System.load throws,
	 * as it does when the library was not in the APK.
	 */
	public static boolean loadExtractedLibrary(Context appContext, String libraryName) {
		assert(appContext != null);

		File libFile = getWorkaroundLibFile(appContext, libraryName);
		if (!libFile.exists() && !extractLibrariesFromApk(appContext)) {
			return false;
		}
		try {
			System.load(libFile.getAbsolutePath());
			sNativeLibraryHackWasUsed = true;
			return true;
		} catch (UnsatisfiedLinkError e) {
			// Report the failure to the caller.
		}
		return false;
	}

	public static File getWorkaroundLibFile(Context appContext, String libraryName) {
		final String libraryFileName = System.mapLibraryName(libraryName);
		return new File(getWorkaroundLibDir(appContext), libraryFileName);
	}

	/**
	 * Deletes only the direct children, then the directory itself; any failure is ignored, so
	 * callers cannot tell whether it was removed.
	 */
	public static void deleteDirectory(File path) {
		try {
			File[] files = path.listFiles();
			if (files != null) {
				for (File file : files) {
					file.delete();
				}
			}
			path.delete();
		} catch(Exception e) {
			//ignoring if it failed here
		}
	}


	/**
	 * Opens the APK on each call and returns true when the library exists under any ABI folder
	 * that findLibraryEntry checks.
	 */
	public static boolean checkLibExistsOnApk(String libname, Context appContext) {
		boolean ret = false;
		try {
			ApplicationInfo ai = appContext.getApplicationInfo();
			ZipFile apkFile = new ZipFile(new File(ai.sourceDir), ZipFile.OPEN_READ);

			ZipEntry zipEntry = findLibraryEntry(apkFile, libname);

			if (zipEntry != null)
				ret = true;

			apkFile.close();
		} catch (IOException e) {
			// Keep whatever was found before the failure.
		}
		return ret;
	}	
	
	public static void deleteWorkaroundLibrariesAsynchronously(Context appContext) {
		final File path = getWorkaroundLibDir(appContext);
		if (!path.exists()) {
			return;
		}
		assert(path.isDirectory());
		// Runs the deletion on a new thread and returns at once without waiting for it.
		Thread thread = new Thread() {
			@Override
			public final void run() {
				LibraryLoaderHelper.deleteWorkaroundDir(path);
			}
		};
		thread.start();
	}

	public static File getWorkaroundLibDir(Context appContext) {
		return appContext.getDir(LIB_DIR_NAME, Context.MODE_PRIVATE);
	}
}
