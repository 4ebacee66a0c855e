/*
 * Runs PrireTix.main end to end against a temporary home built by setUpHome, which holds a local
 * menu template, two reference versions under tmp/proj/reference, DSCommon.properties and two
 * German message templates. A matching local template rewrites the patchesInstalled tag and moves
 * templates under backup/proj. A failed backup, a non-matching template or a missing template
 * leaves the files in place.
 */
package priretix;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

public class PrireTixTest {

    /**
     * Only the patchesInstalled line is rewritten, so the comment line and the spaced other entry
     * must come through unchanged.
     */
    static final String properties = "# patches\npatchesInstalled = Lifecycle Manager, Foo, LCM_Patch\nother = a , b\n";

    @TempDir
    Path home;

    @AfterEach
    void clearProperties() {
        // InsertList is a process-wide property, so clearing it keeps Bar from leaking into tests
        // that expect an unchanged properties file.
        System.clearProperty("InsertList");
    }

    private void write(String path, String text) throws IOException {
        Path file = home.resolve(path);
        Files.createDirectories(file.getParent());
        Files.writeString(file, text);
    }

    private String read(String path) throws IOException {
        return Files.readString(home.resolve(path));
    }

    private void setUpHome(String localTarget) throws IOException {
        write("amber/templates/local/EditSelectedMenu.vdf", localTarget);
        write("tmp/proj/reference/ver1.0/EditSelectedMenu.vdf", "<menu><item id=\"old\"/></menu>");
        write("tmp/proj/reference/ver1.1/EditSelectedMenu.vdf", "<menu><item id=\"a\"/></menu>");
        write("config/DSCommon.properties", properties);
        write("amber/templates/de/local/EditSelectedMenuMessages.vdf", "messages");
        write("amber/templates/de/local/HelpDeskLibMessages.vdf", "help");
    }

    private void run() {
        // The home argument is the root that every path resolves against, and proj names both the
        // tmp/proj reference folder and the backup/proj target.
        PrireTix.main(new String[] {"DEBUG", home.toString(), "en", "amber", "proj", "EditSelectedMenu.vdf"});
    }

    @Test
    void matchUpdatesTagAndBacksUpTemplates() throws IOException {
        // Differs from the ver1.1 reference only by an XML comment, yet it still counts as a
        // match.
        String local = "<menu><!-- local note --><item id=\"a\"/></menu>";
        setUpHome(local);
        System.setProperty("InsertList", "Bar");

        run();

        // Lifecycle Manager and LCM_Patch are dropped, Foo is kept, and Bar is appended from
        // InsertList.
        assertEquals("# patches\npatchesInstalled=Foo,Bar\nother = a , b\n", read("config/DSCommon.properties"));
        assertFalse(Files.exists(home.resolve("amber/templates/local/EditSelectedMenu.vdf")));
        assertEquals(local, read("backup/proj/amber/templates/local/EditSelectedMenu.vdf"));
        assertFalse(Files.exists(home.resolve("amber/templates/de/local/EditSelectedMenuMessages.vdf")));
        assertEquals("messages", read("backup/proj/amber/templates/de/local/EditSelectedMenuMessages.vdf"));
        // The HelpDeskLib messages are deleted without a backup copy.
        assertFalse(Files.exists(home.resolve("amber/templates/de/local/HelpDeskLibMessages.vdf")));
        assertFalse(Files.exists(home.resolve("backup/proj/amber/templates/de/local/HelpDeskLibMessages.vdf")));
    }

    @Test
    void failedBackupKeepsTemplate() throws IOException {
        setUpHome("<menu><item id=\"a\"/></menu>");
        // A plain file sitting where the backup directory must go makes creating that directory
        // fail.
        write("backup/proj/amber/templates/local", "a file where the backup folder goes");
        run();
        assertEquals("<menu><item id=\"a\"/></menu>", read("amber/templates/local/EditSelectedMenu.vdf"));
    }

    @Test
    void noMatchOrNoTargetChangesNothing() throws IOException {
        setUpHome("<menu><item id=\"b\"/></menu>");
        run();
        assertEquals(properties, read("config/DSCommon.properties"));
        assertTrue(Files.exists(home.resolve("amber/templates/local/EditSelectedMenu.vdf")));

        // With the target gone nothing is backed up, so no backup folder is created at all.
        Files.delete(home.resolve("amber/templates/local/EditSelectedMenu.vdf"));
        run();
        assertEquals(properties, read("config/DSCommon.properties"));
        assertTrue(Files.exists(home.resolve("amber/templates/de/local/EditSelectedMenuMessages.vdf")));
        assertTrue(Files.exists(home.resolve("amber/templates/de/local/HelpDeskLibMessages.vdf")));
        assertFalse(Files.exists(home.resolve("backup")));
    }
}
