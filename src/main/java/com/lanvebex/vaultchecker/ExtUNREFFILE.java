package com.lanvebex.vaultchecker;

import com.lanvebex.enovaultclientjava.vdk0vaultclient.VaultTrace;

import java.sql.Timestamp;
import java.util.Vector;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 *******************************************************************************
 * Class <B>ExtUNREFFILE</B>: SAX handler collecting the UNREFFILE entries as
 * VaultDocumentLight objects.<BR>
 *******************************************************************************
 */
public class ExtUNREFFILE extends DefaultHandler
{
	private String			m_value				= null;
	/**
	 * Stays null until the first UNREFFILE element. It then starts with room for 100000 entries
	 * and grows as needed.
	 */
	public Vector 			_listOfUNREFFILE	= null;
	public int 				_initialCapacity	= 100000;
	private int				_nIndex				= 0;

     
   /**
    **************************************************************************************************
    * ExtUNREFFILE: Constructor.
    *
    * @param iCapacity not used
    **************************************************************************************************
    */
	public ExtUNREFFILE(int iCapacity)
	{
    VaultTrace.println("ExtUNREFFILE()");
    
	}

 
   /**
    **************************************************************************************************
   SAMPLE:
<ROOT>
<QUERY REQUEST-ID="12345" TYPE="VaultDocumentLight" COUNT="104">
 <DVTABLE NAME="DVTABLE" COUNT="15">
  <VDT>
<ATT NAME="LASTUPDATEDATE" TYPE="string" ASSOCIATED="true">2006-10-15 13:20:38.276000</ATT>
<ATT NAME="Path" TYPE="string" ASSOCIATED="true">E:\tools\cba\cba_testing_var_runt\tools\salstore\runt\sd_metal_test\content\</ATT>
<ATT NAME="Size" TYPE="int" ASSOCIATED="true">72</ATT>
<ATT NAME="Name" TYPE="string" ASSOCIATED="true">copy_of_sample.txt</ATT>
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
       
    String       l_svFullPath            = null;

    Object     	 objUnRefFile		  = null;
    
    int          l_nDOCSIZE           = -1;
    long         last_ms              = -1;
    
 String l_svPath = null;
 String l_svName = null;
 // Never assigned, so every entry is stored with a null OId.
 String l_svOId = null;

    try
    {
      if (name.equals("UNREFFILE"))
      {
        if (null == _listOfUNREFFILE)
          _listOfUNREFFILE = new Vector(_initialCapacity);
          
        int nATTs = atts.getLength();
        for (int i=0 ; i<nATTs ; i++)
        {   
          String qName1 = atts.getQName(i);
          if (qName1.equals("Path"))
            l_svPath = atts.getValue(i);
          else if (qName1.equals("Name"))
            l_svName = atts.getValue(i);
          else if (qName1.equals("Size"))
          {
  		    String size = atts.getValue(i);
  		    // A non-numeric or empty Size makes parseInt throw, ending the process with code 102.
  		    if (null != size)
      		 l_nDOCSIZE = Integer.parseInt (size);
  		    }
  		  else if (qName1.equals("LASTUPDATEDATE"))
          {
  		    String date = atts.getValue(i);

 		    if (null != date)
      		 last_ms = Timestamp.valueOf(date).getTime();
 		  }           
        }
        
        // Only files with a size of at least 1 are kept; a missing Size leaves -1 and drops the
        // entry. No date is required, so last_ms may stay -1.
        if (0 < l_nDOCSIZE)
        {
          // The separator is the one of the JVM running this code. On Unix, Path "/data" and Name
          // "a.txt" give "/data/a.txt", and a Path already ending in a separator gets a second
          // one. Without both Path and Name the location is null.
          if (null != l_svPath && null != l_svName)
        	  l_svFullPath = l_svPath + System.getProperty("file.separator") + l_svName;
          
          objUnRefFile = new VaultDocumentLight (l_svOId, null, l_svFullPath, l_nDOCSIZE, last_ms);

          VaultTrace.println("Doc OId             : <" + l_svOId+">");
          VaultTrace.println("Doc location        : <" + l_svFullPath+">");
          VaultTrace.println("Doc size            : <" + l_nDOCSIZE+">");
          VaultTrace.println("Doc last update date: <" + last_ms +">");
          
          if (null != objUnRefFile)
            _listOfUNREFFILE.addElement(objUnRefFile);
        }
      }     
    }
    catch (Exception e)
    {
      // Any exception ends the process with code 102; this method writes no trace of its own entry
      // or exit.
      VaultTrace.println("  ERROR: Exception: <" + e.getMessage()+">");
      System.err.println("  ERROR: Exception: <" + e.getMessage()+">");
      // exit code 102: unexpected exception
       System.exit(102);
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
 } // endElement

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
   } // characters

   /**
    **************************************************************************************************
    * endDocument: traces the end of the document.
    *
    * @return <B>void</B>
    **************************************************************************************************
    */
    public void endDocument()
    {
       VaultTrace.beginMethod("ExtUNREFFILE::endDocument");
    }
}
