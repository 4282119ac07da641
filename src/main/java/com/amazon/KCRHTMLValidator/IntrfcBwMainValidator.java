/*
 * Entry methods that run validation for one directory, for every subdirectory of a root, or
 * compare two given files directly. CallValidator creates copy_input and webKitOutput folders
 * under the input directory and runs Validator.validate. It then writes a one-line status to
 * Validator.log there: "0 : …success", or "1 :" followed by the exception message.
 */
package com.amazon.KCRHTMLValidator;

import java.io.File;

/**
 * All public methods from here are exposed to outer module
 *
 */
public class IntrfcBwMainValidator{
	/**
	 * Default tool folder; it is replaced only when a non-empty path is passed.
	 */
	private String phantomJSPath= "bin/";
	
	public void CallValidator(String passedInputDir, String passedPhantomJSPath, boolean logToStream, boolean canDeleteFiles, boolean canPrintHTMLComparisonLogs) throws Exception{
		
		String inputDir = passedInputDir;
		String input_CopyDir = FileUtil.CombinePath(passedInputDir, "copy_input"); 
		String output_WebKitDir = FileUtil.CombinePath(passedInputDir,"webKitOutput");
		FileUtil.createDirectory(output_WebKitDir);
		FileUtil.createDirectory(input_CopyDir);
		String log = "";
		if(passedPhantomJSPath.length()>0)
		{
			this.phantomJSPath=passedPhantomJSPath;
		}

	    try{

		Validator objValidator = new Validator(phantomJSPath,inputDir,input_CopyDir,output_WebKitDir, canDeleteFiles, canPrintHTMLComparisonLogs);
			if(objValidator.validate())
			log = "0 : HTMLValidationStatus : "+ inputDir + " success";
	    }
	    catch (Exception ex) {
	    	log = "1 : HTMLValidationStatus : "+ ex.getMessage();
	    }
	  
	    // The log file is written whether validation succeeded or threw. The work folders are
	    // removed afterwards only when canDeleteFiles is set.
	    FileUtil.writeToFile(FileUtil.CombinePath(inputDir, "Validator.log"), log);
	   if(canDeleteFiles){ FileUtil.deleteFile(input_CopyDir,output_WebKitDir);}
	    if(logToStream) System.out.println(log);
    }
	
	public void CallValidatorForAllAsins(String passedInputDir, String passedPhantomJSPath, String relHtmlsPath, boolean logToStream, boolean canDeleteFiles, boolean canPrintHTMLComparisonLogs) throws Exception{
		
	    	File inpDirFiles = new File(passedInputDir);
	    	// Each entry under the root is treated as a directory that holds relHtmlsPath.
	    	for(File f : inpDirFiles.listFiles())
	    	{
	    		String unzipDir = FileUtil.CombinePath(passedInputDir,f.getName(),relHtmlsPath);
	    		CallValidator(unzipDir, passedPhantomJSPath, logToStream, canDeleteFiles, canPrintHTMLComparisonLogs);
	    	}
	   
	}
	
	public void CallComparison(String inputDirOne, String inputDirTwo, boolean canPrintHTMLComparisonLogs) throws Exception
	{

	    Validator objVldtr = new Validator(canPrintHTMLComparisonLogs);
		boolean diffSucess = objVldtr.getComparisonResult(inputDirOne,inputDirTwo);
		if(diffSucess)
            System.out.println("Diff Sucess");
		else
            System.out.println("Diff Failed : "+objVldtr.getComparisonLog());
	}
}
