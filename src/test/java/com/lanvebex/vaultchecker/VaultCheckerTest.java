/*
 * Runs VaultChecker end to end through its main method, one job per test. Each test writes XML
 * inputs into a fresh JUnit temporary folder and points -db at an H2 database in that folder. It
 * then compares the result file, the correction file, database rows or printed text with what it
 * expects. The helpers share the folder _Dir and the fixed date DATE, so files written by file()
 * carry the same modification time that the XML elements state. check always writes result.xml at
 * one path, which is the file the repair test later passes to -repair.
 */
package com.lanvebex.vaultchecker;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Runs each job of VaultChecker through its main on a temporary vault database and store folder.
 */
public class VaultCheckerTest
{
    /**
     * Used both as the LASTUPDATEDATE attribute text and as file modification time, so that a file
     * found on disk and an element naming it agree on the date exactly.
     */
    private static final String DATE = "2026-01-01 10:00:00.0";

    /**
     * A new folder is made for every test, so the H2 database under it starts empty each time.
     */
    @TempDir
    Path _Dir;

    private String db()
    {
        // H2 takes the path as a file database name, so the job connections and the direct JDBC
        // connection in correctAppliesInsertUpdateAndDelete all open the same tables.
        return "jdbc:h2:" + _Dir.resolve("vault");
    }

    /** Writes a file of the given text, dated DATE, and returns its absolute path. */
    private String file(String pstrName, String pstrText) throws Exception
    {
        Path l_Path = _Dir.resolve(pstrName);
        // Needed for nested names such as store/sub/b.txt; it does nothing when the folder already
        // exists.
        Files.createDirectories(l_Path.getParent());
        Files.writeString(l_Path, pstrText);
        // Set after writing, since the write itself resets the modification time;
        // Timestamp.valueOf reads DATE in the JVM default time zone.
        l_Path.toFile().setLastModified(Timestamp.valueOf(DATE).getTime());
        return l_Path.toString();
    }

    private static String insertVault(String pstrOID, String pstrLocation, int pnSize)
    {
        // DOCSIZE is passed apart from the file content, so a test can state a size for a file
        // that does not exist.
        return "<INSERTVAULT OID=\"" + pstrOID + "\" DOCSIZE=\"" + pnSize + "\" DOCLOCATION=\"" + pstrLocation
             + "\" LASTUPDATEDATE=\"" + DATE + "\"/>";
    }

    private static String scopeURL(String pstrURL)
    {
        // Only the URL varies; the other attributes are fixed, and expected DANGLINGLCA elements
        // repeat them, including DOCSIZE 5.
        return "<SCOPEURL URL=\"" + pstrURL + "\" OID=\"LCA1\" TYPE=\"BusinessFile\" Attribute=\"Doc\" DOCSIZE=\"5\" LASTUPDATEDATE=\"" + DATE + "\"/>";
    }

    /** Runs -check on an extraction of the given elements and returns the elements of its result. */
    private List<String> check(String pstrElements, String... pastrOptions) throws Exception
    {
        String l_svResult = _Dir.resolve("result.xml").toString();
        // extraction.xml is overwritten on each call, so a second check in one test replaces the
        // first extraction.
        List<String> l_Args = new ArrayList<>(List.of("-db", db(), "-check", file("extraction.xml", "<ROOTNODE>" + pstrElements + "</ROOTNODE>"),
                                                      "-result", l_svResult));
        // Extra options such as -store or -noUNREFVAULT go after -result.
        l_Args.addAll(List.of(pastrOptions));
        VaultChecker.main(l_Args.toArray(new String[0]));
        return elements(l_svResult);
    }

    private static List<String> elements(String pstrFile) throws Exception
    {
        List<String> l_Elements = new ArrayList<>();
        // Matches only self-closing upper-case elements with attributes, so ROOTNODE tags are
        // skipped; elements come back in file order, which makes the list comparisons check order
        // too.
        Matcher l_Matcher = Pattern.compile("<[A-Z]+ [^>]*/>").matcher(Files.readString(Path.of(pstrFile)));
        while (l_Matcher.find())
            l_Elements.add(l_Matcher.group());
        return l_Elements;
    }

    private static long count(List<String> pElements, String pstrPrefix)
    {
        return pElements.stream().filter(l_svElement -> l_svElement.startsWith(pstrPrefix)).count();
    }

