/*
 * Command-line entry point that reads six positional arguments into static fields, prints two
 * derived template paths, and passes the home, project and target names to PrireTixOps, which does
 * all the checking and file changes.
 */
package priretix;

import java.io.File;

public class PrireTix {
	  
	static final String templates = "templates";
	static final String local = "local";
	static final String system = "system";

	static final String addOp = "add";
	static final String removeOp = "remove";
	
    static final String defDebugLvl = "DEBUG";
    
    static String debugLvl = "INFO";
    static String dsHome = ".";
    static String locale = "en";
    static String amberDir = "config";
    static String projDir = "tmp";
    static String targetFile = "";
    
    public static void main(final String args[]) {
	       	    
		int argNum = 0;
	    // The arguments come in a fixed order: debug level, home, locale, template base, project
	    // and target file. Fewer than six throws ArrayIndexOutOfBoundsException, and this class
	    // never reads debugLvl or locale again.
	    debugLvl = args[argNum++];
	    dsHome = args[argNum++];
	    locale = args[argNum++];
	    amberDir = args[argNum++];
	    projDir = args[argNum++];
	    targetFile = args[argNum++];

	    amberDir = dsHome + File.separator + amberDir + File.separator + templates;
	    
	    String testFile = amberDir + File.separator + local + File.separator + targetFile;
	    String referenceDir = dsHome + File.separator + "tmp" + File.separator + projDir + File.separator + "reference";
	    String referenceFile = referenceDir + File.separator + "ver1.0" + File.separator + targetFile;
	    
	    System.out.println(testFile + "\n" + referenceFile);

	    // The constructor does all the work. testFile and referenceFile above are only printed,
	    // and PrireTixOps builds its own paths from dsHome, so the template base argument does not
	    // reach it.
	    new PrireTixOps(dsHome, projDir, targetFile);
	 	
    }
    
}
