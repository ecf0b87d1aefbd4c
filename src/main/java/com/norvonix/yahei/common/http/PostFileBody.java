/*
 * Pairs a string key with a File; both fields are public and mutable.
 */
package com.norvonix.yahei.common.http;

import java.io.File;

public class PostFileBody {
    public String key;
    public File file;
    public PostFileBody(String key, File file){
        this.key = key;
        this.file = file;
    }
}
