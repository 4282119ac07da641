/*
 * Tests HTMLComparator by parsing small XML strings into DOM documents and comparing an input
 * document with a webKitOutput document. Each case checks the boolean result and, where it
 * matters, the text of getLog(). The cases cover equal pages, extra elements, differing attributes
 * and text, table wrappers, surplus whitespace and a body on one side only.
 */
package com.amazon.KCRHTMLValidator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.Test;
import org.w3c.dom.Document;

public class HTMLComparatorTest {

	/**
	 * Parses the string's UTF-8 bytes with a default DocumentBuilderFactory, so the markup must be
	 * well-formed XML.
	 */
	private static Document doc(String xml) throws Exception {
		return DocumentBuilderFactory.newInstance().newDocumentBuilder()
				.parse(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)));
	}

	/**
	 * Builds a new comparator per call, so no log or state carries over between these comparisons.
	 */
	private static boolean same(String input, String webKitOutput) throws Exception {
		return new HTMLComparator(false).compareDocuments(doc(input), doc(webKitOutput));
	}

	@Test
	public void comparesDocumentsAndAttributes() throws Exception {
		String page = "<html><body><p id='a'>x</p></body></html>";
		HTMLComparator comparator = new HTMLComparator(false);
		assertTrue(comparator.compareDocuments(doc(page), doc(page)));
		// The extra img exists only in the second document, so the node lists differ in length and
		// the log names it as present in webKitOutput.
		assertFalse(comparator.compareDocuments(doc(page), doc("<html><body><p id='a'>x</p><img/></body></html>")));
		assertTrue(comparator.getLog(), comparator.getLog().startsWith("Tag : img attribute = (parent Tag:body"));
		assertTrue(comparator.getLog(), comparator.getLog().endsWith("present in webKitOutput additionally : NodeListLengthCheck failed"));

		// Parsed once so that the attribute maps compared below come from separate documents.
		Document first = doc(page);
		String other = "<html><body><p id='b'>x</p></body></html>";
		// The same comparator is reused after a failure; only the id value differs here.
		assertFalse(comparator.compareDocuments(doc(page), doc(other)));
		assertFalse(same(page, "<html><body><p id='a'>y</p></body></html>"));
		assertTrue(comparator.compareAttributes(first.getElementsByTagName("p").item(0).getAttributes(), doc(page).getElementsByTagName("p").item(0).getAttributes()));
		assertFalse(comparator.compareAttributes(first.getElementsByTagName("p").item(0).getAttributes(), doc(other).getElementsByTagName("p").item(0).getAttributes()));
	}

	@Test
	public void unwrapsTableGroupsAndIgnoresSurplusWhitespace() throws Exception {
		// Wraps the cells in colgroup and tbody and adds trailing whitespace text; the plain page
		// must still match in both directions.
		String grouped = "<html><body><table><colgroup><col/></colgroup><tbody><tr><td>1</td></tr></tbody></table> \n</body></html>";
		String plain = "<html><body><table><col/><tr><td>1</td></tr></table></body></html>";
		assertTrue(same(grouped, plain));
		assertTrue(same(plain, grouped));
		assertTrue(same("<html><body><p/>\n</body></html>", "<html><body><p/>\n\n\n</body></html>"));
		assertTrue(same("<html><head/></html>", "<html><head/></html>"));
	}

	@Test
	public void failsOnBodyOnOneSideOnly() throws Exception {
		HTMLComparator comparator = new HTMLComparator(false);
		// Only the first page lacks a body, which fails before any node-by-node comparison,
		// leaving exactly one log message.
		assertFalse(comparator.compareDocuments(doc("<html><head/></html>"), doc("<html><body/></html>")));
		assertEquals("BasicCheck failed", comparator.getLog());
	}
}
