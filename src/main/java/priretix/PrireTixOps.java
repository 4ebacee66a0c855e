/*
 * Checks whether a template file under the home directory matches one of a project's reference
 * copies; if it does, it updates the patch tag entry and then backs up and deletes related menu
 * template files. Everything runs from the constructor: it compares the target with each version's
 * reference through xmlEqual, then calls PatchTagUpdate and after it moveFiles, which relies on
 * backupFile and copyFile. lcmInstalled and lcmMoved record the outcome on the instance.
 */
package priretix;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;

public class PrireTixOps {
	
	static final String EditSelectedMenu = "EditSelectedMenu.vdf";
	static final String EditSelectedMenuMessages = "EditSelectedMenuMessages.vdf";
	static final String[] versions = {"ver1.0", "ver1.1"};
	/**
	 * moveFiles visits each of these locales' local template directories in this order.
	 */
	static final String[] locales = {"en", "de", "es", "fr", "ja", "ko", "zh_CN", "zh_TW"};
	
	String dsHome = "";
	String dsProj = "";
	String dsFile = "";
	String amberTemplatesDir = "";
	String referenceDir = "";
	String backupDir = "";
	
	File targetFile = null;
	
	boolean lcmInstalled = false;
	boolean lcmMoved = false;
	
	public PrireTixOps(String home, String proj, String target) {
		
		dsHome = home;
		dsProj = proj;
		dsFile = target;
	    amberTemplatesDir = dsHome + File.separator + "amber" + File.separator + "templates";
	    targetFile = new File(amberTemplatesDir + File.separator + "local" + File.separator + dsFile);
	    referenceDir  = dsHome + File.separator + "tmp" + File.separator + dsProj + File.separator + "reference";
	    // This path is relative; moveFiles puts the home directory in front of it.
	    backupDir  = "backup" + File.separator + dsProj;
		
	    if (targetFile.exists()) {
			for (String version : versions) {
			    String referenceFile = referenceDir + File.separator + version + File.separator + dsFile;
			    System.out.print("Before " + lcmInstalled  + " After "); 
			    // Once a version matches, the || short-circuits and later versions are not parsed;
			    // a missing or unparsable reference counts as no match.
			    lcmInstalled = lcmInstalled || xmlEqual(targetFile.getAbsolutePath(), referenceFile);
			    System.out.println(lcmInstalled  + "\t" + referenceFile);
			}
	    }
		
	    System.out.println("Check result - lcmInstalled " + lcmInstalled);
	    
	    // Update PatchTag in DSCommon.properties
	    if (lcmInstalled) {
	    	try {
				// PatchTagUpdate throws IllegalStateException when the properties edit fails,
				// which skips moveFiles and leaves lcmMoved false. A missing properties file is
				// handled inside PatchTagUpdate, so the moves still run.
				new PatchTagUpdate(dsHome);
				moveFiles();
				lcmMoved = true;
				
			} catch (Exception e) {
				e.printStackTrace();
			}
	    }
	}
	
