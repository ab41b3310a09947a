/*
 * Reads the command-line flags into a table and runs the one job whose required and allowed flags
 * match them exactly: check, repair, correct or metadata. The check and correct jobs open the
 * database connection, feed an XML file to a SAX handler and close the connection. The repair job
 * needs no database: it reads a result file and writes a corrections file. The two public static
 * fields are set from the flags before any job runs, and VaultCheckerDB reads them while writing a
 * result. A usage error exits with status 1, a vault error with 101 and any other exception with
 * 102.
 */
package com.lanvebex.vaultchecker;

import com.lanvebex.enovaultclientjava.vdk0vaultclient.ENOVIVaultError;
import com.lanvebex.enovaultclientjava.vdk0vaultclient.VaultTrace;
import com.lanvebex.enovaultclientjava.vdk0vaultclient.VaultURL;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.sql.Timestamp;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.helpers.DefaultHandler;

/**
    <B>VaultChecker</B> the start: reads the command line and runs the handlers of its job.
 **/
public class VaultChecker
{
    /**
     * Set from -noUNREFVAULT in main; when true, VaultCheckerDB.writeEndResult skips the
     * UNREFVAULT query.
     */
    public static boolean   _bNoUNREFVAULT = false;
    /**
     * Store directory from -store, or null when the flag is absent, in which case writeEndResult
     * writes no UNREFFILE elements.
     */
    public static String    _svStoreDir    = null;

    /**
     * One line per job, in the same flag sets that main checks with isJob.
     */
    private final static String USAGE = "usage: java -jar vaultchecker.jar\n"
            + "  [-db URL] -check EXTRACTION.xml -result RESULT.xml [-store DIR] [-noUNREFVAULT]\n"
            + "  -repair RESULT.xml -corrections CORRECTIONS.xml\n"
            + "  [-db URL] -correct CORRECTIONS.xml\n"
            + "  -metadata METADATA.xml";

    public static void main(String[] args)
    {
        VaultTrace.beginMethod("VaultChecker::main");
        Hashtable<String,String> l_Options = new Hashtable<String,String>();

        // Any argument that is not a known flag, or a value flag given as the last argument, calls
        // usage, which exits. A repeated flag keeps its last value, because Hashtable.put
        // overwrites it. Example: "-check e.xml -result r.xml" gives {-check=e.xml,
        // -result=r.xml}.
        for(int l_nIdxArg=0;l_nIdxArg<args.length;l_nIdxArg++)
        {
            if(args[l_nIdxArg].equals("-noUNREFVAULT"))
            {
                l_Options.put(args[l_nIdxArg], "true");
            }
            else if(args[l_nIdxArg].matches("-(db|check|result|store|repair|corrections|correct|metadata)") && l_nIdxArg + 1 < args.length)
            {
                // The pre-increment moves the loop past the value, so a value is never read again
                // as a flag.
                l_Options.put(args[l_nIdxArg], args[++l_nIdxArg]);
            }
            else
            {
                usage();
            }
        }
        // These fields are set before dispatch because the check job's result writing reads them.
        _bNoUNREFVAULT = l_Options.containsKey("-noUNREFVAULT");
        _svStoreDir = l_Options.get("-store");
        // When no -db is given, the default is an H2 database at ./vaultdb in the working
        // directory; only check and correct use it.
        String l_svDB = l_Options.getOrDefault("-db", "jdbc:h2:./vaultdb");

        try
        {
            // The jobs are tested in turn, and isJob rejects extra flags. For example, -check
            // together with -repair matches no job and ends in usage.
            if(isJob(l_Options, "-check -result", "-db -store -noUNREFVAULT"))
            {
                // The connection is opened before the extraction is parsed and closed only after
                // the result file is written.
                VaultCheckerDBDriver.connect(l_svDB);
                ExtractorHandler l_ExtractorHandler = new ExtractorHandler(0);
                parse(l_Options.get("-check"), l_ExtractorHandler);
                l_ExtractorHandler.writeResult(l_Options.get("-result"));
                VaultCheckerDBDriver.close();
            }
            else if(isJob(l_Options, "-repair -corrections", ""))
            {
                repair(l_Options.get("-repair"), l_Options.get("-corrections"));
            }
            else if(isJob(l_Options, "-correct", "-db"))
            {
                VaultCheckerDBDriver.connect(l_svDB);
                parse(l_Options.get("-correct"), new ExtCORRECTOR(0));
                VaultCheckerDBDriver.close();
            }
            else if(isJob(l_Options, "-metadata", ""))
            {
                parse(l_Options.get("-metadata"), new ExtMETADATALCA(0));
                // The parse fills the static list _listOfMETADATALCA; each entry is printed as
                // package, class and relationship name separated by tabs.
                for(Object l_Object : ExtMETADATALCA._listOfMETADATALCA)
                {
                    VaultLink l_VaultLink = (VaultLink)l_Object;
                    System.out.println(l_VaultLink._svPackageName + "\t" + l_VaultLink._svClassName + "\t" + l_VaultLink._svRelationshipName);
                }
            }
            else
            {
                usage();
            }
        }
        catch(ENOVIVaultError l_eENOVIVaultError)
        {
            VaultTrace.println("  ERROR: ENOVIVaultError exception: <"+l_eENOVIVaultError.getMessage()+ ">");
            System.err.println("  ERROR: ENOVIVaultError exception: <"+l_eENOVIVaultError.getMessage()+ ">");
            System.exit(101);
        }
        catch(Exception l_Exception)
        {
            VaultTrace.println("  ERROR: Exception: <"+l_Exception.getMessage() + ">");
            System.err.println("  ERROR: Exception: <"+l_Exception.getMessage() + ">");
            System.exit(102);
        }
        finally
        {
            VaultTrace.endMethod("VaultChecker::main");
        }
    }

