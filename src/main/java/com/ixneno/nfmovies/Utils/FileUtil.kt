package com.ixneno.nfmovies.Utils

import java.io.File

object FileUtil {
    /** Deletes the folder and everything below it; true when nothing of it is left. */
    fun deleteDirectory(dir: File): Boolean = dir.deleteRecursively()
}