	private void moveFiles() {
		
	    File backupFolder = new File(dsHome + File.separator + backupDir + File.separator + "amber" + File.separator + "templates");
	    // mkdir creates only the last directory level and returns false without throwing if the
	    // parent is absent. backupFile later calls mkdirs on each deeper directory, which creates
	    // any missing parents.
	    backupFolder.mkdir();
    	
	    // Handle the EditSelectedMenu in the non-locale local directory
	    try {
	    	File srcLocalDir = new File(amberTemplatesDir + File.separator + "local");
	    	File backupLocalDir = new File(backupFolder + File.separator + "local");
		    File messageFile = new File(amberTemplatesDir + File.separator + "local" + File.separator + EditSelectedMenu);
		    if (messageFile.exists()) {
			    // Deletion happens only after the backup completes; if backupFile throws, control
			    // jumps to the catch and the original stays in place.
			    backupFile(srcLocalDir, backupLocalDir, EditSelectedMenu);
			    messageFile.delete();
		    }
	    } catch (Exception e) {
	    	e.printStackTrace();
	    }
	    
	    
	    
	    // Handle the locale files
	    for (String locale : locales) {
	    	// Each locale has its own try, so a failure in one locale does not stop the rest.
	    	try {
	    	    File srcLocalDir = new File(amberTemplatesDir + File.separator + locale + File.separator + "local");
	    	    File backupLocalDir = new File(backupFolder + File.separator + locale + File.separator + "local");
	    	    
	    	    // For each locale, delete %desktop server%\amber\templates\%locale%\local\HelpDeskLibMessages.vdf  
	    	    File messageFile = new File(srcLocalDir + File.separator + "HelpDeskLibMessages.vdf");
	    	    if (messageFile.exists()) {
		    	    System.out.println("Deleting " + messageFile.getAbsolutePath());
	    	    	// This file is deleted without a backup copy.
	    	    	messageFile.delete();
	    	    }
	    	    
	    	    // For each locale, backup %desktop server%\amber\templates\%locale%\local\EditSelectedMenuMessages.vdf 
	    	    // and then delete it
	    	    messageFile = new File(srcLocalDir + File.separator + EditSelectedMenuMessages);
	    	    if (messageFile.exists()) {
	    		    backupFile(srcLocalDir, backupLocalDir, EditSelectedMenuMessages);
		    	    System.out.println("Deleting " + messageFile.getAbsolutePath());
	    	    	messageFile.delete();
	    	    }
	    	    
	    	} catch (Exception e) {
	    		e.printStackTrace();
	    	}
	    	
	    }	
	    
	}

	private void backupFile(File srcDir, File backupDir, String file) throws IOException {
		// Creates the full backup path when needed; copyFile then overwrites any file already at
		// the destination.
		backupDir.mkdirs();
		System.out.println("backupFile " + backupDir.getAbsolutePath());
		copyFile(srcDir.getAbsolutePath() + File.separator + file, 
			    backupDir.getAbsolutePath() + File.separator + file);
	}
	
	/**
	 * Copies in 1 KB chunks, writing only the bytes each read returned. An I/O error while
	 * copying is thrown to the caller, so the original is not deleted.
	 */
	private void copyFile(String srcFile, String destFile) throws IOException {

		File source = new File(srcFile);
	    File destination = new File(destFile);

	    FileInputStream fis = null;
	    FileOutputStream fos = null;
	    
	    try {
	        fis = new FileInputStream(source);
	        fos = new FileOutputStream(destination);

	        byte[] buffer = new byte[1024];
	        int read;

	        while ((read = fis.read(buffer)) != -1) {
	            fos.write(buffer, 0, read);
	        }
	        
	    } catch (IOException e) {
	        throw e;
	    } finally { 
	        // Close failures are ignored, and because both closes share one try, an exception from
	        // fis.close skips fos.close.
	        try {
	            if (fis != null) {
	            	fis.close();
	            }
	            if (fos != null) {
	            	fos.close();
	            }
	            
	        } catch (IOException e) {
	            
	        }
	    }		
	}


	private boolean xmlEqual(String xml1, String xml2) {
		
		boolean isEqual = false;
		
		try {
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			dbf.setNamespaceAware(true);
			// Coalescing turns CDATA sections into ordinary text and comments are dropped, so
			// files that differ only in those respects compare equal.
			dbf.setCoalescing(true);
			dbf.setIgnoringElementContentWhitespace(true);
			dbf.setIgnoringComments(true);
			// Do not resolve external entities
			dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
			dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
	
			DocumentBuilder db = dbf.newDocumentBuilder();
			Document doc1 = db.parse(xml1);
			doc1.normalizeDocument();

			Document doc2 = db.parse(xml2);
			doc2.normalizeDocument();

			// isEqualNode compares node types, names, attributes and children in order, so
			// reordered elements make the files unequal. Any parse or I/O exception leaves the
			// result false.
			isEqual = doc1.isEqualNode(doc2);

		} catch (Exception e) {
			e.printStackTrace();
		};
		
		return isEqual;
	}		
	
}