    /**
     * Exits with status 1, so the argument loop and the job dispatch never continue after a call.
     */
    private static void usage()
    {
        System.err.println(USAGE);
        System.exit(1);
    }

    /**
     * True when the options are all the required ones of a job and some of its optional ones.
     **/
    private static boolean isJob(Hashtable<String,String> pOptions,String pstrRequired,String pstrOptional)
    {
        // Splitting an empty string gives a single empty element. No flag equals it, so an empty
        // optional list allows no extras. Example: {-correct, -db} with required "-correct" and
        // optional "-db" is true; {-correct, -store} is false.
        List<String> l_Required = Arrays.asList(pstrRequired.split(" "));
        List<String> l_Optional = Arrays.asList(pstrOptional.split(" "));
        return pOptions.keySet().containsAll(l_Required)
            && pOptions.keySet().stream().allMatch(l_svOption -> l_Required.contains(l_svOption) || l_Optional.contains(l_svOption));
    }

    /**
     * A new namespace-aware SAX parser is built on each call, so the same handler type can be run
     * over the same file more than once.
     */
    private static void parse(String pstrFileName,DefaultHandler pHandler) throws Exception
    {
        SAXParserFactory l_Factory = SAXParserFactory.newInstance();
        l_Factory.setNamespaceAware(true);
        l_Factory.newSAXParser().parse(new File(pstrFileName), pHandler);
    }

