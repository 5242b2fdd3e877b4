/*
 * Uploads files through the upload page and checks the saved path, content and reported size, and
 * the refusal message above 4096 bytes.
 */
package cat.gencat.justicia.example;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Test;

/**
 * The upload page saves files up to the 4k limit and refuses larger ones.
 */
public class UploadIT {

	private final Browser browser = new Browser();

	private String upload(String name, byte[] content) throws Exception {
		// A fresh GET per upload gives a current view state for the multipart post.
		browser.get("upload.xhtml");
		browser.upload("upload.xhtml", "f:file", name, content, "f", "f", "f:upload", "Upload");
		return browser.text("path");
	}

	@Test
	public void filesAreSavedUnderTheirOwnNamesUpToTheLimit() throws Exception {
		byte[] first = "first file\n".getBytes(StandardCharsets.UTF_8);
		String path = upload("first.txt", first);
		assertTrue(path, Paths.get(path).getFileName().toString().matches("ejcat_\\d{20}_first\\.txt"));
		assertArrayEquals(first, Files.readAllBytes(Paths.get(path)));
		// "first file\n" is ten characters and a newline, 11 bytes in UTF-8.
		assertEquals("11", browser.text("size"));
		String second = upload("second.txt", new byte[4096]);
		assertNotEquals(path, second);
		assertEquals(4096, Files.size(Paths.get(second)));

		// One byte over 4096: no path is shown, and the message gives both sizes with grouping
		// commas.
		assertEquals("", upload("big.bin", new byte[4097]));
		assertTrue(browser.body, browser.body.contains("El fitxer big.bin ocupa 4,097 bytes i el maxim permes es 4,096 bytes"));
	}
}
