package com.lanvebex.vaultchecker;

import com.lanvebex.enovaultclientjava.vdk0vaultclient.ENOVIVaultError;
import com.lanvebex.enovaultclientjava.vdk0vaultclient.VaultTrace;
import com.lanvebex.enovaultclientjava.vdk0vaultclient.VaultURL;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 *******************************************************************************
 * Class <B>ExtSCOPEURL</B>: SAX handler storing the SCOPEURL and VAULTURL
 * entries as vault link data.<BR>
 *******************************************************************************
 */
public class ExtSCOPEURL extends DefaultHandler
{
   /**
    **************************************************************************************************
    * ExtSCOPEURL: Constructor.
    *
    * @param iCapacity not used
    **************************************************************************************************
    */
	public ExtSCOPEURL(int iCapacity)
	{
	}

   /**
    **************************************************************************************************
    * startElement: reads the URL attributes and inserts them as vault link data.
    *
    * @param uri       The Namespace URI, or the empty string <CODE>""</CODE> if the element has no
    *				   Namespace URI or if Namespace processing is not being performed.
    * @param name      The local name (without prefix), or the empty string if Namespace processing 
    *				   is not being performed.
    * @param qName     The qualified name (with prefix), or the empty string if qualified names
    *				   are not available.
    * <SAMPLE>
    *  <ROOT>
    *      <SCOPEURL URL="svm_runt_vault://100.01.01" TYPE="BusinessFile" Attribute="Screenshot" OID="1238234">
    *  </ROOT>
    * </SAMPLE>
    * @param atts      The attributes attached to the element. If there are no attributes, it shall 
	*				   be an empty Attributes object.
    *
    * @return <B>void</B>
    **************************************************************************************************
    */
	public void startElement (String uri,String name,String qName, Attributes atts) throws SAXException
	{   
    VaultTrace.beginMethod("ExtSCOPEURL::startElement");
    
    // All locals are reset on each call, so nothing from one SCOPEURL or VAULTURL element carries
    // into the next.
    String         l_svURL      = null;
    String         l_svOID      = null;
    String         l_svTYPE     = null;
    String         l_svATTRIBUTE = null;
    // Stays null when the URL attribute is missing or fromURL fails, and the row is then inserted
    // with a null OId.
    byte[]         l_byteaOId    = null;
    String         l_svAliasName = null;
    String         l_svOIdHexa    = null;
    VaultURL    l_LinkURL   = null;
    String         l_svDOCSIZE   = null;
    String         l_svLASTUPDATEDATE   = null;
    String         l_svTYPEOID   = null;
    String         l_svDATADOMAINOID   = null;
     
    try 
	{
      if (name.equals("SCOPEURL"))
	  {
        int nATTs = atts.getLength();
        for (int i=0 ; i<nATTs ; i++)
		{    
          if (atts.getQName(i).equals("URL"))
		  {
            l_svURL = atts.getValue(i);
            	
            // A URL that cannot be parsed is only reported here; processing of the element
            // continues and the row is still written.
            try
            {
              l_LinkURL = new VaultURL ();

              // getBytes encodes the URL with the platform default charset.
              l_LinkURL.fromURL (l_svURL.getBytes());

          	// for results
          	l_svAliasName     = l_LinkURL._Alias;
            // Only the OId bytes are passed to the driver; the alias and hex form are used for
            // tracing alone.
            l_byteaOId  = l_LinkURL._OId;
            l_svOIdHexa = l_LinkURL._OIdHexa;

            VaultTrace.println("  INFO: l_svAliasName: <"+l_svAliasName+">");
            VaultTrace.println("  INFO: l_svAliasName: <"+l_svOIdHexa+">");
            }
            catch (ENOVIVaultError e1)
            {
              VaultTrace.println("ERROR: ENOVIVaultError: <"+e1.getMessage()+">");
              System.err.println("ERROR: ENOVIVaultError: <"+e1.getMessage()+">");
            }
          }
          else if (atts.getQName(i).equals("OID"))
            l_svOID = atts.getValue(i);
          
          else if (atts.getQName(i).equals("TYPE"))
            l_svTYPE = atts.getValue(i);
          
          else if (atts.getQName(i).equals("Attribute"))
            l_svATTRIBUTE = atts.getValue(i);
		  
		  else if (atts.getQName(i).equals("DOCSIZE"))
            l_svDOCSIZE = atts.getValue(i);
			
		  else if (atts.getQName(i).equals("LASTUPDATEDATE"))
		    l_svLASTUPDATEDATE = atts.getValue(i);
			
		  else if (atts.getQName(i).equals("TYPEOID"))
            l_svTYPEOID = atts.getValue(i);
			
		  else if (atts.getQName(i).equals("DATADOMAINOID"))
			l_svDATADOMAINOID = atts.getValue(i);
		}
		
		// Code 1 marks a SCOPEURL row. DOCSIZE, LASTUPDATEDATE, TYPEOID and DATADOMAINOID are
		// passed as raw text and are null when absent.
		VaultCheckerDBDriver.insertVAULTLINKDATA(l_byteaOId, l_svOID, l_svTYPE,
                                                   l_svTYPEOID, l_svDATADOMAINOID, 
                                                   l_svATTRIBUTE, l_svURL, 1,
                                                   l_svDOCSIZE, l_svLASTUPDATEDATE);
	  }     
			
	  // VAULTURL reads only URL, OID, TYPE and Attribute; other attributes are ignored even if
	  // present.
	  if (name.equals("VAULTURL"))
	  {
        int nATTs = atts.getLength();
        for (int i=0 ; i<nATTs ; i++)
		{    
          if (atts.getQName(i).equals("URL"))
		  {
            l_svURL = atts.getValue(i);
            	
            try
            {
              l_LinkURL = new VaultURL ();

              l_LinkURL.fromURL (l_svURL.getBytes());

          	// for results
          	l_svAliasName     = l_LinkURL._Alias;
            l_byteaOId  = l_LinkURL._OId;
            l_svOIdHexa = l_LinkURL._OIdHexa;

            VaultTrace.println("  INFO: l_svAliasName: <"+l_svAliasName+">");
            VaultTrace.println("  INFO: l_svAliasName: <"+l_svOIdHexa+">");
            }
            catch (ENOVIVaultError e1)
            {
              VaultTrace.println("  ERROR: ENOVIVaultError: <"+e1.getMessage()+">");
              System.err.println("  ERROR: ENOVIVaultError: <"+e1.getMessage()+">");
            }
          }
          else if (atts.getQName(i).equals("OID"))
            l_svOID = atts.getValue(i);
          
          else if (atts.getQName(i).equals("TYPE"))
            l_svTYPE = atts.getValue(i);
          
          else if (atts.getQName(i).equals("Attribute"))
            l_svATTRIBUTE = atts.getValue(i);
		}
		
		// Code 2 marks a VAULTURL row, and the four SCOPEURL-only fields are always null.
		VaultCheckerDBDriver.insertVAULTLINKDATA(l_byteaOId, l_svOID, l_svTYPE,
                                                  null, null, 
                                                  l_svATTRIBUTE, l_svURL, 2,
                                                  null, null);
	  }     
    }
    catch (ENOVIVaultError e)
    {
      // URL parse errors are caught inside the loop, so only an ENOVIVaultError raised elsewhere
      // in the block reaches here, ending the process with code 101.
      VaultTrace.println("  ERROR: ENOVIVaultError exception: <"+e.getMessage()+">");
      System.err.println("  ERROR: ENOVIVaultError exception: <"+e.getMessage()+">");
      // exit code 101: vault error
      System.exit(101);
   }
    catch (Exception e)
    {
      // Any other exception ends the process with code 102.
      VaultTrace.println("  ERROR: Exception: <" + e.getMessage()+">");
      System.err.println("  ERROR: Exception: <" + e.getMessage()+">");
      // exit code 102: unexpected exception
      System.exit(102);
   }
   finally
    {
      // Reached only when no exit happened, since System.exit does not return.
      VaultTrace.endMethod("ExtSCOPEURL::startElement");
    }
	}

   /**
    **************************************************************************************************
    * endElement: does nothing.
    *
    * @param uri       The Namespace URI, or the empty string <CODE>""</CODE> if the element has no
    *				   Namespace URI or if Namespace processing is not being performed.
    * @param name      The local name (without prefix), or the empty string if Namespace processing 
    *				   is not being performed.
    * @param qName     The qualified name (with prefix), or the empty string if qualified names
    *				   are not available.
    * @return <B>void</B>
    **************************************************************************************************
    */
	public void endElement(String uri, String name, String qName)
	{
   }

   /**
    **************************************************************************************************
    * characters: does nothing.
    *
    * @param ch[]  the array containing the characters
    * @param start the index of the 1st useful character in <VAR>ch[]</VAR>
    * @param length the number of characters to be processed
    *
    * @return <B>void</B>
    **************************************************************************************************
    */
	public void characters( char[] ch, int start, int length)
	{   
   }

   /**
    **************************************************************************************************
    * endDocument: does nothing.
    *
    * @return <B>void</B>
    **************************************************************************************************
    */
    public void endDocument()
    {
    }
}
