/*
 * Checks vault links and applies vault document changes while a SAX parser walks an XML document.
 * For each SCOPEURL element, startElement decodes the URL attribute through VaultURL and calls
 * VaultCheckerDBDriver.computeDGLCAVAULT with the shared result buffer. Unless
 * VaultChecker._bNoUNREFVAULT is set, it then records the link with kind 1, and it records
 * VAULTURL elements with kind 2 under the same flag. INSERTVAULT, UPDATEVAULT and DELETEVAULT
 * elements become insertVAULTDOC, updateVAULTDOC and deleteVAULTDOC calls. The constructor starts
 * the result with writeBeginResult, and writeResult must run once after parsing to append
 * writeEndResult and write the file.
 */
package com.lanvebex.vaultchecker;

import com.lanvebex.enovaultclientjava.vdk0vaultclient.ENOVIVaultError;
import com.lanvebex.enovaultclientjava.vdk0vaultclient.VaultTrace;
import com.lanvebex.enovaultclientjava.vdk0vaultclient.VaultURL;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Hashtable;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
    <B>ExtractorHandler</B> SAX handler that checks vault links and applies INSERTVAULT, UPDATEVAULT and DELETEVAULT elements.
 **/
public class ExtractorHandler extends DefaultHandler
{
    private String      m_value      = null;
    private Hashtable   _listOfDoc          = null;
    private Hashtable   _listOfDocVAULTURL  = null;
    /**
     * Supplies the begin and end parts of the result; created once in the constructor.
     */
    private VaultCheckerDB  _CheckerDB    = null;
    private int         _nLineToCheck  = 0;
    private             int _nIndex=0;
    /**
     * Shared result text: begun in the constructor, handed to computeDGLCAVAULT for every SCOPEURL
     * element, and finished and written by writeResult.
     */
    private             StringBuffer        _bufferResult = null;

    /**
     * Creates the database helper and opens the result buffer before parsing starts, so
     * computeDGLCAVAULT calls made from startElement work on a buffer that already holds the begin
     * part.
     */
    public ExtractorHandler(int pnLineToCheck)
    {
        VaultTrace.println("ExtractorHandler()");
        _nLineToCheck = pnLineToCheck;
        _CheckerDB    = new VaultCheckerDB();

        _bufferResult = _CheckerDB.writeBeginResult();
    }

