/*
 * Checks the upload bean. It saves an uploaded file into a folder under a generated, original or
 * fixed name, and it validates the file size against the limit from the configuration text given
 * to the Faces fixture. Here that text is "1 K", which the bean reads as 1024 bytes.
 */
package cat.gencat.justicia.architecture.web;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.mockito.AdditionalAnswers.delegatesTo;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.when;

import cat.gencat.justicia.architecture.Faces;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.io.SequenceInputStream;
import java.nio.file.Files;

import javax.faces.validator.ValidatorException;

import org.apache.myfaces.custom.fileupload.UploadedFile;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class UploadFileBeanTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@BeforeClass
	public static void faces() throws Exception {
		new Faces("fileUpload.maxUploadSize= 1 K");
	}

	/**
	 * The mock file's stream delegates to a real stream split in two, so the bean must keep
	 * reading after a short read to copy everything.
	 */
	private static UploadedFile file(String name, byte[] data) throws Exception {
		UploadedFile file = mock(UploadedFile.class);
		when(file.getName()).thenReturn(name);
		when(file.getSize()).thenReturn((long) data.length);
		// two halves: available() and a read each stop at the end of the first
		int half = data.length / 2;
		// Wrapping the real stream in a delegating mock lets the test verify that close was
		// called.
		InputStream in = mock(InputStream.class, delegatesTo(new SequenceInputStream(new ByteArrayInputStream(data, 0, half),
				new ByteArrayInputStream(data, half, data.length - half))));
		when(file.getInputStream()).thenReturn(in);
		return file;
	}

	/**
	 * Each upload must save exactly the given bytes and close the input stream.
	 */
	private File upload(String target, String name, byte[] data) throws Exception {
		UploadFileBean bean = new UploadFileBean(folder.getRoot().getPath(), target);
		UploadedFile file = file(name, data);
		bean.setFile(file);
		bean.upload();
		assertArrayEquals(data, Files.readAllBytes(bean.getSavedFile().toPath()));
		verify(file.getInputStream()).close();
		return bean.getSavedFile();
	}

	@Test
	public void savedFileNameIsGeneratedKeptOrGiven() throws Exception {
		// 250000 bytes with a nonzero last byte show that the whole file is copied, not just the
		// first chunk.
		byte[] big = new byte[250000];
		big[249999] = 7;
		// With no target, the name is "ejcat_", twenty digits, an underscore, and the last part of
		// the client path.
		assertTrue(upload(null, "/client/docs/report.txt", big).getName()
				.matches("ejcat_\\d{20}_report\\.txt"));
		// _SOURCE_FILE_ keeps the client file name without its path, and any other target is used
		// as the name.
		assertEquals("report.txt", upload("_SOURCE_FILE_", "/client/path/report.txt", "abc".getBytes()).getName());
		assertEquals("fixed.bin", upload("fixed.bin", "/client/path/report.txt", "abc".getBytes()).getName());
	}

	@Test
	public void validationRefusesFilesOverTheLimit() throws Exception {
		UploadFileBean bean = new UploadFileBean();
		// The no-argument constructor still picks up the 1024 limit.
		assertEquals(1024, bean.getMaxSize());
		// A file of exactly 1024 bytes passes, while one byte more is refused.
		bean.validateFile(null, null, file("small.txt", new byte[1024]));
		try {
			bean.validateFile(null, null, file("big.txt", new byte[1025]));
			fail();
		} catch (ValidatorException e) {
			// The message shows both sizes with a grouping separator.
			assertEquals("El fitxer big.txt ocupa 1,025 bytes i el maxim permes es 1,024 bytes", e.getFacesMessage().getSummary());
		}
		// Validation alone saves no file.
		assertNull(bean.getSavedFile());
	}
}
