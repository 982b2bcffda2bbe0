/*
 * Response of the update check, with the versions, force flag, texts and patch package.
 */
package com.dortevex.ota.model;

import com.dortevex.base.network.BaseResponse;

/**
 * Answer of the version check; the field names are the JSON names.
 */
public class CheckUpdateResponse extends BaseResponse {

    public int current_version;
    public int rom_version;
    public boolean force_upgrade;
    public String version_name;
    public String version_desc;
    /**
     * The patch to download, described by VersionInfo.
     */
    public VersionInfo patch_package;

    public VersionInfo getPatch_package() {
        return patch_package;
    }

    /**
     * Where a patch file is, with its size in bytes and its MD5 sum.
     */
    public static class VersionInfo {
        public String file_path;
        public long file_size;
        public String file_md5;

        public long getFile_size() {
            return file_size;
        }

        public String getFile_md5() {
            return file_md5;
        }
    }
}
