/*
 * Runs Main.main, Main.testmain and both IntrfcBwMainValidator entry points on pages written into
 * a temporary folder, passing TOOLS as the tool folder. Results are read from the Validator.log
 * written into each page folder or from captured standard output. capture() swaps System.out for
 * an in-memory stream and restoreOut() puts the original back after every test, so output never
 * leaks between tests.
 */
package com.amazon.KCRHTMLValidator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.lang.management.ManagementFactory;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.xml.sax.SAXParseException;

import com.sun.management.UnixOperatingSystemMXBean;

/**
 * Runs each entry point as Main and outer modules call it, with the renderer stand-in in stubs/bin/ as the tool folder
 */
public class JobsTest {
	/**
	 * Relative, so it resolves against the working directory the tests run from.
	 */
	private static final String TOOLS = "stubs/bin/";
	private static final String GOOD = "<html node-pos='-1'><head node-pos='-1'></head><body><table><tr><td>1</td></tr></table></body></html>";
	/**
	 * A div inside a p; the validator is expected to report the div as present in input
	 * additionally.
	 */
	private static final String NESTED_DIV = "<html><head></head><body><p>a<div>b</div></p></body></html>";

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private final PrintStream stdout = System.out;
	private final ByteArrayOutputStream printed = new ByteArrayOutputStream();

	@After
	public void restoreOut() {
		System.setOut(stdout);
	}

	/**
	 * mkdirs builds nested folders such as parent/one/html; the folder, not the file, is returned
	 * because the validators take folders.
	 */
	private File page(String dir, String name, String text) throws Exception {
		File folder = new File(tmp.getRoot(), dir);
		folder.mkdirs();
		Files.writeString(new File(folder, name).toPath(), text);
		return folder;
	}

	private static String log(File folder) throws Exception {
		return Files.readString(new File(folder, "Validator.log").toPath());
	}

	/**
	 * Autoflush is on so printed holds each line as soon as it is written.
	 */
	private void capture() {
		System.setOut(new PrintStream(printed, true));
	}

	@Test
	public void mainValidatesOnlyHtmlPagesAndRemovesWorkFolders() throws Exception {
		File good = page("good", "a.html", GOOD);
		// Not well-formed, so the success logged below shows that only .html files are validated.
		page("good", "notes.txt", "not <xml");
		Main.main(new String[] {good.getPath(), TOOLS});
		// A passing folder logs status 0 with the folder path; copy_input and webKitOutput are
		// expected to be removed afterwards.
		assertEquals("0 : HTMLValidationStatus : " + good.getPath() + " success", log(good));
		assertFalse(new File(good, "copy_input").exists());
		assertFalse(new File(good, "webKitOutput").exists());

		// The unclosed p makes this page fail, logged as status 1 with the page's own path.
		File bad = page("bad", "b.html", "<html><body><p>open</body></html>");
		Main.main(new String[] {bad.getPath(), TOOLS});
		assertTrue(log(bad), log(bad).startsWith("1 : HTMLValidationStatus : " + new File(bad, "b.html").getPath()));
	}

	@Test
	public void testmainPrintsStatusAndKeepsRewrittenCopy() throws Exception {
		File folder = page("pages", "a.html", "<?xml version=\"1.0\"?>\n"
				+ "<html xmlns=\"http://www.w3.org/1999/xhtml\" node-pos='-1'>\n<head node-pos='-1'><title>t</title></head>"
				+ "<body><p>a&nbsp;b<br class=\"x\"></br></p><pre>\ncode</pre></body></html>");
		capture();
		Main.testmain(folder.getPath(), TOOLS);
		// trim drops the trailing newline of the single printed status line.
		assertEquals("0 : HTMLValidationStatus : " + folder.getPath() + " success", printed.toString().trim());
		assertTrue(new File(folder, "webKitOutput/out_a.html").exists());
		// The kept copy has xml rewritten to lmx, &nbsp; escaped as &amp;nbsp;, the br self-closed
		// and the newlines after the html tag and at the start of pre removed.
		assertEquals("<?lmx version=\"1.0\"?>\n"
				+ "<html lmxns=\"http://www.w3.org/1999/xhtml\" node-pos='-1'><head node-pos='-1'><title>t</title></head>"
				+ "<body><p>a&amp;nbsp;b<br class=\"x\"/></p><pre>code</pre></body></html>",
				Files.readString(new File(folder, "copy_input/a.html").toPath()));
	}

	@Test
	public void callValidatorForAllAsinsLogsEachPackage() throws Exception {
		// Each package under parent keeps its pages in an html folder, matching the third argument
		// below; each folder gets its own log.
		File good = page("parent/one/html", "a.html", GOOD);
		File bad = page("parent/two/html", "b.html", NESTED_DIV);
		new IntrfcBwMainValidator().CallValidatorForAllAsins(new File(tmp.getRoot(), "parent").getPath(), TOOLS, "html", false, true, false);
		assertEquals("0 : HTMLValidationStatus : " + good.getPath() + " success", log(good));
		assertTrue(log(bad), log(bad).startsWith("1 : HTMLValidationStatus : " + new File(bad, "b.html").getPath()));
		assertTrue(log(bad), log(bad).endsWith("Tag : div attribute = (parent Tag:p attribute =  ) present in input additionally : NodeListLengthCheck failed"));
	}

	@Test
	public void callComparisonPrintsResultAndLog() throws Exception {
		File folder = page("diff", "copy.html", "<html><body><p>x</p></body></html>");
		page("diff", "same.html", "<p>x</p>");
		page("diff", "other.html", "<div>x</div>");
		capture();
		// Expected to print Diff Sucess even though same.html holds only a p fragment.
		new IntrfcBwMainValidator().CallComparison(new File(folder, "copy.html").getPath(), new File(folder, "same.html").getPath(), false);
		new IntrfcBwMainValidator().CallComparison(new File(folder, "copy.html").getPath(), new File(folder, "other.html").getPath(), false);
		String[] lines = printed.toString().split("\n");
		assertEquals("Diff Sucess", lines[0]);
		assertTrue(lines[1], lines[1].startsWith("Diff Failed : ") && lines[1].contains("p ?= div"));

		page("diff", "broken.html", "<html><body><p>x</body></html>");
		// This cast only succeeds on Unix-like JVMs; elsewhere it throws ClassCastException.
		UnixOperatingSystemMXBean os = (UnixOperatingSystemMXBean) ManagementFactory.getOperatingSystemMXBean();
		long open = os.getOpenFileDescriptorCount();
		// broken.html is not well-formed, so the parse error escapes, and the unchanged descriptor
		// count shows the file was closed anyway.
		assertThrows(SAXParseException.class, () -> new IntrfcBwMainValidator().CallComparison(new File(folder, "broken.html").getPath(), new File(folder, "same.html").getPath(), false));
		assertEquals(open, os.getOpenFileDescriptorCount());
	}
}