    @Test
    public void checkReportsDanglingAndUnreferenced() throws Exception
    {
        String l_svStore = _Dir.resolve("store").toString();
        String l_svB = file("store/sub/b.txt", "bbbbbb");
        String l_svC = file("store/c.txt", "cccc");
        String l_svExtraction = insertVault("0A01", file("store/a.txt", "aaaaa"), 5) + insertVault("0A02", "/gone/b.txt", 6)
                              + "<UPDATEVAULT VDOID=\"0A02\" DOCLOCATION=\"" + l_svB + "\" LASTUPDATEDATE=\"" + DATE + "\"/>"
                              + insertVault("0A03", l_svC, 4) + insertVault("0A04", file("store/d.txt", "dd"), 2)
                              + insertVault("0A05", "/gone/e.txt", 1) + "<DELETEVAULT OID=\"0A05\"/>"
                              + scopeURL("myvault://0a01") + scopeURL("myvault://0A03") + scopeURL("myvault://0AFF")
                              + "<VAULTURL URL=\"myvault://0A04\" OID=\"LCA2\"/>";
        file("store/extra.txt", "extra");
        // Deleted after its INSERTVAULT was built, so the extraction still lists a file that is
        // gone.
        new File(l_svC).delete();

        assertEquals(List.of(
            "<DANGLINGVAULT VDOID=\"0A03\" DOCLOCATION=\"" + l_svC + "\" DOCSIZE=\"4\" LASTUPDATEDATE=\"" + DATE + "\"/>",
            "<DANGLINGLCA URL=\"myvault://0AFF\" OID=\"LCA1\" TYPE=\"BusinessFile\" Attribute=\"Doc\" DOCSIZE=\"5\" LASTUPDATEDATE=\"" + DATE + "\"/>",
            "<UNREFVAULT VDOID=\"0A02\" DOCLOCATION=\"" + l_svB + "\" DOCSIZE=\"6\" LASTUPDATEDATE=\"" + DATE + "\"/>",
            "<UNREFFILE Path=\"" + l_svStore + "\" Name=\"extra.txt\" Size=\"5\" LASTUPDATEDATE=\"" + DATE + "\"/>"),
            check(l_svExtraction, "-store", l_svStore));
    }

    @Test
    public void checkReportsAnUnreadableURLAndGoesOn() throws Exception
    {
        // The first URL has no "://", so VaultURL.fromURL throws; the test expects it still
        // reported first, and the second URL still checked.
        List<String> l_Result = check(scopeURL("not a vault URL") + scopeURL("myvault://0AFF"));

        assertEquals(2, count(l_Result, "<DANGLINGLCA"));
        assertTrue(l_Result.get(0).startsWith("<DANGLINGLCA URL=\"not a vault URL\" OID=\"LCA1\""));
    }

    @Test
    public void checkWithNoUNREFVAULTReportsNoUnreferencedDocument() throws Exception
    {
        // Without the option this document, named by no URL, would be an UNREFVAULT; no -store is
        // given, so no UNREFFILE can appear either.
        List<String> l_Result = check(insertVault("0A01", file("a.txt", "aaaaa"), 5), "-noUNREFVAULT");

        assertEquals(List.of(), l_Result);
    }

    @Test
    public void correctAppliesInsertUpdateAndDelete() throws Exception
    {
        VaultChecker.main(new String[] {"-db", db(), "-correct", file("corrections.xml", "<ROOTNODE>"
            + insertVault("0A01", "/old/a.txt", 5) + insertVault("0A02", "/old/b.txt", 6)
            + "<UPDATEVAULT VDOID=\"0A01\" DOCLOCATION=\"/new/a.txt\" LASTUPDATEDATE=\"2026-02-02 12:00:00.0\"/>"
            + "<DELETEVAULT OID=\"0A02\"/></ROOTNODE>")});

        try (Connection l_Connection = DriverManager.getConnection(db()))
        {
            ResultSet l_ResultSet = l_Connection.createStatement().executeQuery("SELECT OID, DOCSIZE, DOCLOCATION, LASTUPDATEDATE FROM VAULTDOC");
            assertTrue(l_ResultSet.next());
            // The update replaced location and date but carried no size, so DOCSIZE 5 from the
            // insert remains; 0A02 is gone after the delete.
            assertEquals(List.of("0A01", "5", "/new/a.txt", "2026-02-02 12:00:00.0"),
                         List.of(l_ResultSet.getString(1), l_ResultSet.getString(2), l_ResultSet.getString(3), l_ResultSet.getString(4)));
            assertFalse(l_ResultSet.next());
        }
    }

    @Test
    public void repairPointsDanglingEntriesAtTheirFiles() throws Exception
    {
        String l_svStore = _Dir.resolve("store").toString();
        String l_svCorrections = _Dir.resolve("corrections.xml").toString();
        String l_svMoved = file("store/moved/c.txt", "cccc");
        String l_svExtra = file("store/extra.txt", "extra");
        // Produces a DANGLINGVAULT for 0A03 (c.txt missing), a DANGLINGLCA for 0aff and UNREFFILE
        // entries for moved/c.txt and extra.txt.
        check(insertVault("0A03", _Dir.resolve("store/c.txt").toString(), 4) + scopeURL("myvault://0A03") + scopeURL("myvault://0aff"),
              "-store", l_svStore);

        VaultChecker.main(new String[] {"-repair", _Dir.resolve("result.xml").toString(), "-corrections", l_svCorrections});
        // Pairs by size and date: the dangling 0aff of size 5 gets extra.txt (5 bytes) as a new
        // document with its OId upper-cased, and 0A03 of size 4 gets moved/c.txt (4 bytes).
        assertEquals(List.of(
            "<INSERTVAULT OID=\"0AFF\" DOCSIZE=\"5\" NAME=\"extra.txt\" DOCLOCATION=\"" + l_svExtra + "\" LASTUPDATEDATE=\"" + DATE + "\"/>",
            "<UPDATEVAULT VDOID=\"0A03\" DOCLOCATION=\"" + l_svMoved + "\" LASTUPDATEDATE=\"" + DATE + "\"/>"),
            elements(l_svCorrections));

        VaultChecker.main(new String[] {"-db", db(), "-correct", l_svCorrections});
        // After the corrections are applied, the same store and URLs give no findings.
        assertEquals(List.of(), check(scopeURL("myvault://0A03") + scopeURL("myvault://0aff"), "-store", l_svStore));
    }

