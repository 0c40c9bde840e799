/*
 * Rebuilds a new APK from an old APK and a patch archive, checking each entry it rebuilds against
 * the Adler-32 pair listed for that name in the patch's "meta" entry. patch reads meta through
 * parseMeta, then walks the patch entries. Entries missing from the old APK are copied in. Arsc
 * files and native libraries are binary-patched in memory. Manifest and asset entries are copied
 * after a checksum check. Changed dex files are written to a "dex" folder beside the new APK, and
 * the zip only records their names. Unchanged dex files and, when meta lists resources.arsc, the
 * remaining old entries are then carried over; any failed step returns a false result and deletes
 * the new APK.
 */
package com.qualator.tinker.patch;

import com.jalnelix.tinker.log.Logger2;
import com.jalnelix.tinker.tuple.ThreeTuple;
import com.jalnelix.tinker.tuple.TwoTuple;
import com.qualator.tinker.common.filter.ArscFilter;
import com.qualator.tinker.common.filter.DexFilter;
import com.qualator.tinker.common.filter.ManifestAndAssetsFilter;
import com.qualator.tinker.common.filter.NativeLibFilter;
import com.qualator.tinker.common.filter.PathFilter;
import com.qualator.tinker.common.util.FileUtils;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

public class PatchBuilder {

	/**
	 * A meta line is "<name> <old checksum> <new checksum>": group 1 is lazy, so a name may
	 * contain spaces and the last two digit runs are the numbers; "classes.dex 123 456" yields
	 * ("classes.dex", 123, 456), and a minus sign never matches.
	 */
	private static final Pattern metaPattern = Pattern.compile("^(.*?)\\s([0-9]\\d*)\\s([0-9]\\d*)$");

