package com.lanvebex.vaultchecker;

/**
    <B>VaultDocumentLight</B> a vault document or file as a result names it: OId, URL, location, size and last update time.
 **/
public class VaultDocumentLight
{
    public String  _svOID         = null;
    public String  _svURL         = null;
    public String  _svDOCLOCATION = null;
    public int     _nDOCSIZE      = -1;
    public long    _lLASTUPDATE   = -1;

    public VaultDocumentLight(String pstrOID,String pstrURL,String pstrDocLocation,int pnDocSize,long plLastUpdate)
    {
        _svOID         = pstrOID;
        _svURL         = pstrURL;
        _svDOCLOCATION = pstrDocLocation;
        _nDOCSIZE      = pnDocSize;
        _lLASTUPDATE   = plLastUpdate;
    }
}  // END OF CLASS VaultDocumentLight
