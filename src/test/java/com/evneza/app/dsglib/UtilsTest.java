/*
 * Checks that Utils.signFile hashes a file's bytes. Files with equal content get equal digests
 * whatever their names, different content gives a different digest, and the result equals
 * Utils.md5 of the same bytes.
 */
package com.evneza.app.dsglib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class UtilsTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Writes the text as UTF-8 into a new file in the per-test folder and returns its path;
     * newFile throws on a name already used in that folder.
     */
    private String write(String name, String content) throws IOException {
        File file = folder.newFile(name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(content.getBytes("UTF-8"));
        }
        return file.getPath();
    }

    @Test
    public void signFileGivesOneDigestPerContent() throws IOException {
        Utils.init(RuntimeEnvironment.getApplication());
        String photo = write("photo.jpg", "first photo");
        String samePhoto = write("copy.jpg", "first photo");
        String otherPhoto = write("other.jpg", "second photo");

        assertEquals(Utils.signFile(photo), Utils.signFile(samePhoto));
        assertNotEquals(Utils.signFile(photo), Utils.signFile(otherPhoto));
        // Ties signFile to md5 of the raw UTF-8 bytes, so the digest depends on content only and
        // not on the file name.
        assertEquals(Utils.md5("first photo".getBytes("UTF-8")), Utils.signFile(photo));
    }
}