	/**
	 * Returns (success, new APK, MD5 of the new APK); every early return before the try keeps the
	 * initial (false, null, null), and newApk need not exist beforehand because it is created
	 * below.
	 */
	public static ThreeTuple<Boolean,File,String>  patch(File oldApk, File newApk, File patchFile, PathFilter filter) {
		ZipOutputStream zos = null;
		ZipFile oldZip = null;
		ZipFile newZip = null;
		// Dex names written by the main loop, so the later pass over meta keys does not also
		// extract them unchanged from the old APK.
		Set<String> modifiedDexEntries = new HashSet<>();
		ThreeTuple<Boolean,File,String> result = new ThreeTuple<>(false,null,null);
		if (oldApk == null) {
			Logger2.error("Tinker.TinkerPatch","old apk == null");
			return result;
		}
		if (newApk == null) {
			Logger2.error("Tinker.TinkerPatch","new apk == null");
			return result;
		}
		if (patchFile == null) {
			Logger2.error("Tinker.TinkerPatch","patchFile == null");
			return result;
		}
		if(!oldApk.exists()){
			Logger2.error("Tinker.TinkerPatch","old apk not exist:" + oldApk.getAbsolutePath());
			return result;
		}
		if(!patchFile.exists()){
			Logger2.error("Tinker.TinkerPatch","patchFile not exist:" + patchFile.getAbsolutePath());
			return result;
		}
		FileUtils.ensureFile(newApk);
		File extraOutputFolder = new File(newApk.getParentFile(), "dex");
		FileUtils.ensureDirectory(extraOutputFolder);
		try{
			oldZip = new ZipFile(oldApk);
			newZip = new ZipFile(patchFile);
			// Only the presence of these marker entries matters: hasDexDiff picks DexPatcher
			// instead of FilePatcher for changed dex files.
			boolean hasDexDiff = false;
			boolean hasLibClassLoader = false;
			//not find need diff
			ZipEntry dexDiffEntry = newZip.getEntry("dexDiff");
			if(dexDiffEntry != null){
				hasDexDiff = true;
			}
			ZipEntry clsLoaderEntry = newZip.getEntry("classloader");
			if(clsLoaderEntry != null){
				hasLibClassLoader = true;
			}
			//not find meta file
			ZipEntry metaEntry = newZip.getEntry("meta");
			if (metaEntry == null) {
				Logger2.error("Tinker.TinkerPatch","metaEntry == null");
				return result;
			}
			InputStream inputStream = newZip.getInputStream(metaEntry);
			// parseMeta closes this stream itself, whatever the outcome.
			Map<String, TwoTuple<Long, Long>> parseMap = parseMeta(inputStream);
			// An empty meta counts as failure; returning here still runs finally, which deletes
			// newApk because the success flag is false.
			if (parseMap == null || parseMap.size() == 0) {
				Logger2.error("Tinker.TinkerPatch","parseMap == null or size == 0");
				return result;
			}

			zos = new ZipOutputStream(new FileOutputStream(newApk));
			//add others files to new apk
			Enumeration<? extends ZipEntry> enumeration = newZip.entries();
			while (enumeration.hasMoreElements()) {
				// Copying the entry keeps its method, sizes and CRC, which the STORED branches
				// below rely on when they pass it straight to putNextEntry.
				ZipEntry entry = new ZipEntry(enumeration.nextElement());
				final String name = entry.getName();
				// Marker entries: meta is dropped, while dexDiff and classloader are rewritten
				// with their own name as content and their original timestamp.
				if(FileUtils.isNotEmpty(name) && name.equalsIgnoreCase("meta")){
					Logger2.debug("Tinker.TinkerPatch","META entry:" + name);
					continue;
				}
				if(FileUtils.isNotEmpty(name) && name.equalsIgnoreCase("dexDiff")){
					Logger2.debug("Tinker.TinkerPatch","dexDiff entry:" + name);
					//直接写入
					ZipEntry ze = new ZipEntry(name);
					ze.setTime(dexDiffEntry.getTime());
					zos.putNextEntry(ze);
					FileUtils.addBytesToZip(name.getBytes(),zos);
					continue;
				}
				if(FileUtils.isNotEmpty(name) && name.equalsIgnoreCase("classloader")){
					Logger2.debug("Tinker.TinkerPatch","classloader entry:" + name);
					//直接写入
					ZipEntry ze = new ZipEntry(name);
					ze.setTime(clsLoaderEntry.getTime());
					zos.putNextEntry(ze);
					FileUtils.addBytesToZip(name.getBytes(),zos);
					continue;
				}
				if(!FileUtils.isNotEmpty(name) || !filter.accept(name)){
					continue;
				}
				// Skips any name whose path would resolve outside the dex output folder, even for
				// entries that never reach the disk.
				if(isOutsideFolder(extraOutputFolder, name)){
					//避免安全漏洞
					continue;
				}
				// A name only in the patch is a whole new file, so it is checked against the
				// second (new) checksum of its meta line; a mismatch aborts the build.
				if (oldZip.getEntry(name) == null) {
					InputStream is = newZip.getInputStream(entry);
					long newAdler32 = parseMap.get(name).getSecond();
					long realAdler32 = FileUtils.getStreamAdler32(is);
					if (realAdler32 != newAdler32) {
						Logger2.error("Tinker.TinkerPatch","newAdler32 != realAdler32 -> " + name);
						return result;
					}
					if(DexFilter.instance.accept(name)){
						//新增的dex
						is = newZip.getInputStream(entry);
						File newDex = new File(extraOutputFolder, name);
						FileUtils.ensureFile(newDex);
						boolean success = FileUtils.copyToFile(is, newDex);
						if (!success) {
							Logger2.error("Tinker.TinkerPatch","extra dex fail %s", name);
							return result;
						}
						ZipEntry ze = new ZipEntry(name);
						ze.setTime(entry.getTime());
						zos.putNextEntry(ze);
						FileUtils.addBytesToZip(name.getBytes(),zos);
						modifiedDexEntries.add(name);
					}else {
						// A STORED entry needs its size and CRC set before putNextEntry, so the
						// copied entry is reused; other entries get a fresh entry that the stream
						// deflates and sizes itself.
						if (entry.getMethod() == ZipEntry.STORED) {
							zos.putNextEntry(entry);
						} else {
							ZipEntry ze = new ZipEntry(name);
							ze.setTime(entry.getTime());
							zos.putNextEntry(ze);
						}
						InputStream in = newZip.getInputStream(entry);
						FileUtils.addToZip(in,zos);
						Logger2.debug("Tinker.TinkerPatch", "new entry:" + name);
					}
				} else if (ArscFilter.instance.accept(name)){
					long start = System.currentTimeMillis();
					//arsc
					ZipEntry oldArscEntry = oldZip.getEntry(name);
					InputStream oldInputStream = oldZip.getInputStream(oldArscEntry);
					TwoTuple<Long, Long> integerLongTwoTuple = parseMap.get(name);
					long originalAdler32 = integerLongTwoTuple.getFirst();
					long oldAdler32 = FileUtils.getStreamAdler32(oldInputStream);
					if (originalAdler32 != oldAdler32) {
						Logger2.error("Tinker.TinkerPatch","oldAdler32 != originalAdler32 -> " + name);
						return result;
					}
					Logger2.error("Tinker.TinkerPatch","current patch file arsc:" + name);
					//检查adler32，开始走patch合并
					oldInputStream = oldZip.getInputStream(oldArscEntry);
					InputStream ein = newZip.getInputStream(entry);
					ByteArrayOutputStream out = new ByteArrayOutputStream();
					ThreeTuple<Boolean, Long, Long> patched = JPatcher.patchStreams(oldInputStream, ein, out);
					boolean success = patched != null && patched.getFirst();
					if (!success) {
						Logger2.error("Tinker.TinkerPatch","arsc patch failed:" + name);
						return result;
					}
					byte[] oldBytes = out.toByteArray();
					long patchedAdler32 = FileUtils.getBytesAdler32(oldBytes);
					long newAdler32 = integerLongTwoTuple.getSecond();
					if (newAdler32 != patchedAdler32) {
						Logger2.error("Tinker.TinkerPatch","newAdler32 != patchedAdler32 -> " + name);
						return result;
					}
					ZipEntry ze = new ZipEntry(name);
					ze.setTime(entry.getTime());
					zos.putNextEntry(ze);
					FileUtils.addBytesToZip(oldBytes,zos);
					long end = System.currentTimeMillis();
					Logger2.error("Tinker.TinkerPatch",name + " arsc spend time:" + (end - start));
				} else if(DexFilter.instance.accept(name)){
					long start = System.currentTimeMillis();
					ZipEntry oldDexEntry = oldZip.getEntry(name);
					InputStream oldInputStream = oldZip.getInputStream(oldDexEntry);
					Logger2.error("Tinker.TinkerPatch","current patch file dex:" + name);
					File dexFile = new File(extraOutputFolder, name);
					FileUtils.ensureFile(dexFile);
					ThreeTuple<Boolean, Long, Long> success = null;
					//是否使用dexDiff算法
					if(hasDexDiff){
						Logger2.error("Tinker.TinkerPatch","using dex diff");
						byte[] oldDex = FileUtils.readBytes(oldInputStream);
						InputStream ein = newZip.getInputStream(entry);
						byte[] patchDex = FileUtils.readBytes(ein);
						DexPatcher patcher = new DexPatcher();
						success = patcher.applyDexPatch(oldDex, patchDex,dexFile);
					}else{
						Logger2.error("Tinker.TinkerPatch","using bs diff");
						File oldDex = new File(newApk.getParentFile(),
								String.format("temp/%s.temp",System.currentTimeMillis()));
						FileUtils.ensureFile(oldDex);
						boolean oldDexCopied = FileUtils.copyToFile(oldInputStream, oldDex);
						if (!oldDexCopied) {
							Logger2.error("Tinker.TinkerPatch","extra old dex fail %s", oldDex.getAbsolutePath());
							return result;
						}
						InputStream ein = newZip.getInputStream(entry);
						byte[] patchArray = FileUtils.readBytes(ein);
						FilePatcher patcher = new FilePatcher();
						success = patcher.patchFile(oldDex, patchArray, dexFile);
						FileUtils.safeDeleteFile(oldDex);
					}
					// Both patchers return (ok, old checksum, patched checksum), which are
					// compared with meta's first and second values for this name.
					if(success == null || !success.getFirst()){
						Logger2.error("Tinker.TinkerPatch","dex patch failed:" + name);
						return result;
					}
					TwoTuple<Long, Long> integerLongTwoTuple = parseMap.get(name);
					long originalAdler32 = integerLongTwoTuple.getFirst();
					long oldAdler32 = success.getSecond();
					if (originalAdler32 != oldAdler32) {
						Logger2.error("Tinker.TinkerPatch","oldAdler32 != originalAdler32 -> " + name);
						return result;
					}
					//check patched adler32
					long newAdler32 = integerLongTwoTuple.getSecond();
					long patchAdler32 = success.getThird();
					if (newAdler32 != patchAdler32) {
						Logger2.error("Tinker.TinkerPatch","newAdler32 != patchedAdler32 -> " + name);
						return result;
					}
					//the patched dex lives in the extra output folder, the zip only records its name
					ZipEntry ze = new ZipEntry(name);
					ze.setTime(entry.getTime());
					zos.putNextEntry(ze);
					FileUtils.addBytesToZip(name.getBytes(),zos);
					long end = System.currentTimeMillis();
					Logger2.error("Tinker.TinkerPatch",name + " dex spend time:" + (end - start));
					modifiedDexEntries.add(name);
				}else if(NativeLibFilter.instance.accept(name)){
					//so
					long start = System.currentTimeMillis();
					ZipEntry oldSoEntry = oldZip.getEntry(name);
					InputStream oldInputStream = oldZip.getInputStream(oldSoEntry);
					TwoTuple<Long, Long> integerLongTwoTuple = parseMap.get(name);
					long originalAdler32 = integerLongTwoTuple.getFirst();
					long oldAdler32 = FileUtils.getStreamAdler32(oldInputStream);
					if (originalAdler32 != oldAdler32) {
						Logger2.error("Tinker.TinkerPatch","oldAdler32 != originalAdler32 -> " + name);
						return result;
					}
					Logger2.error("Tinker.TinkerPatch","current patch file so:" + name);
					oldInputStream = oldZip.getInputStream(oldSoEntry);
					InputStream ein = newZip.getInputStream(entry);
					ByteArrayOutputStream out = new ByteArrayOutputStream();
					ThreeTuple<Boolean, Long, Long> patched = JPatcher.patchStreams(oldInputStream, ein, out);
					boolean success = patched != null && patched.getFirst();
					if (!success) {
						Logger2.error("Tinker.TinkerPatch","so patch failed:" + name);
						return result;
					}
					byte[] oldBytes = out.toByteArray();
					long patchedAdler32 = FileUtils.getBytesAdler32(oldBytes);
					long newAdler32 = integerLongTwoTuple.getSecond();
					if (newAdler32 != patchedAdler32) {
						Logger2.error("Tinker.TinkerPatch","newAdler32 != patchedAdler32 -> " + name);
						return result;
					}
					ZipEntry ze = new ZipEntry(name);
					ze.setTime(entry.getTime());
					zos.putNextEntry(ze);
					FileUtils.addBytesToZip(oldBytes,zos);

					long end = System.currentTimeMillis();
					Logger2.error("Tinker.TinkerPatch",name + " so spend time:" + (end - start));
				}else if(ManifestAndAssetsFilter.instance.accept(name)){
					// Manifest and asset entries carry the complete new bytes, so only the new
					// checksum is checked before they are copied as-is.
					byte[] newBytes = FileUtils.readBytes(newZip.getInputStream(entry));
					long patchedAdler32 = FileUtils.getBytesAdler32(newBytes);
					TwoTuple<Long, Long> integerLongTwoTuple = parseMap.get(name);
					long newAdler32 = integerLongTwoTuple.getSecond();
					if (newAdler32 != patchedAdler32) {
						Logger2.error("Tinker.TinkerPatch","newAdler32 != patchedAdler32 -> " + name);
						return result;
					}
					ZipEntry ze = null;
					if (entry.getMethod() == ZipEntry.STORED) {
						ze = entry;
					} else {
						ze = new ZipEntry(name);
						ze.setTime(entry.getTime());
					}
					zos.putNextEntry(ze);
					FileUtils.addBytesToZip(newBytes,zos);
				}
			}

			// Second pass over meta: dex names the main loop did not write are extracted unchanged
			// from the old APK into the dex folder, and their names are recorded in the zip.
			Set<String> keys = parseMap.keySet();
			if (keys != null && keys.size() != 0) {
				for (String key : keys) {
					if (!DexFilter.instance.accept(key) || modifiedDexEntries.contains(key)) {
						continue;
					}
					if (isOutsideFolder(extraOutputFolder, key)) {
						continue;
					}
					long start = System.currentTimeMillis();
					ZipEntry entry = oldZip.getEntry(key);
					InputStream oin = oldZip.getInputStream(entry);
					TwoTuple<Long, Long> integerLongTwoTuple = parseMap.get(key);
					long originalCrc = integerLongTwoTuple.getFirst();
					// Here the first meta value is compared with the CRC stored in the old zip's
					// entry, not with a checksum computed from the content.
					long oldDexEntryCrc = entry.getCrc();
					if (oldDexEntryCrc != originalCrc) {
						Logger2.error("Tinker.TinkerPatch","oldDexEntryCrc != oldCrc32 -> " + key);
						return result;
					}
					File dexFile = new File(extraOutputFolder, key);
					FileUtils.ensureFile(dexFile);
					boolean dexCopied = FileUtils.copyToFile(oin, dexFile);
					if (!dexCopied) {
						Logger2.error("Tinker.TinkerPatch","extra dex fail %s", key);
						return result;
					}
					ZipEntry ze = new ZipEntry(key);
					ze.setTime(entry.getTime());
					zos.putNextEntry(ze);
					FileUtils.addBytesToZip(key.getBytes(),zos);
					long end = System.currentTimeMillis();
					Logger2.error("Tinker.TinkerPatch",key + " no changed extra dex spend time:" + (end - start));
				}
			}
			// When meta lists resources.arsc, every remaining old entry is copied over, except dex
			// files, native libraries and meta-listed names.
			Set<String> metaEntries = parseMap.keySet();
			if (metaEntries.contains("resources.arsc")) {
				Enumeration<? extends ZipEntry> entries = oldZip.entries();
				while (entries.hasMoreElements()) {
					ZipEntry oldApkEntry = new ZipEntry(entries.nextElement());
					final String name = oldApkEntry.getName();
					if (!FileUtils.isNotEmpty(name) || !filter.accept(name)) {
						continue;
					}
					// Only "../" is checked here, since these bytes go into the zip and are not
					// written under the dex folder.
					if (name.contains("../")) {
						//避免安全漏洞
						continue;
					}
					if(DexFilter.instance.accept(name)){
						continue;
					}
					if(NativeLibFilter.instance.accept(name)){
						continue;
					}
					// Skipping meta-listed names keeps the old APK from supplying any name listed
					// in meta.
					if (metaEntries.contains(name)) {
						continue;
					}
					byte[] notChangedBytes = FileUtils.readBytes(oldZip.getInputStream(oldApkEntry));
					if (notChangedBytes == null) {
						Logger2.error("Tinker.TinkerPatch","notChangedBytes == null -> " + name);
						return result;
					}
					ZipEntry ze = null;
					// As in the main loop, STORED entries reuse the copied entry for its size and
					// CRC, while others are re-deflated with only the timestamp kept.
					if (oldApkEntry.getMethod() == ZipEntry.STORED) {
						ze = oldApkEntry;
					} else {
						ze = new ZipEntry(name);
						ze.setTime(oldApkEntry.getTime());
					}
					zos.putNextEntry(ze);
					FileUtils.addBytesToZip(notChangedBytes,zos);
				}
			}
			// Success is set only after both passes finish; any exception thrown earlier leaves
			// the result false.
			result.setSecond(newApk);
			result.setFirst(true);
		}catch (Exception e) {
			Logger2.error("Tinker.TinkerPatch",e);
			e.printStackTrace();
		}finally {
			// The zips are closed before hashing so the MD5 covers the finished file.
			FileUtils.closeQuietly(zos);
			FileUtils.closeQuietly(oldZip);
			FileUtils.closeQuietly(newZip);
			try {
				if(result.getFirst()){
					// An empty MD5 turns a success into a failure, and any failure deletes newApk,
					// including failures from the early returns inside the try.
					String md5 = FileUtils.getFileMd5(newApk);
					if(FileUtils.isNotEmpty(md5)){
						result.setThird(md5);
					}else{
						Logger2.error("Tinker.TinkerPatch","getMd5FromFile is empty");
						result.setFirst(false);
					}
				}
				if(!result.getFirst()){
					FileUtils.safeDeleteFile(newApk);
				}
			} catch (Exception e) {
				Logger2.error("Tinker.TinkerPatch",e);
				e.printStackTrace();
			}
		}
		return result;
	}

