/*
 * Wraps one URL result from a storage task; it stays null until setUrl runs.
 */
package com.norroria.models;

import androidx.annotation.Keep;

import java.net.URL;

@Keep
public class S3TaskResult {
    private URL uri = null;

    public URL getUrl() {
        return uri;
    }


    public void setUrl(URL uri) {
        this.uri = uri;
    }

}
