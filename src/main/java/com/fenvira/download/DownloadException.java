/*
 * An IOException that also carries an integer download error code, which getCode returns within
 * the package.
 */
package com.fenvira.download;

import java.io.IOException;

public final class DownloadException extends IOException {

    private int code;

    DownloadException(int code, String msg) {
        super(msg);
        this.code = code;
    }

    int getCode() {
        return code;
    }
}
