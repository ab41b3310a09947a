/*
 * Records vault links while a SAX parser walks an XML document. For each SCOPEURL element, and for
 * each VAULTURL element unless VaultChecker._bNoUNREFVAULT is set, startElement decodes the URL
 * attribute through VaultURL. It then hands the attributes to
 * VaultCheckerDBDriver.insertVAULTLINKDATA, tagging SCOPEURL rows with kind 1 and VAULTURL rows
 * with kind 2. The constructor opens a result buffer with VaultCheckerDB.writeBeginResult, and
 * writeResult closes it with writeEndResult and writes it to a file, so writeResult has to be
 * called once after parsing. An exception escaping the per-element work ends the process instead
 * of reaching the parser.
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
    <B>ExtVAULTLINK</B> SAX handler that stores the vault links found in SCOPEURL and VAULTURL elements.
 **/
public class ExtVAULTLINK extends DefaultHandler
{
    private String      m_value      = null;
    private Hashtable   _listOfDoc          = null;
    private Hashtable   _listOfDocVAULTURL  = null;
    /**
     * Supplies the begin and end parts of the result text; one instance is created per handler in
     * the constructor.
     */
    private VaultCheckerDB  _CheckerDB    = null;
    private int         _nLineToCheck  = 0;
    private             int _nIndex=0;
    /**
     * Holds the begin part from construction and receives the end part in writeResult; nothing
     * else in this class appends to it.
     */
    private             StringBuffer        _bufferResult = null;

    public ExtVAULTLINK(int pnLineToCheck)
    {
        VaultTrace.println("ExtVAULTLINK()");
        _CheckerDB    = new VaultCheckerDB();

        // The opening part is produced before any element is parsed, so writeResult only has to
        // add the matching end.
        _bufferResult = _CheckerDB.writeBeginResult();
    }

    /**
     * Called by the parser once per opening tag. Only SCOPEURL and VAULTURL elements cause
     * database work; any other element just passes the trace entry and exit. Every local starts
     * null on each call, so an attribute missing from an element reaches the insert as null.
     */
    public void startElement(String pstrNameSpaceURI,String pstrLocalName,String pstrQName,Attributes pAttributes)
            throws SAXException
    {
        VaultTrace.beginMethod("ExtVAULTLINK::startElement");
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
            // is namespace-aware; attributes below are compared by qualified name instead.
            if(pstrLocalName.equals(IVaultChecker.tagSCOPEURL))
            {
                l_svType=null;
                l_nLengthAttr=pAttributes.getLength();
                // Attributes may come in any order; each recognised name fills one local and
                // unrecognised names are ignored.
                for(int l_nIdxAttr=0;l_nIdxAttr<l_nLengthAttr;l_nIdxAttr++)
                {
                    l_svQName=pAttributes.getQName(l_nIdxAttr);

                    if(l_svQName.equals(IVaultChecker.attURL))
                    {
                        l_svURL=pAttributes.getValue(l_nIdxAttr);

                        // A URL that VaultURL cannot decode is only logged. The loop goes on, and
                        // since the assignments follow fromURL, l_btOId stays null and the row is
                        // still inserted without a decoded OId.
                        try
                        {
                            VaultURL l_VaultURL = new VaultURL();
                            // getBytes uses the JVM's default charset, so how non-ASCII characters
                            // in the URL are encoded depends on the platform settings.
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
                // Kind 1 marks a SCOPEURL link; this is the only insert in this class that passes
                // the document size and last-update date.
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

            // VAULTURL elements are recorded only while VaultChecker._bNoUNREFVAULT is false,
            // whereas SCOPEURL elements above are recorded regardless of the flag.
            if(VaultChecker._bNoUNREFVAULT == false)
            {
                if(pstrLocalName.equals(IVaultChecker.tagVAULTURL))
                {
                    l_nLengthAttr=pAttributes.getLength();

                    l_svTypeOID=null;
                    l_svDataDomainOid=null;

                    // Reads the same attributes as the SCOPEURL loop except DOCSIZE and
                    // LASTUPDATEDATE.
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
                                l_VaultURL    = null;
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
                        else if(l_svQName.equals(IVaultChecker.attTYPEOID))
                        {
                            l_svTypeOID=pAttributes.getValue(l_nIdxAttr);
                        }
                        else if(l_svQName.equals(IVaultChecker.attDDOID))
                        {
                            l_svDataDomainOid=pAttributes.getValue(l_nIdxAttr);
                        }
                    }

                    // Kind 2 marks a VAULTURL link; size and date are passed as null because this
                    // element is never read for them.
                    VaultCheckerDBDriver.insertVAULTLINKDATA(l_btOId,
                                                                    l_svOID,
                                                                    l_svType,
                                                                    l_svTypeOID,
                                                                    l_svDataDomainOid,
                                                                    l_svAttribute,
                                                                    l_svURL,
                                                                    2,
                                                                    null,
                                                                    null
                                            );
                }
            }
        }
        catch(ENOVIVaultError l_eENOVIVaultError)
        {
            // An ENOVIVaultError not handled by the inner URL-decoding catches stops the whole
            // program with status 101 instead of being turned into a SAXException for the parser.
            VaultTrace.println("  ERROR: ENOVIVaultError exception: <"+l_eENOVIVaultError.getMessage()+ ">");
            System.err.println("  ERROR: ENOVIVaultError exception: <"+l_eENOVIVaultError.getMessage()+ ">");
            System.exit(101);
        }
        catch(Exception l_Exception)
        {
            // Any other Exception ends the program with status 102, so the exit code tells the two
            // failure kinds apart.
            VaultTrace.println("  ERROR: Exception: <"+l_Exception.getMessage() + ">");
            System.err.println("  ERROR: Exception: <"+l_Exception.getMessage() + ">");
            System.exit(102);
        }
        finally
        {
            // System.exit does not return, so on both failure paths this trace exit is never
            // written.
            VaultTrace.endMethod("ExtVAULTLINK::startElement");
        }
    }

    public void endElement(String pstrNameSpaceURI,String pstrLocalName,String pstrQName)
    {
    }

    public void endDocument()
    {
        // Only traces entry; nothing is written here, so the caller still has to call writeResult
        // after parsing to produce the output file.
        VaultTrace.beginMethod("ExtVAULTLINK::endDocument");
    }

    public void characters(char [] pacCharBuffer,int pinStart,int pinLgtChar)
    {
    }

    /**
     * Appends the end of the result and writes it in UTF-8 to the given file.
     **/
    public void writeResult(String pstrFileName)
    {
        // Each call appends another end part, so calling writeResult twice writes the end part
        // twice.
        _bufferResult.append(_CheckerDB.writeEndResult().toString());
        try
        {
            // FileOutputStream creates the file or truncates an existing one; earlier contents are
            // not kept.
            FileOutputStream        l_FileOutputStream=new FileOutputStream(pstrFileName);
            // The whole result is encoded as UTF-8 in memory and written in a single call.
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

}  // END OF CLASS ExtVAULTLINK