	/**
	 * Returns true when the name contains "../" or "..\\", or when its canonical path is not
	 * strictly under the canonical folder; with folder /x/dex, "a.dex" gives /x/dex/a.dex, which
	 * starts with "/x/dex/" and so is inside, while "." resolves to /x/dex and counts as outside
	 * because of the appended separator.
	 */
	private static boolean isOutsideFolder(File folder, String name) throws IOException {
		if (name.contains("../") || name.contains("..\\")) {
			return true;
		}
		String base = folder.getCanonicalPath();
		String target = new File(folder, name).getCanonicalPath();
		return !target.startsWith(base + File.separator);
	}

	/**
	 *  parse the meta entry in patch package
	 * @param inputStream stream 
	 * @return Map<String, TwoTuple<Long, Long>> values: oldAdler32 , newAdler32
	 */
	public static Map<String, TwoTuple<Long, Long>> parseMeta(InputStream inputStream) {
		// The map holds either every line or nothing: a line that fails the pattern, an empty name
		// or a negative value returns null. A number too long for a long throws, which the catch
		// also turns into null. An empty stream gives an empty map, and a repeated name keeps its
		// last line. Text is decoded with the platform default charset.
		Map<String, TwoTuple<Long, Long>> map = null;
		if (inputStream == null) {
			return null;
		}
		BufferedReader bufferedReader = null;
		try {
			map = new HashMap<>();
			bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
			String line = bufferedReader.readLine();
			while (line != null) {
				Matcher matcher = metaPattern.matcher(line);
				if(!matcher.matches()){
					return null;
				}
				String entry = matcher.group(1);
				long oldAdler32 = Long.parseLong(matcher.group(2));
				long newAdler32 = Long.parseLong(matcher.group(3));
				if(FileUtils.isEmpty(entry)){
					return null;
				}
				if(oldAdler32 < 0 || newAdler32 < 0){
					return null;
				}
				map.put(entry,new TwoTuple<>(oldAdler32,newAdler32));
				line = bufferedReader.readLine();
			}
		}catch (Exception e) {
			Logger2.error("Tinker.TinkerPatch",e);
			e.printStackTrace();
			map = null;
		}finally {
			FileUtils.closeQuietly(bufferedReader);
			FileUtils.closeQuietly(inputStream);
		}
		return map;
	}
}
