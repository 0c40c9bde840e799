/*
 * Copies native libraries from a patch file into the app's native library directory through
 * platform methods reached by reflection via AndroidHack. Below API 21 it makes one reflected copy
 * call. From API 21 on it opens a handle on the file and chooses the device's 64-bit or 32-bit ABI
 * list. It then asks which entry the file supports and copies that ABI. The result is the platform
 * call's code, or -1 when no ABI matches or anything throws.
 */
package com.qualator.tinker.update;

import android.annotation.TargetApi;
import android.os.Build;

import com.jalnelix.tinker.hack.AndroidHack;
import com.jalnelix.tinker.log.Logger2;

import java.io.File;
import java.util.Set;

public class NativeLibCopier {
    /**
     * @param path 包含so的文件。
     * @param nativeLibraryDir 应用的libPath的全路径。
     * @param supportedAbis 支持的abi类型。
     * @return 拷贝结果，-1表示没有安装成功。
     */
    public static int copyNativeLibs(File path, File nativeLibraryDir, Set<String> supportedAbis) {
        // This stays 0 when a reflected method is missing or no ABIs are given. Callers therefore
        // see those cases as the default result rather than as -1.
        int ret = 0;
        try {
            if (Build.VERSION.SDK_INT < 21) {
                if (AndroidHack.copyNativeBinariesIfNeededMethod == null) {
                    Logger2.error("Tinker.NativeLibraryHelperCompat", "copyNativeBinariesIfNeededLI is not exist");
                } else {
                    ret = (int) AndroidHack.copyNativeBinariesIfNeededMethod.withArgs(path, nativeLibraryDir).invoke();
                }
            } else {
                // From API 21 on, a null or empty ABI set returns 0 at once, without touching
                // reflection.
                if (supportedAbis == null || supportedAbis.size() == 0) {
                    Logger2.error("Tinker.NativeLibraryHelperCompat", "no lib not to copy");
                    return ret;
                }
                if (AndroidHack.nativeLibraryHandleClass == null || AndroidHack.createHandleMethod == null
                        || AndroidHack.findSupportedAbiMethod == null || AndroidHack.copyNativeBinariesMethod == null) {
                    Logger2.error("Tinker.NativeLibraryHelperCompat", "copyNativeBinaries not exit");
                } else {
                    Object handle = AndroidHack.createHandleMethod.withArgs(path).invoke();
                    String abi = null;
                    // If the caller's set holds a 64-bit ABI name, the lookup uses the device's
                    // 64-bit list. Otherwise it uses the 32-bit list.
                    if (has64BitAbi(supportedAbis)) {
                        Logger2.error("Tinker.NativeLibraryHelperCompat", "isVM64");
                        // The reflected lookup returns an index into the array it was given, or a
                        // negative value when nothing matches. For example, if the list is
                        // {"arm64-v8a"} and the file has that ABI, idx 0 selects "arm64-v8a".
                        int idx = (int) AndroidHack.findSupportedAbiMethod.withArgs(handle, Build.SUPPORTED_64_BIT_ABIS).invoke();
                        if (idx >= 0) {
                            abi = Build.SUPPORTED_64_BIT_ABIS[idx];
                        }
                    } else {
                        Logger2.error("Tinker.NativeLibraryHelperCompat", "isVM32");
                        int idx = (int) AndroidHack.findSupportedAbiMethod.withArgs(handle, Build.SUPPORTED_32_BIT_ABIS).invoke();
                        if (idx >= 0) {
                            abi = Build.SUPPORTED_32_BIT_ABIS[idx];
                        }
                    }
                    // A negative index leaves abi null, and that gives -1, the failure code named
                    // in the doc comment.
                    if (abi == null || abi.length() == 0) {
                        Logger2.error("Tinker.NativeLibraryHelperCompat", "can't obtain abi");
                        ret = -1;
                    } else {
                        Logger2.error("Tinker.NativeLibraryHelperCompat", "copy abi:" + abi);
                        ret = (int) AndroidHack.copyNativeBinariesMethod.withArgs(handle, nativeLibraryDir, abi).invoke();
                    }
                }
            }
        } catch (Throwable e) {
            Logger2.error("Tinker.NativeLibraryHelperCompat", e);
            e.printStackTrace();
            return -1;
        }
        return ret;
    }

    @TargetApi(21)
    private static boolean has64BitAbi(Set<String> supportedAbis) {
        // A device that reports no 64-bit ABIs returns false even when the set names one, so only
        // the 32-bit list is searched.
        if (Build.SUPPORTED_64_BIT_ABIS == null || Build.SUPPORTED_64_BIT_ABIS.length == 0) {
            return false;
        } else {
            // Only these three names count as 64-bit. Any other entry, such as "armeabi-v7a", is
            // treated as 32-bit.
            for (String abi : supportedAbis) {
                if ("arm64-v8a".equals(abi)
                        || "x86_64".equals(abi)
                        || "mips64".equals(abi)) {
                    return true;
                }
            }
            return false;
        }
    }

}
