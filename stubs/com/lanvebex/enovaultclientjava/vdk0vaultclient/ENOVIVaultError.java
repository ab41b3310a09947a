// Replacement of the vault client library (com.lanvebex.enovaultclientjava.vdk0vaultclient), which
// can't be had: the members that VaultChecker calls, written from its callers.
package com.lanvebex.enovaultclientjava.vdk0vaultclient;

/**
    <B>ENOVIVaultError</B> error raised by the vault: an unreadable vault URL or a failing vault database.
 **/
public class ENOVIVaultError extends Exception
{
    public ENOVIVaultError(String pstrMessage)
    {
        super(pstrMessage);
    }
}
