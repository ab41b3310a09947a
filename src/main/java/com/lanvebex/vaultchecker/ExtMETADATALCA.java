package com.lanvebex.vaultchecker;

import com.lanvebex.enovaultclientjava.vdk0vaultclient.VaultTrace;

import java.util.Vector;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 *******************************************************************************
 * Class <B>ExtMETADATALCA</B>: SAX handler collecting the relationships with
 * Vault scope as VaultLink objects.<BR>
 *******************************************************************************
 */
public class ExtMETADATALCA extends DefaultHandler
{
	private String	 m_value					= null;
	/**
	 * The list is static, so all instances and all parses add to the same list. Nothing here
	 * clears it, and entries from earlier documents remain.
	 */
	public static Vector _listOfMETADATALCA		= null;
	private int		 _nIndex						= 0;

	/**
	 * These fields keep their values across elements. A Relationship takes the package and class
	 * last seen before it, even from an earlier Link.
	 */
	String			_svPackageName			= null;
	String			_svClassName			= null;
	String			_svRelationshipName		= null;
	String			_svScopeName			= null;
	String			_svSimpleName			= null;
	boolean			_bInSuperclass			= false;

    
   /**
    **************************************************************************************************
   * ExtMETADATALCA: Constructor.
    *
    * @param capacity not used
    **************************************************************************************************
    */
	public ExtMETADATALCA(int capacity)
	{
	  VaultTrace.println("ExtMETADATALCA()"); 
	  
	  // Resets the names for the new instance; the static list is left as it is.
	  _svPackageName = null;
	  _svClassName = null;
	  _svRelationshipName = null;
	  _svScopeName = null;
	  _svSimpleName = null;
	}

 
   /**
    **************************************************************************************************
  SAMPLE:
<Link Name="vpmImage$FormatImage" ID="vd.$FormatImage" Category="Generic">
  <Package Name="com.lanvebex.vplmdoc" />
  <Class Name="ReferenceBased" />
  <Superclass>
    <Class Name="PLMBusinessFile" />
  </Superclass>
  <Relationship Name="vpmImage$FormatImage" Simple="Format" StartSide="To" From="ReferenceBased" To="PLMBusinessFile" Scope="Vault" Collection="returns.set">
    <RelType ID="vpmImage$FormatImage" Base="pointer">
      <FromType Associate="parent_part_format" />
      <ToType Associate="format" />
      <Reverse Name="vd.$FormatImage-vpmImage$FormatImage" Simple="-Format (Images)" Collection="returns.set" />
      <Attributes Collection="set">
        <Att Name="Diagnostic" Type="string" Mode="Core" />
        <Att Name="ProgrammingLanguage" Type="string" Mode="Core" />
        <Att Name="BuildMode" Type="string" ProtocolType="A_BuildMode" Mode="Core" />
        <Att Name="Status" Type="string" ProtocolType="A_BuildStatus" Mode="Core" />
      </Attributes>
    </RelType>
    <FromLink Category="Field" VisName="Contains" Pin="yes" ID="vd.$FormatImage.From" Storage="table(AttrName)" Attribute="PLMEntity.V_Name" Constraint="low limit" CreateMode="Update" Implementation="index">
      <Uses Name="tab1">
        <args>
          <arg>Name</arg>
        </args>
      </Uses>
    </FromLink>
    <ToLink Category="Field" VisName="Is contained by" Pin="yes" ID="vd.$FormatImage.To" Storage="table(AttrName)" Attribute="PLMExposeLink.PLM_ExternalID" Constraint="exclusive low limit" CreateMode="Update" Implementation="index">
      <Uses Name="tab1">
        <args>
          <arg>PLM_ExternalID</arg>
        </args>
      </Uses>
    </ToLink>
  </Relationship>
</Link>
	*
	* @param uri         The Namespace URI, or the empty string <CODE>""</CODE> if the element has 
    *					 no Namespace URI or if Namespace processing is not being performed.
    * @param name        The local name (without prefix), or the empty string if Namespace processing
    *					 is not being performed.
	* @param qName       The qualified name (with prefix), or the empty string if qualified names are
	*					 not available.
	* @param atts        The attributes attached to the element. If there are no attributes, it shall
	*					 be an empty Attributes object.
	* @return <B>void</B>
	**************************************************************************************************
	*/
	public void startElement (String uri,String name,String qName, Attributes atts) throws SAXException
	{	 
    try
    {
  	  // Created on the first element of any name, so the list is non-null after any parse that
  	  // sees at least one element.
  	  if (null == _listOfMETADATALCA)
  	    _listOfMETADATALCA = new Vector();
  	  
	  if (name.equals("Package"))
      {
        int nATTs = atts.getLength();
        for (int i=0 ; i<nATTs ; i++)
        {   
          String qName1 = atts.getQName(i);
          if (qName1.equals("Name"))
            _svPackageName = atts.getValue(i);
        }
      } // if (name.equals("Package"))
	  
	  // Set before the Class test below so that the Class nested in Superclass is skipped. With
	  // the sample, the owning class stays ReferenceBased instead of becoming PLMBusinessFile.
	  if (name.equals("Superclass"))
	    _bInSuperclass = true;

	  if (name.equals("Class") && !_bInSuperclass)
      {
        int nATTs = atts.getLength();
        for (int i=0 ; i<nATTs ; i++)
        {   
          String qName1 = atts.getQName(i);
          if (qName1.equals("Name"))
            _svClassName = atts.getValue(i);
        }
      } // if (name.equals("Class"))
	  
	  if (name.equals("Relationship"))
      {
        int nATTs = atts.getLength();
        for (int i=0 ; i<nATTs ; i++)
        {   
          String qName1 = atts.getQName(i);
          if (qName1.equals("Name"))
            _svRelationshipName = atts.getValue(i);
          
          // The link is built as soon as the Scope attribute is reached, using the relationship
          // name read so far, so Name has to be listed before Scope.
          if (qName1.equals("Scope"))
          {
            _svScopeName = atts.getValue(i);
            // The match is exact and case-sensitive, and any other scope adds no link. For the
            // sample, this adds VaultLink("com.lanvebex.vplmdoc", "ReferenceBased",
            // "vpmImage$FormatImage").
            if (true == _svScopeName.equals("Vault"))
  	        {
            	VaultLink lcaLink = new VaultLink(_svPackageName, _svClassName, _svRelationshipName);
  	        	if (null != lcaLink)
  	        	  _listOfMETADATALCA.addElement(lcaLink);
            }
          }
        }
      } // if (name.equals("Relationship"))
    }
    catch (Exception e)
    {
        // Any exception ends the process with code 102.
        VaultTrace.println("  ERROR: Exception: <" + e.getMessage()+">");
        System.err.println("  ERROR: Exception: <" + e.getMessage()+">");
        // exit code 102: unexpected exception
        System.exit(102);
    }
  }

  /**
    **************************************************************************************************
    * endElement: notes the end of the Superclass, whose Class is not the owning class.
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
	  // This is a plain flag rather than a depth count, so Superclass elements are expected not to
	  // nest.
	  if (name.equals("Superclass"))
	    _bInSuperclass = false;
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
      VaultTrace.beginMethod("ExtMETADATALCA::endDocument");
      
      VaultTrace.endMethod("ExtMETADATALCA::endDocument");
    } // endDocument
}
