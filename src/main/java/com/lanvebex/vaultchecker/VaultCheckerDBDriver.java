/*
 * Holds one static JDBC connection that every method here and VaultCheckerDB share. connect must
 * open it before any other call, and it creates both tables with IF NOT EXISTS, so data from
 * earlier runs is kept. Every write goes through execute with bound parameters, and each
 * SQLException is rethrown as ENOVIVaultError. OId bytes are stored and looked up as uppercase
 * hex, which ties the links in VAULTLINKDATA to the OID key of VAULTDOC.
 */
package com.lanvebex.vaultchecker;

import com.lanvebex.enovaultclientjava.vdk0vaultclient.ENOVIVaultError;
import com.lanvebex.enovaultclientjava.vdk0vaultclient.VaultTrace;

import java.io.File;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HexFormat;

/**
    <B>VaultCheckerDBDriver</B> JDBC calls on the vault database: its document table VAULTDOC and the
    vault links VAULTLINKDATA read by a check. Its one connection is opened by VaultChecker.
 **/
public class VaultCheckerDBDriver
{
    /**
     * Null until connect succeeds; close is the only method that checks for null.
     */
    static Connection   _Connection = null;

    /**
     * Opens the connection to the vault database and creates its tables when they are missing.
     **/
    public static void connect(String pstrURL) throws ENOVIVaultError
    {
        VaultTrace.println("VaultCheckerDBDriver::connect <" + pstrURL + ">");
        try
        {
            // A failed connection leaves _Connection unchanged and is rethrown as ENOVIVaultError,
            // so main reports it with status 101.
            _Connection = DriverManager.getConnection(pstrURL);
        }
        catch(SQLException l_SQLException)
        {
            throw new ENOVIVaultError(l_SQLException.getMessage());
        }
        // All columns are VARCHAR, including sizes and dates, so values are compared as text. The
        // INSERT statements rely on this column order.
        execute("CREATE TABLE IF NOT EXISTS VAULTDOC (OID VARCHAR PRIMARY KEY, DOCSIZE VARCHAR, NAME VARCHAR,"
              + " DESCRIPTION VARCHAR, MIMETYPE VARCHAR, DOCLOCATION VARCHAR, ORIGINALHOST VARCHAR, ORIGINALPATH VARCHAR,"
              + " ORIGINALNAME VARCHAR, CREATIONDATE VARCHAR, LASTUPDATEDATE VARCHAR)");
        execute("CREATE TABLE IF NOT EXISTS VAULTLINKDATA (VDOID VARCHAR, OID VARCHAR, TYPE VARCHAR, TYPEOID VARCHAR,"
              + " DATADOMAINOID VARCHAR, ATTRIBUTE VARCHAR, URL VARCHAR, LINKTYPE INT, DOCSIZE VARCHAR, LASTUPDATEDATE VARCHAR)");
    }

    public static void close() throws SQLException
    {
        // Does nothing if connect never ran; the field is not reset, so the closed connection
        // stays referenced.
        if(_Connection != null)
        {
            _Connection.close();
        }
    }

    /**
     * Writes DANGLINGLCA when the vault holds no document of this OId, and DANGLINGVAULT when it holds
     * one whose file is not at its DOCLOCATION.
     **/
    public static void computeDGLCAVAULT(byte pbtOId[],StringBuffer pBufferResult,String pstrOID,String pstrType,
                                         String pstrAttribute,String pstrURL,String pstrDocSize,String pstrLastUpdateDate)
            throws ENOVIVaultError
    {
        VaultTrace.beginMethod("VaultCheckerDBDriver::computeDGLCAVAULT");
        try(PreparedStatement l_Statement = _Connection.prepareStatement(
                "SELECT OID, DOCLOCATION, DOCSIZE, LASTUPDATEDATE FROM VAULTDOC WHERE OID = ?"))
        {
            // OId bytes {0x0A, 0xFF} become "0AFF". A null array binds SQL NULL, and "OID = NULL"
            // matches no row, so such a link is reported as DANGLINGLCA.
            l_Statement.setString(1, toHexa(pbtOId));
            ResultSet l_ResultSet = l_Statement.executeQuery();
            // With no vault row, the link's own attributes are written. With a row whose location
            // is null, or whose path is missing or is a directory, the vault row is written.
            // Otherwise nothing is written.
            if(!l_ResultSet.next())
            {
                VaultCheckerDB.writeElement(pBufferResult, IVaultChecker.tagDANGLINGLCA,
                                            IVaultChecker.attURL, pstrURL,
                                            IVaultChecker.attOID, pstrOID,
                                            IVaultChecker.attTYPE, pstrType,
                                            IVaultChecker.attAttribute, pstrAttribute,
                                            IVaultChecker.attDOCSIZE, pstrDocSize,
                                            IVaultChecker.attLASTUPDATEDATE, pstrLastUpdateDate);
            }
            else if(l_ResultSet.getString(2) == null || !new File(l_ResultSet.getString(2)).isFile())
            {
                VaultCheckerDB.writeVaultDocument(pBufferResult, IVaultChecker.tagDANGLINGVAULT, l_ResultSet);
            }
        }
        catch(SQLException l_SQLException)
        {
            throw new ENOVIVaultError(l_SQLException.getMessage());
        }
        finally
        {
            VaultTrace.endMethod("VaultCheckerDBDriver::computeDGLCAVAULT");
        }
    }

