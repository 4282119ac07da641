/*
 * Command-line entry: args[0] is the input directory, and an optional args[1] replaces the tool
 * folder. Otherwise the folder is the directory containing this class's code source, URL-decoded,
 * with "/" appended.
 */
package com.amazon.KCRHTMLValidator;

import java.io.File;
import java.net.URLDecoder;

/*
 * Entry Point Class. All entry points are to be declared here.
 */
public class Main {
	
    public static void main(String[] args) throws Exception {
    	prodmain(args);
    }
	
	public static void prodmain(String[] args) throws Exception {
		String realPath = (new File(Main.class.getProtectionDomain().getCodeSource().getLocation().getPath())).getParent();
    	realPath = realPath + "/";
    	realPath = URLDecoder.decode(realPath, "UTF-8");
    	if(args.length>1 && args[1]!=null)realPath = args[1];
    	   	
    	IntrfcBwMainValidator obj = new IntrfcBwMainValidator();
    	String inputDir = args[0];
		obj.CallValidator(inputDir,realPath, false, true, false);  	
	}

	
	/**
	 * Logs status to standard output and keeps the work files.
	 */
	public static void testmain(String inpFilePath , String webKitinpFilePath) throws Exception {
		
		IntrfcBwMainValidator obj = new IntrfcBwMainValidator();
		obj.CallValidator(inpFilePath, webKitinpFilePath, true, false, false);
	}

}
