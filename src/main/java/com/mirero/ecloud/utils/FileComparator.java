/*
 * Orders directories before files and sorts by case-insensitive name within each group, so folder
 * "b" comes before file "A".
 */
package com.mirero.ecloud.utils;

import java.io.File;
import java.util.Comparator;

public class FileComparator implements Comparator<File>{
	    public int compare(File file1, File file2) {
	        if (file1.isDirectory() && file2.isDirectory()
	                || file1.isFile() && file2.isFile()) {
	            return file1.getName().compareToIgnoreCase(file2.getName());
	        } else if (file1.isDirectory() && file2.isFile()) {
	            return -1;
	        } else if (file1.isFile() && file2.isDirectory()) {
	            return 1;
	        } else {
	            // If an entry is neither a directory nor a file, for example a path that no longer
	            // exists, the comparison falls back to name order.
	            return file1.getName().compareToIgnoreCase(file2.getName());
	        }
	    }

}
