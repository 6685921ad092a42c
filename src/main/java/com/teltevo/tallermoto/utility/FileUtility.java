/*
 * Builds PDF output paths in the pdf folder of the app's private files directory.
 */
package com.teltevo.tallermoto.utility;

import com.teltevo.tallermoto.application.GlobalContext;

import java.io.File;

/** Where the app writes its PDFs. */
public class FileUtility {

    /** The file of that name in the app's pdf folder, which is created when missing. */
    public static File newFile(String fileName) {
        File dir = new File(GlobalContext.getInstance().getFilesDir(), "pdf");
        // The result of mkdirs is not checked, because it is also false when the folder already
        // exists.
        dir.mkdirs();
        // Only the path is built; the file itself is not created here.
        return new File(dir, fileName);
    }
}
