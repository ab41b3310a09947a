// Replacement of the vault client library (com.lanvebex.enovaultclientjava.vdk0vaultclient), which
// can't be had: the members that VaultChecker calls, written from its callers.
package com.lanvebex.enovaultclientjava.vdk0vaultclient;

/**
    <B>VaultTrace</B> trace lines on standard error, written only when the system property VaultTrace is true.
 **/
public class VaultTrace
{
    public static void println(String pstrLine)
    {
        if(Boolean.getBoolean("VaultTrace"))
        {
            System.err.println(pstrLine);
        }
    }

    public static void beginMethod(String pstrMethod)
    {
        println("BEGIN " + pstrMethod);
    }

    public static void endMethod(String pstrMethod)
    {
        println("END " + pstrMethod);
    }
}
