/*
 * Stand-in for io.paperdb:paperdb, which no registry serves: only what the app calls. Each book is
 * a folder under the app's files folder, each key a file holding its value through Java's object
 * streams.
 */
package io.paperdb;

import android.content.Context;

import java.io.File;

public class Paper {

    private static File root;

    public static void init(Context context) {
        root = new File(context.getFilesDir(), "io.paperdb");
    }

    public static Book book(String name) {
        return new Book(new File(root, name));
    }
}