    /**
     * Called once per opening tag. The element checks are separate if statements rather than an
     * else chain, but the tag constants all differ, so one element triggers at most one of them.
     * Every local starts null on each call, so a missing attribute reaches the driver call as
     * null.
     */
    public void startElement(String pstrNameSpaceURI,String pstrLocalName,String pstrQName,Attributes pAttributes)
            throws SAXException
    {
        VaultTrace.beginMethod("ExtractorHandler::startElement");
        int             l_nLengthAttr=0;
        String          l_svQName=null;
        String          l_svOID=null;
        String          l_svType=null;
        String          l_svAttribute=null;
        String          l_svURL=null;
        byte            l_btOId[]=null;
        String          l_svOidHexa=null;
        String          l_svAliasName=null;
        String          l_svDocSize=null;
        String          l_svDocLastUpdateDate=null;
        String          l_svTypeOID=null;
        String          l_svDataDomainOid=null;

        try
        {
            // Element names are compared with the local name, which SAX fills only when the parser
            // is namespace-aware; attributes are compared by qualified name.
            if(pstrLocalName.equals(IVaultChecker.tagSCOPEURL))
            {
                l_svType=null;
                l_nLengthAttr=pAttributes.getLength();
                // Attributes may come in any order; each recognised name fills one local and the
                // rest are ignored.
                for(int l_nIdxAttr=0;l_nIdxAttr<l_nLengthAttr;l_nIdxAttr++)
                {
                    l_svQName=pAttributes.getQName(l_nIdxAttr);

                    if(l_svQName.equals(IVaultChecker.attURL))
                    {
                        l_svURL=pAttributes.getValue(l_nIdxAttr);

                        // A URL that VaultURL cannot decode is only logged. l_btOId then stays
                        // null and is passed as null to both computeDGLCAVAULT and
                        // insertVAULTLINKDATA.
                        try
                        {
                            VaultURL l_VaultURL = new VaultURL();
                            // getBytes uses the JVM's default charset, so the bytes handed to
                            // fromURL for non-ASCII URLs depend on the platform.
                            l_VaultURL.fromURL(l_svURL.getBytes());
                            l_svAliasName = l_VaultURL._Alias;
                            l_btOId       = l_VaultURL._OId;
                            l_svOidHexa   = l_VaultURL._OIdHexa;
                            l_VaultURL=null;

                            VaultTrace.println("  INFO: l_svAliasName: <" + l_svAliasName + ">");

                            VaultTrace.println("  INFO: l_svAliasName: <" + l_svOidHexa + ">");
                        }
                        catch(ENOVIVaultError l_eENOVIVaultError)
                        {
                            VaultTrace.println("ERROR: ENOVIVaultError: <" + l_eENOVIVaultError.getMessage() + ">");
                            System.err.println("ERROR: ENOVIVaultError: <" + l_eENOVIVaultError.getMessage() + ">");
                        }
                    }
                    else if(l_svQName.equals(IVaultChecker.attOID))
                    {
                        l_svOID=pAttributes.getValue(l_nIdxAttr);
                    }
                    else if(l_svQName.equals(IVaultChecker.attTYPE))
                    {
                        l_svType=pAttributes.getValue(l_nIdxAttr);
                    }
                    else if(l_svQName.equals(IVaultChecker.attAttribute))
                    {
                        l_svAttribute=pAttributes.getValue(l_nIdxAttr);
                    }
                    else if(l_svQName.equals(IVaultChecker.attDOCSIZE))
                    {
                        l_svDocSize=pAttributes.getValue(l_nIdxAttr);
                    }
                    else if(l_svQName.equals(IVaultChecker.attLASTUPDATEDATE))
                    {
                        l_svDocLastUpdateDate=pAttributes.getValue(l_nIdxAttr);
                    }
                    else if(l_svQName.equals(IVaultChecker.attTYPEOID))
                    {
                        l_svTypeOID=pAttributes.getValue(l_nIdxAttr);
                    }
                    else if(l_svQName.equals(IVaultChecker.attDDOID))
                    {
                        l_svDataDomainOid=pAttributes.getValue(l_nIdxAttr);
                    }
                }
                // Runs for every SCOPEURL element whatever the flag. The buffer passed here is the
                // one writeResult completes and writes, so anything this check adds ends up in the
                // output file between the begin and end parts. TYPEOID and DATADOMAINOID are read
                // but not passed to it.
                VaultCheckerDBDriver.computeDGLCAVAULT(l_btOId,
                                                                _bufferResult,
                                                                l_svOID,
                                                                l_svType,
                                                                l_svAttribute,
                                                                l_svURL,
                                                                l_svDocSize,
                                                                l_svDocLastUpdateDate
                                        );
                // When VaultChecker._bNoUNREFVAULT is true, no link rows are stored: neither this
                // kind 1 row nor the kind 2 rows for VAULTURL below.
                if(VaultChecker._bNoUNREFVAULT == false)
                {
                    VaultCheckerDBDriver.insertVAULTLINKDATA(l_btOId,
                                                                    l_svOID,
                                                                    l_svType,
                                                                    l_svTypeOID,
                                                                    l_svDataDomainOid,
                                                                    l_svAttribute,
                                                                    l_svURL,
                                                                    1,
                                                                    l_svDocSize,
                                                                    l_svDocLastUpdateDate
                                            );
                }
            }

            if(VaultChecker._bNoUNREFVAULT == false)
            {
                if(pstrLocalName.equals(IVaultChecker.tagVAULTURL))
                {
                    l_nLengthAttr=pAttributes.getLength();

                    // Unlike the SCOPEURL loop, only URL, OID, TYPE and Attribute are read here.
                    for(int l_nIdxAttr=0;l_nIdxAttr<l_nLengthAttr;l_nIdxAttr++)
                    {
                        l_svQName=pAttributes.getQName(l_nIdxAttr);
                        if(l_svQName.equals(IVaultChecker.attURL))
                        {
                            l_svURL=pAttributes.getValue(l_nIdxAttr);

                            try
                            {
                                VaultURL l_VaultURL = new VaultURL();
                                l_VaultURL.fromURL(l_svURL.getBytes());
                                l_svAliasName = l_VaultURL._Alias;
                                l_btOId       = l_VaultURL._OId;
                                l_svOidHexa   = l_VaultURL._OIdHexa;
                                l_VaultURL=null;
                                VaultTrace.println("  INFO: l_svAliasName: <" + l_svAliasName + ">");

                                VaultTrace.println("  INFO: l_svAliasName: <" + l_svOidHexa + ">");
                            }
                            catch(ENOVIVaultError l_eENOVIVaultError)
                            {
                                VaultTrace.println("  ERROR: ENOVIVaultError: <"+l_eENOVIVaultError.getMessage()+ ">");
                                System.err.println("  ERROR: ENOVIVaultError: <"+l_eENOVIVaultError.getMessage()+ ">");
                            }
                        }
                        else if(l_svQName.equals(IVaultChecker.attOID))
                        {
                            l_svOID=pAttributes.getValue(l_nIdxAttr);
                        }
                        else if(l_svQName.equals(IVaultChecker.attTYPE))
                        {
                            l_svType=pAttributes.getValue(l_nIdxAttr);
                        }
                        else if(l_svQName.equals(IVaultChecker.attAttribute))
                        {
                            l_svAttribute=pAttributes.getValue(l_nIdxAttr);
                        }
                    }

                    // Kind 2 with null type OID, data domain OID, size and date. For example, a
                    // VAULTURL that carries a TYPEOID attribute still stores null for it.
                    VaultCheckerDBDriver.insertVAULTLINKDATA(l_btOId,
                                                                    l_svOID,
                                                                    l_svType,
                                                                    null,
                                                                    null,
                                                                    l_svAttribute,
                                                                    l_svURL,
                                                                    2,
                                                                    null,
                                                                    null
                                            );
                }
            }

            // Collects the document attributes; any attribute that is absent stays null in the
            // insertVAULTDOC call.
            if(pstrLocalName.equals(IVaultChecker.tagINSERTVAULT))
            {
                VaultTrace.println("INSERTVAULT TAG");
                l_nLengthAttr=pAttributes.getLength();
                String l_svDOCOid=null;
                String l_svDOCDocSize=null;
                String l_svDOCName=null;
                String l_svDOCDescription=null;
                String l_svDOCMimeType=null;
                String l_svDOCLocation=null;
                String l_svDOCOriginalHost=null;
                String l_svDOCOriginalPath=null;
                String l_svDOCOriginalName=null;
                String l_svDOCCreationDate=null;
                String l_svDOCLastUpdateDate=null;

                for(int l_nIdxAttr=0;l_nIdxAttr<l_nLengthAttr;l_nIdxAttr++)
                {
                    l_svQName=pAttributes.getQName(l_nIdxAttr);

                    if(l_svQName.equals(IVaultChecker.attOID))
                    {
                        l_svDOCOid=pAttributes.getValue(l_nIdxAttr);
                    }
                    else if(l_svQName.equals(IVaultChecker.attDOCSIZE))
                    {
                        l_svDOCDocSize=pAttributes.getValue(l_nIdxAttr);
                    }
                    else if(l_svQName.equals(IVaultChecker.attNAME))
                    {
                        l_svDOCName=pAttributes.getValue(l_nIdxAttr);
                    }
                    else if(l_svQName.equals(IVaultChecker.attDESCRIPTION))
                    {
                        l_svDOCDescription=pAttributes.getValue(l_nIdxAttr);
                    }
                    else if(l_svQName.equals(IVaultChecker.attMIMETYPE))
                    {
                        l_svDOCMimeType=pAttributes.getValue(l_nIdxAttr);
                    }
                    else if(l_svQName.equals(IVaultChecker.attDOCLOCATION))
                    {
                        l_svDOCLocation=pAttributes.getValue(l_nIdxAttr);
                    }
                    else if(l_svQName.equals(IVaultChecker.attORIGINALHOST))
                    {
                        l_svDOCOriginalHost=pAttributes.getValue(l_nIdxAttr);
                    }
                    else if(l_svQName.equals(IVaultChecker.attORIGINALPATH))
                    {
                        l_svDOCOriginalPath=pAttributes.getValue(l_nIdxAttr);
                    }
                    else if(l_svQName.equals(IVaultChecker.attORIGINALNAME))
                    {
                        l_svDOCOriginalName=pAttributes.getValue(l_nIdxAttr);
                    }
                    else if(l_svQName.equals(IVaultChecker.attCREATIONDATE))
                    {
                        l_svDOCCreationDate=pAttributes.getValue(l_nIdxAttr);
                    }
                    else if(l_svQName.equals(IVaultChecker.attLASTUPDATEDATE))
                    {
                        l_svDOCLastUpdateDate=pAttributes.getValue(l_nIdxAttr);
                    }
                }
                // Argument order must match insertVAULTDOC's parameter list; every argument is a
                // String, so a swapped pair would still compile.
                VaultCheckerDBDriver.insertVAULTDOC(l_svDOCOid                ,
                                                           l_svDOCDocSize          ,
                                                           l_svDOCName             ,
                                                           l_svDOCDescription      ,
                                                           l_svDOCMimeType         ,
                                                           l_svDOCLocation         ,
                                                           l_svDOCOriginalHost     ,
                                                           l_svDOCOriginalPath     ,
                                                           l_svDOCOriginalName     ,
                                                           l_svDOCCreationDate     ,
                                                           l_svDOCLastUpdateDate   );

            }

            // UPDATEVAULT supplies only the document key, its location and its last-update date.
            if(pstrLocalName.equals(IVaultChecker.tagUPDATEVAULT))
            {
                VaultTrace.println("UPDATEVAULT TAG");
                l_nLengthAttr=pAttributes.getLength();
                String l_svDOCOid=null;
                String l_svDOCLocation=null;
                String l_svDOCLastUpdateDate=null;

                for(int l_nIdxAttr=0;l_nIdxAttr<l_nLengthAttr;l_nIdxAttr++)
                {
                    l_svQName=pAttributes.getQName(l_nIdxAttr);

                    // The key here comes from VDOID, not OID as in INSERTVAULT and DELETEVAULT. An
                    // UPDATEVAULT that carries only OID reaches updateVAULTDOC with a null key.
                    if(l_svQName.equals(IVaultChecker.attVDOID))
                    {
                        l_svDOCOid=pAttributes.getValue(l_nIdxAttr);
                    }
                    else if(l_svQName.equals(IVaultChecker.attDOCLOCATION))
                    {
                        l_svDOCLocation=pAttributes.getValue(l_nIdxAttr);
                    }
                    else if(l_svQName.equals(IVaultChecker.attLASTUPDATEDATE))
                    {
                        l_svDOCLastUpdateDate=pAttributes.getValue(l_nIdxAttr);
                    }
                }
                // Location and date stay null when their attributes are absent and are passed on
                // as null.
                VaultCheckerDBDriver.updateVAULTDOC(l_svDOCOid                ,
                                                           l_svDOCLocation         ,
                                                           l_svDOCLastUpdateDate
                    );

            }

            if(pstrLocalName.equals(IVaultChecker.tagDELETEVAULT))
            {
                VaultTrace.println("DELETEVAULT TAG");
                l_nLengthAttr=pAttributes.getLength();
                String l_svDOCOid=null;

                for(int l_nIdxAttr=0;l_nIdxAttr<l_nLengthAttr;l_nIdxAttr++)
                {
                    l_svQName=pAttributes.getQName(l_nIdxAttr);

                    // Only OID is read; every other attribute of DELETEVAULT is ignored.
                    if(l_svQName.equals(IVaultChecker.attOID))
                    {
                        l_svDOCOid=pAttributes.getValue(l_nIdxAttr);
                    }
                }
                VaultCheckerDBDriver.deleteVAULTDOC(l_svDOCOid);

            }

        }
        catch(ENOVIVaultError l_eENOVIVaultError)
        {
            // An ENOVIVaultError not caught by the inner URL-decoding handlers ends the program
            // with status 101, so the parser never receives a SAXException from this method.
            VaultTrace.println("  ERROR: ENOVIVaultError exception: <"+l_eENOVIVaultError.getMessage()+ ">");
            System.err.println("  ERROR: ENOVIVaultError exception: <"+l_eENOVIVaultError.getMessage()+ ">");
            System.exit(101);
        }
        catch(Exception l_Exception)
        {
            // Any other Exception ends the program with status 102.
            VaultTrace.println("  ERROR: Exception: <"+l_Exception.getMessage() + ">");
            System.err.println("  ERROR: Exception: <"+l_Exception.getMessage() + ">");
            System.exit(102);
        }
        finally
        {
            // System.exit does not return, so on both failure paths this trace exit is never
            // written.
            VaultTrace.endMethod("ExtractorHandler::startElement");
        }
    }

