package com.amazon.KCRHTMLValidator;

import java.io.FileInputStream;
import java.io.IOException;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import nu.validator.htmlparser.common.XmlViolationPolicy;
import nu.validator.htmlparser.dom.HtmlDocumentBuilder;

import org.w3c.dom.Document;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * Validates the html with the Webkit/PhantomJS and compares the two documents to report the mismatches
 * It takes as input the Kindle Converter Output Directory and webkit path and performs the validation on all the files
 * in the directory
 */
public class Validator {
	
    private String _phantomJSPath;
    private String _originalInpDir;
    private String _copyInpDir;
    private String _webKitOutDir;
    private String _log;
    private boolean _canDeleteFiles;
    private boolean _canPrintHTMLComparisonLogs;

    /**
     * Only the first html/head pair carrying node-pos='-1' is rewritten, and whitespace between
     * the two tags is dropped.
     */
    private static Pattern htmlPttrn = Pattern.compile("<html(.*?)node-pos='-1'.*?>(\\s)*<head(.*?)node-pos='-1'.*?>"); 
    private static Pattern brPttrn = Pattern.compile("<br (.*?)></br>");
    /**
     * Every & is escaped, entity starts included, e.g. "&lt;" becomes "&amp;lt;".
     */
    private static Pattern ampPttrn = Pattern.compile("&");
    /**
     * Every "xml" occurrence, in markup or text, becomes "lmx". WebKit runs on the rewritten copy,
     * so both compared files share the spelling.
     */
    private static Pattern xmlPttrn = Pattern.compile("xml");
    /**
     * Matches only "\n" directly after the tag's ">"; "\r\n" is left as is.
     */
    private static Pattern prePttrn = Pattern.compile("<pre(.*?)>\n");
    

    /**
     * Paths stay null here, so only getComparisonResult is usable.
     */
    public Validator(boolean canPrintHTMLComparisonLogs)
    {
        _canPrintHTMLComparisonLogs = canPrintHTMLComparisonLogs;
    }
    
    public Validator(String toolPath, String inpDir, String copyInpDir ,String outDir, boolean canDeleteFiles, boolean canPrintHTMLComparisonLogs){

    	this._phantomJSPath = toolPath;
    	this._originalInpDir = inpDir;
    	this._webKitOutDir = outDir;
    	this._copyInpDir = copyInpDir;
    	this._canDeleteFiles = canDeleteFiles;
    	_canPrintHTMLComparisonLogs = canPrintHTMLComparisonLogs;
    	
    }
    
    /**
     * Executes the webkit process on passed html file and writes the output of the webkit in the passed output directory
     */
    private void executeWebkit (String inp,String out)
    {
        String cmd = "";
        String phanJSPath = "";
        String jsPath = "";
        
        // The tool path is concatenated directly, so it needs a trailing separator.
        if (FileUtil.isWindowsPlatform()) {
        	phanJSPath = _phantomJSPath + "phantomjs_mobi82html.exe";
        	jsPath = _phantomJSPath + "javaScriptUtil_mobi82html.js";
        	cmd = _phantomJSPath + "phantomjs_mobi82html.exe "+ _phantomJSPath + "javaScriptUtil_mobi82html.js "+inp+" "+out;

        } else {
        	phanJSPath = _phantomJSPath + "phantomjs_mobi82html";
        	jsPath = _phantomJSPath + "javaScriptUtil_mobi82html.js";
        	cmd = phanJSPath +" "+ jsPath+" "+inp+" "+out;
        }

       
    
		try {
			// Arguments are passed separately, so paths containing spaces need no quoting. cmd is
			// used only in the error message.
			Process process = Runtime.getRuntime().exec(new String[] {phanJSPath,jsPath ,inp ,out});
			
			// Both streams are handled concurrently and joined before waitFor, so a full pipe
			// cannot stall the child and the output file is complete before comparison.
			ProcessHandler input = new ProcessHandler(process.getInputStream(),"INPUT");
			ProcessHandler error = new ProcessHandler(process.getErrorStream(),"ERROR");
			
			input.start();
			error.start();
			
			input.join();
			error.join();
			
			process.waitFor();
			
		} catch (Exception e) {
			// Failures are printed, not thrown. A missing output file then surfaces when
			// getComparisonResult opens it.
			System.out.print("Exception occured "+e+" "+cmd);
		}
		 
    }
    /*
     * Removes the newline that directly follows a <pre> start tag.
     */
    public String removeNewlineAfterPre(String s){
        s = prePttrn.matcher(s).replaceAll("<pre$1>");
    	return s;
    }
    