    /**
     * Matches each DANGLINGLCA and DANGLINGVAULT of a result with an UNREFFILE of the same size and last
     * update time, and writes the INSERTVAULT and UPDATEVAULT corrections that point them at their file.
     **/
    private static void repair(String pstrResult,String pstrCorrections) throws Exception
    {
        // The result is parsed three times, once per handler, and each handler collects one
        // element kind. The file list is consumed as files are matched, so each file is paired at
        // most once. Because DANGLINGLCA entries are matched first, they win over DANGLINGVAULT
        // entries for the same file.
        VaultTrace.beginMethod("VaultChecker::repair");
        ExtDANGLLCA     l_ExtDANGLLCA   = new ExtDANGLLCA(0);
        ExtDANGLVAULT   l_ExtDANGLVAULT = new ExtDANGLVAULT(0);
        ExtUNREFFILE    l_ExtUNREFFILE  = new ExtUNREFFILE(0);
        parse(pstrResult, l_ExtDANGLLCA);
        parse(pstrResult, l_ExtDANGLVAULT);
        parse(pstrResult, l_ExtUNREFFILE);

        // A null file list becomes an empty Vector, so takeFile can iterate it and finds no match.
        Vector l_listOfFile = (l_ExtUNREFFILE._listOfUNREFFILE == null) ? new Vector() : l_ExtUNREFFILE._listOfUNREFFILE;
        // The root tag is opened here and closed just before the write at the end.
        StringBuffer l_Buffer = new StringBuffer(IVaultChecker.tagROOTCOR_B + "\n");

        if(l_ExtDANGLLCA._listOfDANGLINGLCA != null)
        {
            for(Object l_Object : l_ExtDANGLLCA._listOfDANGLINGLCA)
            {
                VaultDocumentLight l_Doc = (VaultDocumentLight)l_Object;
                VaultURL l_VaultURL = new VaultURL();
                try
                {
                    // A null URL becomes the string "null" here. If fromURL throws, the error is
                    // printed and the document is skipped before takeFile runs, so no file is used
                    // up for it.
                    l_VaultURL.fromURL(String.valueOf(l_Doc._svURL).getBytes());
                }
                catch(ENOVIVaultError l_eENOVIVaultError)
                {
                    System.err.println("ERROR: ENOVIVaultError: <" + l_eENOVIVaultError.getMessage() + ">");
                    continue;
                }
                VaultDocumentLight l_File = takeFile(l_listOfFile, l_Doc);
                if(l_File != null)
                {
                    // NAME is the last path segment, for example "b.dat" from "/store/a/b.dat".
                    // The date is the stored milliseconds formatted by Timestamp.
                    VaultCheckerDB.writeElement(l_Buffer, IVaultChecker.tagINSERTVAULT,
                                                IVaultChecker.attOID, l_VaultURL._OIdHexa,
                                                IVaultChecker.attDOCSIZE, String.valueOf(l_File._nDOCSIZE),
                                                IVaultChecker.attNAME, new File(l_File._svDOCLOCATION).getName(),
                                                IVaultChecker.attDOCLOCATION, l_File._svDOCLOCATION,
                                                IVaultChecker.attLASTUPDATEDATE, new Timestamp(l_File._lLASTUPDATE).toString());
                }
            }
        }
        if(l_ExtDANGLVAULT._listOfDANGLINGVAULT != null)
        {
            for(Object l_Object : l_ExtDANGLVAULT._listOfDANGLINGVAULT)
            {
                VaultDocumentLight l_Doc  = (VaultDocumentLight)l_Object;
                VaultDocumentLight l_File = takeFile(l_listOfFile, l_Doc);
                if(l_File != null)
                {
                    // DANGLINGVAULT entries already have a vault OID, so only the location and
                    // date are rewritten, with no insert.
                    VaultCheckerDB.writeElement(l_Buffer, IVaultChecker.tagUPDATEVAULT,
                                                IVaultChecker.attVDOID, l_Doc._svOID,
                                                IVaultChecker.attDOCLOCATION, l_File._svDOCLOCATION,
                                                IVaultChecker.attLASTUPDATEDATE, new Timestamp(l_File._lLASTUPDATE).toString());
                }
            }
        }
        // Files.write creates the corrections file or truncates an existing one; the text is
        // written as UTF-8.
        Files.write(Paths.get(pstrCorrections), l_Buffer.append(IVaultChecker.tagROOTCOR_E + "\n").toString().getBytes("UTF-8"));
        VaultTrace.endMethod("VaultChecker::repair");
    }

    /**
     * Takes out of the list the first file of the document's size and last update time, or returns null.
     **/
    private static VaultDocumentLight takeFile(Vector plistOfFile,VaultDocumentLight pDoc)
    {
        // Removing the entry inside the for-each is followed at once by a return, so the iteration
        // never resumes on the changed Vector. Both size and time must be equal, and the first
        // file in list order wins. Entries left at -1 on both sides also match.
        for(Object l_Object : plistOfFile)
        {
            VaultDocumentLight l_File = (VaultDocumentLight)l_Object;
            if(l_File._nDOCSIZE == pDoc._nDOCSIZE && l_File._lLASTUPDATE == pDoc._lLASTUPDATE)
            {
                plistOfFile.remove(l_File);
                return l_File;
            }
        }
        return null;
    }
}  // END OF CLASS VaultChecker
