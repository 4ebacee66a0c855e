/*
 * Exercises PatchTagUpdate.updatePropertyFile directly against a properties file in a temporary
 * home, covering one successful rewrite that drops listed entries, one failed write through the
 * .hld copy, and one missing file.
 */
package priretix;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.FileNotFoundException;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

public class PatchTagUpdateTest {

    @TempDir
    Path home;

    @Test
    void updatePropertyFileRules() throws Exception {
        // No config/DSCommon.properties under this home, so the constructor changes nothing.
        PatchTagUpdate update = new PatchTagUpdate(home.toString());
        Path file = home.resolve("DSCommon.properties");
        Files.writeString(file, "patchesInstalled = LCM , Foo ,  Lifecycle Manager\n");

        // "LCM" is a substring of the remove list; an empty insert appends nothing.
        assertTrue(update.updatePropertyFile(file.toString(), "patchesInstalled", "Lifecycle Manager,LCM_Patch", ""));
        // Spaces around the key, the equals sign and each entry are dropped on rewrite, and Foo
        // survives because it is in neither list.
        assertEquals("patchesInstalled=Foo\n", Files.readString(file));
        // A successful update leaves no .hld copy behind, so the symlink below can be created
        // under that name.
        assertFalse(Files.exists(home.resolve("DSCommon.properties.hld")));

        // A copy that cannot be written (a full disk) leaves the original in place.
        Files.createSymbolicLink(home.resolve("DSCommon.properties.hld"), Path.of("/dev/full"));
        // The /dev/full device ties this step to a Linux-like system, and the failure is reported
        // by a false return rather than an exception.
        assertFalse(update.updatePropertyFile(file.toString(), "patchesInstalled", "", "Bar"));
        assertEquals("patchesInstalled=Foo\n", Files.readString(file));

        assertThrows(FileNotFoundException.class,
            () -> update.updatePropertyFile(home.resolve("missing.properties").toString(), "patchesInstalled", "", ""));
    }
}
