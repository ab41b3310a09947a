package com.lanvebex.vaultchecker;

import com.lanvebex.enovaultclientjava.vdk0vaultclient.VaultTrace;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 *******************************************************************************
 * Class <B>ExtCORRECTOR</B>: SAX handler applying the INSERTVAULT, UPDATEVAULT
 * and DELETEVAULT corrections to the vault document table.<BR>
 *******************************************************************************
 */
public class ExtCORRECTOR extends DefaultHandler
{
	private String			m_value				= null;
	private int				_nIndex				= 0;

     
   /**
    **************************************************************************************************
    * ExtCORRECTOR: Constructor.
    *
    * @param iCapacity not used
    **************************************************************************************************
    */
	public ExtCORRECTOR(int iCapacity)
	{
    VaultTrace.println("ExtCORRECTOR()");
    
	}

 
   /**
    **************************************************************************************************
   SAMPLE:
<ROOT>
  <QUERY REQUEST-ID="12345" TYPE="VaultDocumentLight" COUNT="104">
     <DVTABLE NAME="DVTABLE" COUNT="15">
        <VDT>
          <ATT NAME="OID" TYPE="string" ASSOCIATED="true">80D8493449B711575B7AE80E0C17D5BF08B8B003000000510000000450BB1430</ATT>
          <ATT NAME="LASTUPDATEDATE" TYPE="string" ASSOCIATED="true">2006-10-25 16:22:22.298000</ATT>
          <ATT NAME="DOCLOCATION" TYPE="string" ASSOCIATED="true">::MD::UNIT_TESTING::temporary_documents/VMD_DB_TESTING::</ATT>
          <ATT NAME="DESCRIPTION" TYPE="string" ASSOCIATED="true">This document is used to repair a corrupt document table.</ATT>
          <ATT NAME="MIMETYPE" TYPE="string" ASSOCIATED="true">text/plain</ATT>
          <ATT NAME="DOCSIZE" TYPE="int" ASSOCIATED="true">69</ATT>
          <ATT NAME="CREATIONDATE" TYPE="string" ASSOCIATED="true">2006-10-25 16:22:22.295000</ATT>
          <ATT NAME="NAME" TYPE="string" ASSOCIATED="true">CorruptDocName_Reference.doc</ATT>
          <ATT NAME="ORIGINALNAME" TYPE="string" ASSOCIATED="true">VMD_DB_TESTING_Reference.doc</ATT>
          <ATT NAME="ISACTIVE" TYPE="boolean" ASSOCIATED="true">true</ATT>
          <ATT NAME="ORIGINALPATH" TYPE="string" ASSOCIATED="true">/E/tools/svm_runt_build/DB/debug/temporary_documents/VMD_DB_TESTING</ATT>
          <ATT NAME="ORIGINALHOST" TYPE="string" ASSOCIATED="true"></ATT>
        </VDT>
     </DVTABLE>
  </QUERY>
</ROOT>
    *
    * @return <B>void</B>
    **************************************************************************************************
    */
	public void startElement (String uri, String name, String qName, Attributes atts) throws
                                                                                            SAXException
	{
    // Corrections are applied from the start tag's attributes alone, with one driver call per
    // INSERTVAULT, UPDATEVAULT or DELETEVAULT element. Elements with any other local name pass
    // through untouched.
    VaultTrace.beginMethod("ExtCORRECTOR::startElement");
   
    // Any exception, whether from reading attributes or from the driver, ends the whole process. A
    // failed correction therefore stops every correction that follows it in the document.
    try
    {
      // TAG <INSERTVAULT ...
      if (name.equals("INSERTVAULT"))
      {
        VaultTrace.println("INSERTVAULT TAG");
           
        String o_svOID, 
               o_svDOCSIZE, 
               o_svNAME, 
               o_svDESCRIPTION, 
               o_svMIMETYPE, 
               o_svDOCLOCATION, 
               o_svORIGINALHOST, 
               o_svORIGINALPATH, 
               o_svORIGINALNAME,
               o_svCREATIONDATE,
               o_svLASTUPDATEDATE;
               
        // Every field starts as null, so an attribute missing from the tag reaches insertVAULTDOC
        // as null rather than as an empty string.
        o_svOID = o_svDOCSIZE = o_svNAME = o_svDESCRIPTION = o_svMIMETYPE = o_svDOCLOCATION = 
        	o_svORIGINALHOST = o_svORIGINALPATH = o_svORIGINALNAME =  o_svCREATIONDATE = o_svLASTUPDATEDATE = null;
         
        int nbATTs = atts.getLength();
         for (int i=0 ; i<nbATTs ; i++)
        {   
          // Attributes are matched by qualified name and case-sensitively. Unknown attributes are
          // ignored, and their order in the tag does not matter.
          if (atts.getQName(i).equals("OID"))
            o_svOID = atts.getValue(i);
          
          else if (atts.getQName(i).equals("DOCSIZE"))
            o_svDOCSIZE = atts.getValue(i);         
        
          else if (atts.getQName(i).equals("NAME"))
            o_svNAME = atts.getValue(i);         
         
          else if (atts.getQName(i).equals("DESCRIPTION"))
            o_svDESCRIPTION = atts.getValue(i);         
         
          else if (atts.getQName(i).equals("MIMETYPE"))
            o_svMIMETYPE = atts.getValue(i);         
         
          else if (atts.getQName(i).equals("DOCLOCATION"))
            o_svDOCLOCATION = atts.getValue(i);         
         
          else if (atts.getQName(i).equals("ORIGINALHOST"))
            o_svORIGINALHOST = atts.getValue(i);         
         
          else if (atts.getQName(i).equals("ORIGINALPATH"))
            o_svORIGINALPATH = atts.getValue(i);         
         
          else if (atts.getQName(i).equals("ORIGINALNAME"))
            o_svORIGINALNAME = atts.getValue(i);         
        
          else if (atts.getQName(i).equals("CREATIONDATE"))
            o_svCREATIONDATE = atts.getValue(i);         
        
          else if (atts.getQName(i).equals("LASTUPDATEDATE"))
            o_svLASTUPDATEDATE = atts.getValue(i);         
        }
         
        // All values, including DOCSIZE and both dates, are handed over as the raw attribute text.
        // No parsing or checking happens here.
        VaultCheckerDBDriver.insertVAULTDOC (o_svOID, 
                                             o_svDOCSIZE, 
                                             o_svNAME, 
                                             o_svDESCRIPTION, 
                                             o_svMIMETYPE, 
                                             o_svDOCLOCATION, 
                                             o_svORIGINALHOST, 
                                             o_svORIGINALPATH, 
                                             o_svORIGINALNAME,
                                             o_svCREATIONDATE,
                                             o_svLASTUPDATEDATE);
      }
      
      // TAG <UPDATEVAULT ...
      if (name.equals("UPDATEVAULT"))
      {
        VaultTrace.println("UPDATEVAULT TAG");
           
        String o_svVDOID, 
               o_svDOCLOCATION,
               o_svLASTUPDATEDATE;
               
        // A missing attribute is passed on to the driver as null.
        o_svVDOID = o_svDOCLOCATION = o_svLASTUPDATEDATE = null;
         
        int nbATTs = atts.getLength();
         for (int i=0 ; i<nbATTs ; i++)
        {   
          // Updates are keyed on VDOID, while inserts and deletes are keyed on OID.
          if (atts.getQName(i).equals("VDOID"))
            o_svVDOID = atts.getValue(i);
                    
          else if (atts.getQName(i).equals("DOCLOCATION"))
            o_svDOCLOCATION = atts.getValue(i);         
         
          else if (atts.getQName(i).equals("LASTUPDATEDATE"))
            o_svLASTUPDATEDATE = atts.getValue(i);         
        }
         
        // Only the location and the last update date are passed; other attributes on the tag are
        // not read.
        VaultCheckerDBDriver.updateVAULTDOC (o_svVDOID, 
                                             o_svDOCLOCATION,
                                             o_svLASTUPDATEDATE);
      }   
      
      // TAG <DELETEVAULT ...
      if (name.equals("DELETEVAULT"))
      {
        VaultTrace.println("DELETEVAULT TAG");
           
        String svOID;
               
          svOID = null;      

        int nbATTs = atts.getLength();
         for (int i=0 ; i<nbATTs ; i++)
        {   
          // Without an OID attribute, deleteVAULTDOC is called with null.
          if (atts.getQName(i).equals("OID"))
            svOID = atts.getValue(i);
        }
         
        VaultCheckerDBDriver.deleteVAULTDOC (svOID);
      }     
    }
    catch (Exception e)
    {
      // The error goes both to the trace and to standard error before the process exits with code
      // 102.
      VaultTrace.println("  ERROR: Exception: <" + e.getMessage()+">");
      System.err.println("  ERROR: Exception: <" + e.getMessage()+">");
      // exit code 102: unexpected exception
       System.exit(102);
   }
    finally
    {
       // System.exit does not return, so this end trace is written only when the method completes
       // without an exception.
       VaultTrace.endMethod("ExtCORRECTOR::startElement");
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
    * endDocument: traces the end of the document.
    *
    * @return <B>void</B>
    **************************************************************************************************
    */
    public void endDocument()
    {
      VaultTrace.beginMethod("ExtCORRECTOR::endDocument");
    }
}
