// Replacement of the vault client library (com.lanvebex.enovaultclientjava.vdk0vaultclient), which
// can't be had: the members that VaultChecker calls, written from its callers.
package com.lanvebex.enovaultclientjava.vdk0vaultclient;

import java.util.HexFormat;

/**
    <B>VaultURL</B> a vault URL of the form ALIAS://OIDHEX, for example myvault://0A1B2C3D.
 **/
public class VaultURL
{
    public String _Alias   = null;
    public byte   _OId[]   = null;
    public String _OIdHexa = null;

    /**
     * Reads the alias and the OId of the URL; throws ENOVIVaultError when the text is not of that form.
     **/
    public void fromURL(byte pbtURL[]) throws ENOVIVaultError
    {
        String l_svURL   = new String(pbtURL);
        int    l_nIndex  = l_svURL.indexOf("://");
        String l_svHexa  = (l_nIndex > 0) ? l_svURL.substring(l_nIndex + 3) : "";
        if(!l_svHexa.matches("([0-9A-Fa-f]{2})+"))
        {
            throw new ENOVIVaultError("not a vault URL: <" + l_svURL + ">");
        }
        _Alias   = l_svURL.substring(0, l_nIndex);
        _OId     = HexFormat.of().parseHex(l_svHexa);
        _OIdHexa = l_svHexa.toUpperCase();
    }
}
