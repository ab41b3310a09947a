package com.lanvebex.vaultchecker;

import com.lanvebex.enovaultclientjava.vdk0vaultclient.VaultTrace;

import java.sql.Timestamp;
import java.util.Vector;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 *******************************************************************************
 * Class <B>ExtDANGLLCA</B>: SAX handler collecting the DANGLINGLCA entries as
 * VaultDocumentLight objects.<BR>
 *******************************************************************************
 */
public class ExtDANGLLCA extends DefaultHandler
{
	private String			m_value				= null;
	/**
	 * Stays null until the first DANGLINGLCA element is seen, so callers must expect null after a
	 * document that contains none.
	 */
	public Vector 			_listOfDANGLINGLCA	= null;
	/**
	 * This is only the initial size of the list; the Vector still grows past 1000 entries.
	 */
	public int 				_initialCapacity	= 1000;
	private int				_nIndex				= 0;

     
   /**
    **************************************************************************************************
    * ExtDANGLLCA: Constructor.
    *
    * @param iCapacity not used
    **************************************************************************************************
    */
	public ExtDANGLLCA(int iCapacity)
	{
    VaultTrace.println("ExtDANGLLCA()");
    
	}

 
   /**
    **************************************************************************************************
   SAMPLE:
<ROOT>
  <QUERY REQUEST-ID="12345" TYPE="VaultDocumentLight" COUNT="104">
     <DVTABLE NAME="DVTABLE" COUNT="15">
        <VDT>
            <ATT NAME="DOCLOCATION" TYPE="string" ASSOCIATED="true">svm_runt_vault://100.01.01</ATT>
            <ATT NAME="DOCSIZE" TYPE="int" ASSOCIATED="true">531</ATT>
            <ATT NAME="LASTUPDATEDATE" TYPE="string" ASSOCIATED="true">2006-09-22 18:07:07.0</ATT>
            <ATT NAME="SCHEMANAME" TYPE="string" ASSOCIATED="true">TOTO</ATT>
            <ATT NAME="URL" TYPE="string" ASSOCIATED="true">RECUPERER EN LISANT LE MOT CLE PRECEDENT</ATT>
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
    VaultTrace.beginMethod("ExtDANGLLCA::startElement");
    
    Object       lcaVaultDocLight     = null;
    
    String       l_svURL              = null;

    String       l_svDOCLOCATION      = null;
    // -1 marks a size or date that was not given. Both are locals, so nothing carries over from
    // one element to the next.
    int          l_nDOCSIZE           = -1;
    long         last_ms              = -1;
      
    try
    {
      if (name.equals("DANGLINGLCA"))
      {
        if (null == _listOfDANGLINGLCA)
          _listOfDANGLINGLCA = new Vector(_initialCapacity);
          
        int nATTs = atts.getLength();
        for (int i=0 ; i<nATTs ; i++)
        {   
          String qName1 = atts.getQName(i);
          if (qName1.equals("URL"))
            l_svURL = atts.getValue(i);
          else if (qName1.equals("DOCLOCATION"))
            l_svDOCLOCATION = atts.getValue(i);
          else if (qName1.equals("DOCSIZE"))
          {
  		    String size = atts.getValue(i);
  		    if (null != size)
            {
      		 // An empty DOCSIZE counts as not given. Non-numeric text makes parseInt throw, and
      		 // the process exits with code 102.
      		 if (size.length() > 0)
                l_nDOCSIZE = Integer.parseInt (size);
              else
      		 l_nDOCSIZE = -1;
            }
            else
    		 l_nDOCSIZE = -1;
          }
		  else if (qName1.equals("LASTUPDATEDATE"))
          {
  		    String date = atts.getValue(i);

 		    // Timestamp.valueOf needs the form yyyy-mm-dd hh:mm:ss[.fffffffff] and reads it in the
 		    // JVM's default time zone. For example, "2006-10-25 16:22:22.298000" keeps 298
 		    // milliseconds. Any other form throws and ends the process.
 		    if (null != date && date.length() > 0)
 		      last_ms = Timestamp.valueOf(date).getTime();
 		  
           } // LASTUPDATEDATE         
        }
        
        // An entry is kept only with a size of at least 1 and a given date. A missing, empty or
        // zero size, or a missing date, drops it silently. A date before 1970 gives a negative
        // time and is dropped as well.
        if (0 < l_nDOCSIZE && 0 <= last_ms)
        {
          // No OID is known for these entries, so the first slot is null and the URL goes in the
          // second.
          lcaVaultDocLight = new VaultDocumentLight (null, l_svURL, l_svDOCLOCATION, l_nDOCSIZE, last_ms);

          VaultTrace.println("Doc URL             : <" + l_svURL+">");
          VaultTrace.println("Doc location        : <" + l_svDOCLOCATION+">");
          VaultTrace.println("Doc size            : <" + l_nDOCSIZE+">");
          VaultTrace.println("Doc last update date: <" + last_ms +">");
          
          if (null != lcaVaultDocLight)
            _listOfDANGLINGLCA.addElement(lcaVaultDocLight);
        }
      }     
    }
    catch (Exception e)
    {
      VaultTrace.println("  ERROR: Exception: <" + e.getMessage()+">");
      System.err.println("  ERROR: Exception: <" + e.getMessage()+">");
      // exit code 102: unexpected exception
       System.exit(102);
   }
    finally
    {
       VaultTrace.endMethod("ExtDANGLLCA::startElement");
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
       VaultTrace.beginMethod("ExtDANGLLCA::endDocument");
	}
}