    public void endElement(String pstrNameSpaceURI,String pstrLocalName,String pstrQName)
    {
    }

    public void endDocument()
    {
        // Only traces entry; the result is not written here, so writeResult still has to be called
        // after parsing.
        VaultTrace.beginMethod("ExtractorHandler::endDocument");
    }

    public void characters(char [] pacCharBuffer,int pinStart,int pinLgtChar)
    {
    }

    /**
     * Appends the end of the result and writes it in UTF-8 to the given file.
     **/
    public void writeResult(String pstrFileName)
    {
        // Adds the end part after everything computeDGLCAVAULT contributed; calling writeResult
        // twice appends the end part twice.
        _bufferResult.append(_CheckerDB.writeEndResult().toString());
        try
        {
            // FileOutputStream creates the file or truncates an existing one.
            FileOutputStream        l_FileOutputStream=new FileOutputStream(pstrFileName);
            l_FileOutputStream.write(_bufferResult.toString().getBytes("UTF-8"));
            l_FileOutputStream.close();
        }
        catch(IOException pException)
        {
            // A write failure exits with status 101, the same code used for a vault error in
            // startElement.
            System.err.println("  ERROR: IOException: <"+pException.getMessage()+">");
            System.exit(101);
        }
    }

}  // END OF CLASS ExtractorHandler
