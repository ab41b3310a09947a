/*
 * Builds the XML text of a check result in StringBuffers. writeBeginResult empties VAULTLINKDATA
 * and returns the XML header with the opened root. writeEndResult returns the UNREFVAULT and
 * UNREFFILE elements followed by the closing root. Because the begin step deletes the links, it
 * must run before the check inserts links, and writeEndResult must run after all of them. Both
 * query through VaultCheckerDBDriver._Connection, so connect must have run first. writeElement is
 * also used by VaultCheckerDBDriver and VaultChecker.repair to write their elements.
 */
package com.lanvebex.vaultchecker;

import com.lanvebex.enovaultclientjava.vdk0vaultclient.ENOVIVaultError;
import com.lanvebex.enovaultclientjava.vdk0vaultclient.VaultTrace;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.HashSet;
import java.util.Iterator;
import java.util.stream.Stream;

/**
    <B>VaultCheckerDB</B> writes the begin and the end of a check's result from the vault database.
 **/
public class VaultCheckerDB
{
    /**
     * Empties the vault links of the last check and opens the result.
     **/
    public StringBuffer writeBeginResult()
    {
        VaultTrace.beginMethod("VaultCheckerDB::writeBeginResult");
        try
        {
            // Clearing the table makes the end step's NOT IN compare only the links inserted
            // during this run.
            VaultCheckerDBDriver.execute("DELETE FROM VAULTLINKDATA");
        }
        catch(ENOVIVaultError l_eENOVIVaultError)
        {
            System.err.println("  ERROR: ENOVIVaultError exception: <"+l_eENOVIVaultError.getMessage()+ ">");
            System.exit(101);
        }
        VaultTrace.endMethod("VaultCheckerDB::writeBeginResult");
        return new StringBuffer("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<" + IVaultChecker.tagROOTEXT + ">\n");
    }

    /**
     * Writes UNREFVAULT for each vault document that no link names (unless -noUNREFVAULT), UNREFFILE for
     * each file of the store that no vault document locates (with -store), and closes the result.
     **/
    public StringBuffer writeEndResult()
    {
        VaultTrace.beginMethod("VaultCheckerDB::writeEndResult");
        StringBuffer l_Buffer = new StringBuffer();
        try
        {
            ResultSet l_ResultSet = null;
            if(VaultChecker._bNoUNREFVAULT == false)
            {
                // The subquery drops null VDOID values because one null in a NOT IN list makes the
                // test unknown for every row, and then no UNREFVAULT would ever be written.
                l_ResultSet = VaultCheckerDBDriver._Connection.createStatement().executeQuery(
                        "SELECT OID, DOCLOCATION, DOCSIZE, LASTUPDATEDATE FROM VAULTDOC"
                      + " WHERE OID NOT IN (SELECT VDOID FROM VAULTLINKDATA WHERE VDOID IS NOT NULL)");
                while(l_ResultSet.next())
                {
                    writeVaultDocument(l_Buffer, IVaultChecker.tagUNREFVAULT, l_ResultSet);
                }
            }
            if(VaultChecker._svStoreDir != null)
            {
                // The stored DOCLOCATION strings are compared with absolute, normalized walk
                // paths. Only rows stored in exactly that form count as referenced: with -store
                // ./s, a file is matched only by a row reading "<working dir>/s/x.dat".
                HashSet<String> l_DocLocations = new HashSet<String>();
                l_ResultSet = VaultCheckerDBDriver._Connection.createStatement().executeQuery("SELECT DOCLOCATION FROM VAULTDOC");
                while(l_ResultSet.next())
                {
                    l_DocLocations.add(l_ResultSet.getString(1));
                }
                // try-with-resources closes the walk stream, which holds open directory handles.
                try(Stream<Path> l_Files = Files.walk(Paths.get(VaultChecker._svStoreDir).toAbsolutePath().normalize()))
                {
                    Iterator<Path> l_Iterator = l_Files.filter(Files::isRegularFile).iterator();
                    while(l_Iterator.hasNext())
                    {
                        Path l_Path = l_Iterator.next();
                        if(!l_DocLocations.contains(l_Path.toString()))
                        {
                            // The path is split into its parent directory and file name. The size
                            // is in bytes, and the modification time is formatted the same way as
                            // the repair job's dates.
                            writeElement(l_Buffer, IVaultChecker.tagUNREFFILE,
                                         IVaultChecker.attPath, l_Path.getParent().toString(),
                                         IVaultChecker.attName, l_Path.getFileName().toString(),
                                         IVaultChecker.attSize, String.valueOf(Files.size(l_Path)),
                                         IVaultChecker.attLASTUPDATEDATE, new Timestamp(Files.getLastModifiedTime(l_Path).toMillis()).toString());
                        }
                    }
                }
            }
        }
        catch(SQLException | IOException l_Exception)
        {
            // A database error or a file-system error during the scan ends the program with status
            // 101.
            System.err.println("  ERROR: Exception: <"+l_Exception.getMessage()+ ">");
            System.exit(101);
        }
        VaultTrace.endMethod("VaultCheckerDB::writeEndResult");
        return l_Buffer.append("</" + IVaultChecker.tagROOTEXT + ">\n");
    }

    /**
     * Writes an element of the vault document at the current row: VDOID, DOCLOCATION, DOCSIZE, LASTUPDATEDATE.
     **/
    static void writeVaultDocument(StringBuffer pBuffer,String pstrTag,ResultSet pResultSet) throws SQLException
    {
        // Columns are read by name, so any query passed in must select OID, DOCLOCATION, DOCSIZE
        // and LASTUPDATEDATE. The OID column is written out as the VDOID attribute.
        writeElement(pBuffer, pstrTag,
                     IVaultChecker.attVDOID, pResultSet.getString("OID"),
                     IVaultChecker.attDOCLOCATION, pResultSet.getString("DOCLOCATION"),
                     IVaultChecker.attDOCSIZE, pResultSet.getString("DOCSIZE"),
                     IVaultChecker.attLASTUPDATEDATE, pResultSet.getString("LASTUPDATEDATE"));
    }

    /**
     * Writes an empty element of the given name and attribute pairs; an attribute whose value is null is left out.
     **/
    static void writeElement(StringBuffer pBuffer,String pstrTag,String... pastrAttributes)
    {
        pBuffer.append("  <").append(pstrTag);
        // Attributes come as name and value pairs. An odd count makes the index +1 run past the
        // array and throw ArrayIndexOutOfBoundsException.
        for(int l_nIdxAttr=0;l_nIdxAttr<pastrAttributes.length;l_nIdxAttr+=2)
        {
            String l_value = pastrAttributes[l_nIdxAttr + 1];
            if(l_value != null)
            {
                // The ampersand is replaced first so the entities added by the later replacements
                // are not escaped again. For example, a<b&"c" becomes a&lt;b&amp;&quot;c&quot;.
                l_value = l_value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
                pBuffer.append(' ').append(pastrAttributes[l_nIdxAttr]).append("=\"").append(l_value).append('"');
            }
        }
        pBuffer.append("/>\n");
    }
}  // END OF CLASS VaultCheckerDB
