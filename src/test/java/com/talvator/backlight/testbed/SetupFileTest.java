/*
 * Checks that SetupFile.deleteFile refuses both a missing path and a directory with
 * IllegalArgumentException.
 */
package com.talvator.backlight.testbed;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class SetupFileTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void deleteRefusesWhatIsNoMarkerFile() throws Exception {
        SetupFile setupFile = new SetupFile();
        File missing = new File(folder.getRoot(), "setup");
        assertThrows(IllegalArgumentException.class, () -> setupFile.deleteFile(missing.getPath()));
        assertThrows(IllegalArgumentException.class, () -> setupFile.deleteFile(folder.getRoot().getPath()));
        // The refused calls leave no marker file behind, and the class still reports that none
        // exists.
        assertFalse(new File(SetupFile.appDataFolderName + SetupFile.resetFileName).exists());
        assertFalse(setupFile.doesSetupFileExist());
    }
}
