package app.resource;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertNull;

import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Test;

/** A pack "/rN" is the folder rN: an entry is the file of that name, whole. */
public class ResourceLoaderTest {

    @Test
    public void anEntryIsTheFileInThePackFolderAndAMissingOneIsNull() throws Exception {
        final ResourceLoader pack = new ResourceLoader("/r1");
        assertArrayEquals(Files.readAllBytes(Paths.get("src/main/resources/r1/gameLogo.sprite")),
                pack.getEntry("gameLogo.sprite").getBytes());
        assertNull(pack.getEntry("noSuchEntry.sprite"));
    }
}
