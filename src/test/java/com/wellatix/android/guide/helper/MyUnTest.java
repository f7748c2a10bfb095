/*
 * Checks that a program, run as its own JVM in a temporary folder, joins split zip parts zip.001
 * to zip.003 from a run folder in number order and unpacks them into an unzip folder there. The
 * test builds a two-entry zip in memory, cuts it into thirds, writes them, then compares the
 * unpacked files byte for byte.
 */
package com.wellatix.android.guide.helper;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Random;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class MyUnTest {

    @Rule
    public TemporaryFolder mFolder = new TemporaryFolder();

    @Test
    public void joinsTheSplitPartsInTheRunFolderAndUnpacksThem() throws Exception {
        byte[] aFirst = new byte[20000];
        // Seeded with 1, so every run writes the same 20000 bytes.
        new Random(1).nextBytes(aFirst);
        byte[] aSecond = "second file".getBytes("UTF-8");
        ByteArrayOutputStream aZip = new ByteArrayOutputStream();
        ZipOutputStream aOut = new ZipOutputStream(aZip);
        aOut.putNextEntry(new ZipEntry("a.bin"));
        aOut.write(aFirst);
        aOut.putNextEntry(new ZipEntry("docs/b.txt"));
        aOut.write(aSecond);
        aOut.close();
        byte[] aBytes = aZip.toByteArray();

        File aRunDir = new File(mFolder.getRoot(), "D:\\projects \\guide-mobile\\DBU\\tmp\\unzipper");
        aRunDir.mkdirs();
        // The last part takes the remainder: for a 20300-byte zip aThird is 6766, giving parts of
        // 6766, 6766 and 6768 bytes.
        int aThird = aBytes.length / 3;
        // written in reverse, so that directory order is not name order
        Files.write(new File(aRunDir, "zip.003").toPath(), Arrays.copyOfRange(aBytes, 2 * aThird, aBytes.length));
        Files.write(new File(aRunDir, "zip.002").toPath(), Arrays.copyOfRange(aBytes, aThird, 2 * aThird));
        Files.write(new File(aRunDir, "zip.001").toPath(), Arrays.copyOfRange(aBytes, 0, aThird));
        // a folder left in the run folder by an earlier run, listed before the parts
        new File(aRunDir, "unzip").mkdir();

        // Starts the class's main with this JVM's java binary and classpath, working in the
        // temporary root so relative paths resolve there; its output goes to the test's console.
        Process aRun = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(),
                "-cp", System.getProperty("java.class.path"), MyUn.class.getName())
                .directory(mFolder.getRoot()).inheritIO().start();
        assertEquals(0, aRun.waitFor());

        File aTarget = new File(aRunDir.getPath() + "\\unzip");
        assertArrayEquals(aFirst, Files.readAllBytes(new File(aTarget, "a.bin").toPath()));
        assertArrayEquals(aSecond, Files.readAllBytes(new File(aTarget, "docs/b.txt").toPath()));
    }
}
