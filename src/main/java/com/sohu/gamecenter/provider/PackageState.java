package com.sohu.gamecenter.provider;

/**
 * Install/download state of one package version, stored by name in the state column of the
 * packages table. A download moves INSTALL_DOWNLOADING (or UPDATE_DOWNLOADING when an older
 * version is installed) to the matching _WAIT state when the file is complete, and the install
 * moves _WAIT to INSTALLED (or UPDATED).
 */
public enum PackageState {
    UNKNOW,
    INSTALL_WAIT,
    INSTALL_DOWNLOADING,
    INSTALL_DOWNLOADING_PAUSED,
    INSTALL_DOWNLOAD_FAILED,
    INSTALLED,
    UPDATE_WAIT,
    UPDATE_DOWNLOADING,
    UPDATE_DOWNLOADING_PAUSED,
    UPDATE_DOWNLOAD_FAILED,
    UPDATED
}
