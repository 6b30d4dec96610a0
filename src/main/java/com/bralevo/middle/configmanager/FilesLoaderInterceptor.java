/*
 * Callback that receives a loaded file's URI, last-modified date and text content.
 */
package com.bralevo.middle.configmanager;

import java.util.Date;

public interface FilesLoaderInterceptor {
    void onFileLoaded(String uri, Date lastModified, String config);
}