    @Test
    public void repairMatchesOneFileOnceAndLeavesUnmatchedEntries() throws Exception
    {
        String l_svCorrections = _Dir.resolve("corrections.xml").toString();
        String l_svDangling = "DOCSIZE=\"5\" LASTUPDATEDATE=\"" + DATE + "\"/>";
        VaultChecker.main(new String[] {"-repair", file("result.xml", "<ROOTNODE>"
            + "<DANGLINGLCA URL=\"myvault://0A01\" " + l_svDangling + "<DANGLINGLCA URL=\"myvault://0A02\" " + l_svDangling
            + "<DANGLINGVAULT VDOID=\"0A03\" DOCLOCATION=\"/gone\" DOCSIZE=\"7\" LASTUPDATEDATE=\"" + DATE + "\"/>"
            + "<UNREFFILE Path=\"/store\" Name=\"a.txt\" Size=\"5\" LASTUPDATEDATE=\"" + DATE + "\"/>"
            + "<UNREFFILE Path=\"/store\" Name=\"b.txt\" Size=\"7\" LASTUPDATEDATE=\"2026-01-01 10:00:01.0\"/></ROOTNODE>"),
            "-corrections", l_svCorrections});

        // a.txt (5 bytes) goes to 0A01 only; 0A02 also wants size 5 but a.txt is used; b.txt
        // matches 0A03 by size 7 but is dated one second later, so neither gets a correction.
        assertEquals(List.of("<INSERTVAULT OID=\"0A01\" DOCSIZE=\"5\" NAME=\"a.txt\" DOCLOCATION=\"/store" + File.separator
                             + "a.txt\" LASTUPDATEDATE=\"" + DATE + "\"/>"),
                     elements(l_svCorrections));
    }

    @Test
    public void metadataPrintsTheVaultScopedRelationships() throws Exception
    {
        // Only Image has Scope Vault; the test expects package, class and relationship
        // tab-separated, without the superclass name.
        String l_svMetadata = file("metadata.xml", "<Metadata>"
            + "<Link><Package Name=\"com.lanvebex.doc\"/><Class Name=\"Reference\"/>"
            + "<Superclass><Class Name=\"BusinessFile\"/></Superclass><Relationship Name=\"Image\" Scope=\"Vault\"/></Link>"
            + "<Link><Package Name=\"com.lanvebex.doc\"/><Class Name=\"Part\"/><Relationship Name=\"Owner\" Scope=\"Local\"/></Link></Metadata>");
        PrintStream l_Out = System.out;
        ByteArrayOutputStream l_Printed = new ByteArrayOutputStream();
        // Captures standard output with autoflush, so everything printed is in the buffer when
        // main returns.
        System.setOut(new PrintStream(l_Printed, true));
        try
        {
            VaultChecker.main(new String[] {"-metadata", l_svMetadata});
        }
        finally
        {
            // Restored in finally so later tests print normally even when main throws.
            System.setOut(l_Out);
        }
        assertEquals("com.lanvebex.doc\tReference\tImage" + System.lineSeparator(), l_Printed.toString());
    }

    @Test
    public void anyOtherCommandLinePrintsTheUsageAndExitsWith1() throws Exception
    {
        // Each line, including the empty one, is expected to be rejected with the usage text.
        for (String l_svArgs : List.of("", "-check extraction.xml", "-metadata m.xml -store s", "-correct c.xml -noUNREFVAULT"))
        {
            // A child JVM with the same class path runs main, so exit status 1 ends that process
            // and not the test runner.
            List<String> l_Command = new ArrayList<>(List.of(Path.of(System.getProperty("java.home"), "bin", "java").toString(),
                                                             "-cp", System.getProperty("java.class.path"), VaultChecker.class.getName()));
            // "".split(" ") gives one empty argument, so the empty case must pass none.
            if (!l_svArgs.isEmpty())
                l_Command.addAll(List.of(l_svArgs.split(" ")));
            Process l_Process = new ProcessBuilder(l_Command).directory(_Dir.toFile()).start();
            // Standard error is read to its end before waitFor, so the child cannot block on a
            // full pipe.
            assertTrue(new String(l_Process.getErrorStream().readAllBytes()).startsWith("usage:"), l_svArgs);
            assertEquals(1, l_Process.waitFor(), l_svArgs);
        }
    }
}