    public static void insertVAULTLINKDATA(byte pbtOId[],String pstrOID,String pstrType,String pstrTypeOID,
                                           String pstrDataDomainOID,String pstrAttribute,String pstrURL,int pnLinkType,
                                           String pstrDocSize,String pstrLastUpdateDate)
            throws ENOVIVaultError
    {
        // The values are positional, so their order must follow the VAULTLINKDATA columns from
        // VDOID to LASTUPDATEDATE. LINKTYPE is bound as an integer.
        execute("INSERT INTO VAULTLINKDATA VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?)",
                toHexa(pbtOId), pstrOID, pstrType, pstrTypeOID, pstrDataDomainOID, pstrAttribute, pstrURL, pnLinkType,
                pstrDocSize, pstrLastUpdateDate);
    }

    public static void insertVAULTDOC(String pstrOID,String pstrDocSize,String pstrName,String pstrDescription,
                                      String pstrMimeType,String pstrDocLocation,String pstrOriginalHost,
                                      String pstrOriginalPath,String pstrOriginalName,String pstrCreationDate,
                                      String pstrLastUpdateDate)
            throws ENOVIVaultError
    {
        // OID is the primary key, so inserting an existing OID fails and surfaces as
        // ENOVIVaultError.
        execute("INSERT INTO VAULTDOC VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)",
                pstrOID, pstrDocSize, pstrName, pstrDescription, pstrMimeType, pstrDocLocation, pstrOriginalHost,
                pstrOriginalPath, pstrOriginalName, pstrCreationDate, pstrLastUpdateDate);
    }

    public static void updateVAULTDOC(String pstrVDOID,String pstrDocLocation,String pstrLastUpdateDate)
            throws ENOVIVaultError
    {
        // An OID with no matching row updates zero rows and raises no error.
        execute("UPDATE VAULTDOC SET DOCLOCATION = ?, LASTUPDATEDATE = ? WHERE OID = ?",
                pstrDocLocation, pstrLastUpdateDate, pstrVDOID);
    }

    public static void deleteVAULTDOC(String pstrOID) throws ENOVIVaultError
    {
        execute("DELETE FROM VAULTDOC WHERE OID = ?", pstrOID);
    }

    /**
     * Parameters are bound in order from index 1 with setObject; the CREATE TABLE statements pass
     * none. executeUpdate is used for both DDL and DML.
     */
    static void execute(String pstrSQL,Object... paParameters) throws ENOVIVaultError
    {
        VaultTrace.println("VaultCheckerDBDriver::execute <" + pstrSQL + ">");
        try(PreparedStatement l_Statement = _Connection.prepareStatement(pstrSQL))
        {
            for(int l_nIdxParam=0;l_nIdxParam<paParameters.length;l_nIdxParam++)
            {
                l_Statement.setObject(l_nIdxParam + 1, paParameters[l_nIdxParam]);
            }
            l_Statement.executeUpdate();
        }
        catch(SQLException l_SQLException)
        {
            throw new ENOVIVaultError(l_SQLException.getMessage());
        }
    }

    private static String toHexa(byte pbtOId[])
    {
        // Uppercase hex so the text matches the OID keys; a null array passes through as null.
        return (pbtOId == null) ? null : HexFormat.of().withUpperCase().formatHex(pbtOId);
    }
}  // END OF CLASS VaultCheckerDBDriver