    /**
     * Updates the namespaces to match Input with webkit output as xml: namspace is being ignored by parser.
     * Replaces <br></br> to <br/>, escapes every & and removes the newline after <pre> tags
     */
    private void replaceNamespaceAndBr(String inp, String out) throws Exception
    {
        // Order of the rewrites: html/head collapse, xml rename, br, ampersand escaping, then pre
        // newline.
        String text = FileUtil.readFromFile(inp);
    	text = htmlPttrn.matcher(text).replaceFirst("<html$1node-pos='-1'><head$3node-pos='-1'>");
    	text = xmlPttrn.matcher(text).replaceAll("lmx");
    	text = brPttrn.matcher(text).replaceAll("<br $1/>");
        text = ampPttrn.matcher(text).replaceAll("&amp;");
    	text = removeNewlineAfterPre(text);
		FileUtil.writeToFile(out, text);
    }
    
    /**
     * Calls the comparator to compare the two html and set the log and return boolean status. True in case of success and False in case of failure
     */
    public boolean getComparisonResult(String copyInp,String webKitOut) throws ParserConfigurationException, SAXException, IOException
    {
    	// The copy is parsed as strict XML and must be well-formed; the WebKit output goes through
    	// the lenient HTML parser.
    	DocumentBuilderFactory factory
        = DocumentBuilderFactory.newInstance();
    	// no external entities or DTDs are fetched while parsing the input
    	factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
    	factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
    	factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
    	DocumentBuilder builder = factory.newDocumentBuilder();
    	HtmlDocumentBuilder hb = new HtmlDocumentBuilder(XmlViolationPolicy.ALLOW);
    	hb.setXmlnsPolicy(XmlViolationPolicy.ALLOW);
    	hb.setXmlPolicy(XmlViolationPolicy.ALLOW);
    	hb.setMappingLangToXmlLang(true);

		Document firstDoc, secondDoc;
		//get UTF8 encoded stream from files, closed again after parsing
		try(FileInputStream first = new FileInputStream(copyInp); FileInputStream second = new FileInputStream(webKitOut)){
			InputSource isFirst = new InputSource(first);
			// Both files are read as UTF-8 whatever encoding they declare.
			isFirst.setEncoding("UTF8");
			InputSource isSecond= new InputSource(second);
			isSecond.setEncoding("UTF8");

			firstDoc = builder.parse(isFirst);
			secondDoc = hb.parse(isSecond);
		}

		HTMLComparator htmlComp = new HTMLComparator(_canPrintHTMLComparisonLogs);
		// The copy is passed first, so "input" in the comparator log refers to it.
		boolean diffSucess = htmlComp.compareDocuments(firstDoc, secondDoc);	
		_log = htmlComp.getLog();
		return diffSucess;
    }
    
    /**
     * Performs the complete validation and throws an exception for the first file that fails
     */
    public boolean validate() throws Exception
    {
    	//list of files in the input directory
		String[] names = FileUtil.getFiles(_originalInpDir);
    	
    	//loops around the list of files
		for(String name : names)
    	{
			// Processing stops at the first failing file; validate never returns false.
			String inp = FileUtil.CombinePath(_originalInpDir,name);
			String copyInp = FileUtil.CombinePath(_copyInpDir, name);
			// For example, a.html is rendered to webKitOutput/out_a.html.
			String webKitOut = FileUtil.CombinePath(_webKitOutDir, "out_"+name);
    		try
    		{
    			replaceNamespaceAndBr(inp, copyInp);
    			executeWebkit(copyInp, webKitOut);	
    			boolean diffSuccess = getComparisonResult(copyInp,webKitOut);
    			if(!diffSuccess)
    			{
    				//Clear files in case of failure too. Copy Input and WebKitOutput directory does not contains any important files
    				if(_canDeleteFiles){FileUtil.deleteFile(copyInp,webKitOut);FileUtil.deleteFile(_copyInpDir,_webKitOutDir);}
    				//_log stores the log of the comparator
    				String exc = inp+" : failed "+_log;
    				throw new Exception(exc);
    			}
                
    			// On success only this file's pair is deleted; the caller removes the directories.
    			if(_canDeleteFiles) FileUtil.deleteFile(copyInp,webKitOut);
    		}	
    		catch (Exception ex) {
    			throw new Exception(inp+" "+ex.getMessage());
    			}
    		}
    	return true;
    }
    
    public String getComparisonLog()
    {
    	return _log;
    }

}
