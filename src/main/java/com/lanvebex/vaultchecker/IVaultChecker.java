/*
 * Names shared by the vault checker's XML handlers: element names, attribute names, and a pair of
 * literal root-node markup strings. Fields in an interface are implicitly public static final.
 * These String values are compile-time constants, so classes using them hold copied values and
 * must be recompiled when one changes.
 */
package com.lanvebex.vaultchecker;

public interface IVaultChecker
{
    public final static String tagPackage                     = "Package";
    public final static String tagClass                       = "Class";
    public final static String tagRelationship                = "Relationship";
    public final static String tagSimple                      = "Simple";
    public final static String attScope                       = "Scope";
    public final static String tagROOTEXT                     = "ROOTNODE";
    /**
     * Compared against element local names by ExtVAULTLINK and ExtractorHandler; these are the two
     * link elements.
     */
    public final static String tagSCOPEURL                    = "SCOPEURL";
    public final static String tagVAULTURL                    = "VAULTURL";

    /**
     * Document change elements: INSERTVAULT and DELETEVAULT take their key from OID, while
     * UPDATEVAULT takes it from VDOID.
     */
    public final static String tagINSERTVAULT                 = "INSERTVAULT";
    public final static String tagUPDATEVAULT                 = "UPDATEVAULT";
    public final static String tagDELETEVAULT                 = "DELETEVAULT";
    public final static String tagINFOVAULT                   = "INFOVAULT";

/**
 * Attribute names are matched against qualified names, so they must equal the XML text exactly,
 * including case.
 */
public final static String attOID                         = "OID";
public final static String attTYPE                        = "TYPE";
public final static String attTYPEOID                     = "TYPEOID";
public final static String attDDOID                       = "DATADOMAINOID";
public final static String attURL                         = "URL";
public final static String attAttribute                   = "Attribute";
public final static String attVDOID                       = "VDOID";
public final static String attDOCLOCATION                 = "DOCLOCATION";

public final static String attPath                        = "Path";
/**
 * attName and attNAME differ only in case and are therefore distinct XML names.
 */
public final static String attName                        = "Name";
public final static String attSize                        = "Size";
public final static String attALIAS                       = "ALIAS";


    //INSERTVAULT TAG PARAMETERS
    public final static String attDOCSIZE                     = "DOCSIZE";
    public final static String attNAME                        = "NAME";
    public final static String attDESCRIPTION                 = "DESCRIPTION";
    public final static String attMIMETYPE                    = "MIMETYPE";
    public final static String attORIGINALHOST                = "ORIGINALHOST";
    public final static String attORIGINALPATH                = "ORIGINALPATH";
    public final static String attORIGINALNAME                = "ORIGINALNAME";
    public final static String attCREATIONDATE                = "CREATIONDATE";
    public final static String attLASTUPDATEDATE              = "LASTUPDATEDATE";



/**
 * Unlike the other constants, these include angle brackets and form complete start and end tags
 * for ROOTNODE.
 */
public final static String tagROOTCOR_B                   = "<ROOTNODE>";
public final static String tagROOTCOR_E                   = "</ROOTNODE>";

/**
 * Further element names that neither ExtVAULTLINK nor ExtractorHandler compares against.
 */
public final static String tagDANGLINGLCA                 = "DANGLINGLCA";
public final static String tagDANGLINGVAULT               = "DANGLINGVAULT";
public final static String tagDUPLICATEFILELINK           = "DUPLICATEFILELINK";
public final static String tagWRONGFILEDIRECTORY          = "WRONGFILEDIRECTORY";
public final static String tagUNREFVAULT                  = "UNREFVAULT";
public final static String tagUNREFFILE                   = "UNREFFILE";
}
